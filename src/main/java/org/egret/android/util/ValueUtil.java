package org.egret.android.util;

public class ValueUtil
{

	public static Boolean toBoolean(Object pValue)
	{
		if (pValue == null)
		{
			return false;
		}

		// Only the strings "0" and "false" and null map to false; any other object, including
		// Boolean.FALSE, gives true.
		if (pValue.equals("0") || pValue.equals("false"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public static String md5(String pKey)
	{
		return HashUtil.md5(pKey);
	}
}

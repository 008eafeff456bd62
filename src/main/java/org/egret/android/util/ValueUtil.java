package org.egret.android.util;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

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
		return Md5Util.md5(pKey);
	}

	/**
	 * Parses the XML into an XmlNode tree and returns its JSON text, or null when it is not XML.
	 */
	public static String xmlToJson(String xml)
	{
		try
		{
			XmlTreeHandler handler = new XmlTreeHandler();
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
			return handler.root == null ? null : handler.root.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}

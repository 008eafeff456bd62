package org.egret.egretframeworknative.engine;

import android.util.Log;

/**
 * Default listener only logs. Subclass it to react to script errors or crashes.
 */
public class ErrorListener {
	/** 
	 * 执行js发生错误
	 * @param message 错误信息
	 * @param lineNumber js源码行数
	 * @param sourceName 出错的js文件
	 */
	public void onJsError(String message, int lineNumber, String sourceName)
	{
		Log.e("JS", message + ":" + lineNumber + "\n" + sourceName);
	}
	/** 
	 * Native执行ECMA指令时发生错误 游戏将会崩溃
	 * @param message 错误信息
	 */
	public void onGameCrash(String message)
	{
		Log.e("ErrorListener", message);
	}
}

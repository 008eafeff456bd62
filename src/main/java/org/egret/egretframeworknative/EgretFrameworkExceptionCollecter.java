/*
 * Holds one static listener that receives exceptions and error interrupts posted from native code.
 * setExceptionListener replaces any earlier listener, and events that arrive while none is set are
 * dropped.
 */
package org.egret.egretframeworknative;

public class EgretFrameworkExceptionCollecter {
	public static interface EgretFrameworkExceptionListener {
		public void onExceptionPosted(String tag, String message);
		public void onErrorInterrupt(String message);
	}

	protected static void postExceptionFromNative(String tag, String message) {
		if(exceptionListener != null){
			exceptionListener.onExceptionPosted(tag, message);
		}
	}

	protected static void notifyErrorInterrupt(String errorCode) {
		if(exceptionListener != null){
			exceptionListener.onErrorInterrupt(errorCode);
		}
	}

	private static EgretFrameworkExceptionListener exceptionListener;

	public static void removeExceptionListener() {
		exceptionListener = null;
	}

	public static void setExceptionListener(EgretFrameworkExceptionListener listener) {
		exceptionListener = listener;
	}

}

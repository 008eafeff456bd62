package org.egret.egretframeworknative;

public class EgretFrameworkExceptionCollecter {
	public static interface EgretFrameworkExceptionListener {
		public void onExceptionPosted(String tag, String message);
		public void onErrorInterrupt(String message);
	}

	protected static void postExceptionFromNative(String tag, String message) {
		if(_exception_listener != null){
			_exception_listener.onExceptionPosted(tag, message);
		}
	}

	protected static void notifyErrorInterrupt(String errorCode) {
		if(_exception_listener != null){
			_exception_listener.onErrorInterrupt(errorCode);
		}
	}

	/**
	 * There is a single listener slot, so setting a listener replaces the previous one. Both
	 * notify methods do nothing while the slot is empty.
	 */
	private static EgretFrameworkExceptionListener _exception_listener;

	public static void removeExceptionListener() {
		_exception_listener = null;
	}

	public static void setExceptionListener(EgretFrameworkExceptionListener listener) {
		_exception_listener = listener;
	}

}

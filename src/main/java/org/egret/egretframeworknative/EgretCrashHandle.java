/*
 * Uncaught-exception handler that formats the failing throwable and its stack as text, logs it,
 * reports it to EgretRuntimeCollecter and then ends the process. onNativeCrash reports native
 * crash text through the same collector but does not end the process.
 */
package org.egret.egretframeworknative;

public class EgretCrashHandle implements Thread.UncaughtExceptionHandler {
	private static final String LOG_TAG = "EgretCrashHandle";

    @Override
    public void uncaughtException(Thread t, Throwable e) {
		String crashInfo = "";
        if(e!=null){
        	StackTraceElement[] elements = e.getStackTrace();
        	StackTraceElement item;
        	StringBuffer compoundItem = new StringBuffer();
        	compoundItem.append(e.toString() + "\r\n");
        	for (int i = 0; i < elements.length; i++) {
        		item = elements[i];
        		// Each frame becomes one CRLF-terminated line, such as "a.B.run(B.java:42)",
        		// following the exception's own toString line.
        		compoundItem.append(item.getClassName() + "."
        				+ item.getMethodName() + "(" + item.getFileName() + ":"
        				+ item.getLineNumber() + ")" + "\r\n");

        	}

        	crashInfo = compoundItem.toString();
        	EgretContext.error(LOG_TAG, crashInfo);
        	EgretRuntimeCollecter.notifyEgretRuntimeCrash(crashInfo);
        } else {
        	EgretRuntimeCollecter.notifyEgretRuntimeCrash("uncaughtException");
        }

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
    }

	public static void onNativeCrash(String crashInfo) {
        EgretContext.debug(LOG_TAG, "EgretCrashHandle: onNativeCrash  ");
		EgretRuntimeCollecter.notifyEgretRuntimeCrash("EgretRuntime native error :\r\n " + crashInfo);
	}
}

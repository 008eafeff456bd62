/*
 * Pushes a download progress value to the loading view by calling its
 * onGameZipUpdateProgress(float) method reflectively, so the view needs no shared interface with
 * this package.
 */
package org.egret.android.gameloader;

import org.egret.android.util.ReflectUtil;

class UpdateLoadingProgressTask implements Runnable {
	final SplashController controller;
	final float progress;
	UpdateLoadingProgressTask(SplashController controller, float progress) {
		this.controller = controller;
		this.progress = progress;
	}
	@Override
	public void run() {
		Class<?>[] partypes = new Class[1];
	    // The parameter type is float.class, so the target method must take a primitive float, not
	    // Float.
	    partypes[0] = float.class;
	    Object[] arglist = new Object[1];
	    arglist[0] = Float.valueOf(progress);
		ReflectUtil.invoke(controller.loadingView, "onGameZipUpdateProgress", partypes, arglist);
	}
}

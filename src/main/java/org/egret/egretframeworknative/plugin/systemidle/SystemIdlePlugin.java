/*
 * Ties FLAG_KEEP_SCREEN_ON to the runtime lifecycle: onResume sets it, and onPause and onDestory
 * clear it. The context is held weakly so the plugin does not keep an Activity alive. If the
 * context is gone or is not an Activity, nothing happens.
 */
package org.egret.egretframeworknative.plugin.systemidle;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import org.egret.egretframeworknative.RuntimeLifecycle;

/**
 * Keeps the screen on while the game is resumed; only an Activity's window can hold the flag.
 */
public class SystemIdlePlugin implements RuntimeLifecycle {
	/**
	 * Empty until onCreate, so calls made before it do nothing.
	 */
	private WeakReference<Context> context = new WeakReference<>(null);

	@Override
	public void onCreate(Context context) {
		this.context = new WeakReference<>(context);
	}

	@Override
	public void onPause() {
		Context current = context.get();
		if (current instanceof Activity) {
			((Activity) current).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onResume() {
		Context current = context.get();
		if (current instanceof Activity) {
			((Activity) current).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onDestory() {
		onPause();
	}
}

/*
 * On onCreate it registers a Callback with the engine under its tag, and the engine passes the
 * script's JSON messages to that Callback. An open message first closes any current page. It then
 * adds a new WebView to the game view's parent, sized and placed from the data. close removes and
 * destroys the WebView. At most one WebView exists at a time, and the runtime's pause, resume and
 * destroy are passed on to it.
 */
package org.egret.egretframeworknative.plugin.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.RuntimeLifecycle;
import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a web page over the game under the tag "egret.webView". The script sends
 * {"action": "open", "data": {"url", "x", "y", "width", "height"}} or {"action": "close"}.
 */
public class EgretWebViewManager implements RuntimeLifecycle {
	private static final String TAG = "egret.webView";
	/**
	 * Weak references keep the manager from holding the engine or the Activity alive.
	 */
	private final WeakReference<EgretGameEngineBase> gameEngine;
	private WeakReference<Context> context = new WeakReference<>(null);
	private WebView webView;

	public EgretWebViewManager(EgretGameEngineBase gameEngine) {
		this.gameEngine = new WeakReference<>(gameEngine);
	}

	/**
	 * The callback object the engine hands the script's messages to.
	 */
	public class Callback {
		public void callback(String message) {
			try {
				JSONObject object = new JSONObject(message);
				String action = object.getString("action");
				if (action.equals("open")) {
					open(object.getJSONObject("data"));
				} else if (action.equals("close")) {
					close();
				}
			} catch (JSONException e) {
				// A message without an action, or an open message without data or a url, ends
				// here. An unknown action is ignored without a log.
				EgretContext.error(TAG, "bad message: " + message);
			}
		}
	}

	void open(JSONObject data) throws JSONException {
		// The game view is looked up under the key ui_handler. The page is added to that view's
		// parent, after the game view, so it is drawn over the game.
		View glView = (View) EgretContext.get("ui_handler");
		if (context.get() == null || glView == null || !(glView.getParent() instanceof ViewGroup)) {
			EgretContext.error(TAG, "open : no game view . ");
			return;
		}
		String url = data.getString("url");
		close();
		// A missing width or height fills the parent; a missing x or y becomes 0.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				data.optInt("width", FrameLayout.LayoutParams.MATCH_PARENT),
				data.optInt("height", FrameLayout.LayoutParams.MATCH_PARENT));
		params.leftMargin = data.optInt("x", 0);
		params.topMargin = data.optInt("y", 0);
		webView = new WebView(context.get());
		((ViewGroup) glView.getParent()).addView(webView, params);
		webView.loadUrl(url);
	}

	void close() {
		if (webView != null) {
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onCreate(Context context) {
		if (gameEngine.get() == null) {
			EgretContext.error(TAG, "onCreate : gameEngine is lost . ");
			return;
		}
		this.context = new WeakReference<>(context);
		HashMap runtimeInterfaceSet = new HashMap();
		runtimeInterfaceSet.put(TAG, new Callback());
		gameEngine.get().setRuntimeInterfaceSet(runtimeInterfaceSet);
	}

	@Override
	public void onPause() {
		if (webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onResume() {
		if (webView != null) {
			webView.onResume();
		}
	}

	@Override
	public void onDestory() {
		close();
	}
}

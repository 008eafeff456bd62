/*
 * Owns five built-in plugins in a name-keyed map and fans each lifecycle call out to all of them.
 * The constructor also initializes the Nest singleton and hands it to the engine as the "nest"
 * runtime interface. The plugins are built in the constructor but receive the context only through
 * createPlugins. HashMap iteration order is unspecified, so plugins must not depend on being
 * called in a particular order.
 */
package org.egret.egretframeworknative;

import android.content.Context;

import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngineBase;
import org.egret.egretframeworknative.plugin.deviceinfo.DeviceInfoPlugin;
import org.egret.egretframeworknative.plugin.networkinfo.NetworkInfoPlugin;
import org.egret.egretframeworknative.plugin.systemidle.SystemIdlePlugin;
import org.egret.egretframeworknative.plugin.webview.EgretWebViewManager;
import org.egret.runtime.keyevent.KeyEventPlugin;
import org.egret.runtime.nest.Nest;

/**
 * Holds the built-in runtime plugins by name and drives their lifecycle. Every stored value must
 * be a RuntimeLifecycle, or the cast in each loop throws ClassCastException.
 */
public class PluginManager {
    private Context context;
    private HashMap plugins = new HashMap();

    /**
     * Nest is initialized before createPlugins runs, and the engine receives a fresh interface map
     * holding only it.
     */
    public PluginManager(Context context, EgretGameEngineBase engine) {
        this.context = context;
        plugins.put("SystemIdle", new SystemIdlePlugin());
        plugins.put("EgretWebView", new EgretWebViewManager(engine));
        plugins.put("NetworkInfo", new NetworkInfoPlugin(engine));
        plugins.put("DeviceInfo", new DeviceInfoPlugin(engine));
        plugins.put("KeyEvent", new KeyEventPlugin(engine));

        HashMap runtimeInterfaceSet = new HashMap();
        Nest nest = Nest.getInstance();
        nest.init(engine, context);

        runtimeInterfaceSet.put("nest", nest);
        engine.setRuntimeInterfaceSet(runtimeInterfaceSet);
    }

    public void createPlugins() {
        for (Object key : this.plugins.keySet()) {
            RuntimeLifecycle plugin = (RuntimeLifecycle) this.plugins.get(key);
            plugin.onCreate(this.context);
        }
    }

    /**
     * Afterwards the context is null and the Nest singleton is released, so a later createPlugins
     * would pass a null context.
     */
    public void destroyPlugins() {
        for (Object key : this.plugins.keySet()) {
            RuntimeLifecycle plugin = (RuntimeLifecycle) this.plugins.get(key);
            plugin.onDestory();
        }
        this.context = null;
        Nest.releaseInstance();
    }

    public void pausePlugins() {
        for (Object key : this.plugins.keySet()) {
            RuntimeLifecycle plugin = (RuntimeLifecycle) this.plugins.get(key);
            plugin.onPause();
        }
    }

    public void resumePlugins() {
        for (Object key : this.plugins.keySet()) {
            RuntimeLifecycle plugin = (RuntimeLifecycle) this.plugins.get(key);
            plugin.onResume();
        }
    }
}

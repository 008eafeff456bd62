/*
 * Loads optional plugins described by a JSON configuration and keeps the created objects by name.
 * init must run first: it creates the single static instance, holds the context and layout weakly,
 * and parses the "plugins" array into a name-to-class map, passing any matching native libraries
 * to setLibs. initPlugins then loads each named class from <name>.jar in the libs folder under the
 * app's files directory, using a DexClassLoader. It instantiates the class and calls init(Context,
 * FrameLayout) on it by reflection. getPluginObject, used by EgretPluginDelegate, returns the
 * stored object or null.
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EGRET插件管理类
 * 
 */
public class EgretPluginManager {

    /**
     * Maps each plugin name to its loaded object. A failed load is stored as null and is tried
     * again on the next initPlugins call.
     */
    HashMap pluginObjects = null;

    /**
     * Maps each plugin name to the value of its "class" key. It is null when the configuration has
     * no "plugins" key or is not valid JSON.
     */
    HashMap pluginClassNames = null;
    /**
     * Replaced on every init call, so objects loaded by an earlier instance are no longer
     * reachable through getPluginObject.
     */
    static EgretPluginManager instance = null;
    /**
     * Held weakly, so loadPlugin returns null once the context or layout has been collected.
     */
    WeakReference<Context> contextRef;
    WeakReference<FrameLayout> layoutRef;
    EgretPluginDelegate delegate = null;// 插件管理

    String configJson = null;
    /**
     * Receives the absolute paths of the plugin .so files found by parseConfig. It is called only
     * when at least one such file exists.
     */
    native void setLibs(String[] libs);

    /**
     * invoke方法
     * @param receiver invoke对象
     * @param method 方法名
     * @param params 参数类型
     * @param values 值
     * */
    private Object invokeMethod(Object receiver, String method,
            Class[] params, Object[] values) {
        Object ret = null;
        if (method != null && receiver != null) {
            try {
                // getMethod finds only public methods, matched by exact parameter types. Any
                // reflective failure is printed and null is returned, so a null result covers both
                // failure and a method that returns null.
                Method target = receiver.getClass().getMethod(method, params);
                ret = target.invoke(receiver, values);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 获取对象
     * @param name 名称
     * */
    public static Object getPluginObject(String name) {
        // init must have run before this is called, because instance is read directly.
        return instance.pluginObjects == null ? null
                : instance.pluginObjects.get(name);
    }

    /**
     * 加载插件
     * @param name 名称
     * @param className 类名
     * */
    private Object loadPlugin(String name, String className) {

        Context appcontext = contextRef.get();
        FrameLayout layout = layoutRef.get();
        if (appcontext == null || layout == null) {
            return null;
        }
        File dexOutputDir = appcontext.getFilesDir();
        String jarName = name + ".jar";
        // The built path contains a doubled separator, such as <files>/libs//demo.jar, which the
        // file system reads as <files>/libs/demo.jar.
        String fullpath = appcontext.getFilesDir().getAbsoluteFile()
                + File.separator + "libs/" + File.separator + jarName;
        File jarFile = new File(fullpath);
        if (!jarFile.exists()) {
            return null;
        }
        // Each plugin is an instance of its own class, loaded from its own jar.
        Class pluginClass = null;// 插件类
        // Optimized dex output goes to the files directory. The app's class loader is the parent,
        // so plugin code can use the app's classes.
        DexClassLoader classLoader = new DexClassLoader(jarFile.getAbsolutePath(),
                dexOutputDir.getAbsolutePath(), null,
                appcontext.getClassLoader());
        try {
            pluginClass = classLoader.loadClass(className);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Object plugin = null;
        try {
            // Requires a public no-argument constructor. If the reflective init call is missing or
            // fails, the object is still returned uninitialized, while an instantiation failure
            // returns null.
            plugin = pluginClass.newInstance();
            Class[] params = new Class[] { Context.class, FrameLayout.class };
            Object[] values = new Object[2];
            values[0] = appcontext;
            values[1] = layout;
            invokeMethod(plugin, "init", params, values);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return plugin;
    }

    /**
     * 初始化插件
     * */
    public static void initPlugins() {
        // Requires init first. A missing instance, or a null or empty class map, only logs and
        // returns.
        if (instance == null) {
            Log.e("EgretPluginManager", "PluginManager does not initialization");
            return;
        }
        if (instance.pluginClassNames == null
                || instance.pluginClassNames.isEmpty()) {
            Log.e("EgretPluginManager", "pluginClassMap is null");

            return;
        }
        if (null == instance.pluginObjects) {
            instance.pluginObjects = new HashMap();
        }
        Set<String> set = instance.pluginClassNames.keySet();
        for (String key : set) {
            Object pluginInstance = instance.pluginObjects.get(key);
            // Only names without a stored object are loaded, so calling this again loads just
            // those that failed before.
            if (pluginInstance == null) {
                String className = (String) instance.pluginClassNames.get(key);
                pluginInstance = instance.loadPlugin(key, className);
                instance.pluginObjects.put(key, pluginInstance);
            }
        }
    }

    /**
     * 初始化初始化管理器
     * @param appcontext 上下文
     * @param layout 布局
     * @param json 配置
     * */
    public static void init(Context appcontext, FrameLayout layout, String json) {
        instance = new EgretPluginManager();
        instance.contextRef = new WeakReference(appcontext);
        instance.layoutRef = new WeakReference(layout);
        instance.configJson = json;
        if (instance != null) {
            try {
                // A malformed JSON string leaves pluginClassNames null, which initPlugins then
                // reports and skips.
                instance.pluginClassNames = instance.parseConfig();
            } catch (JSONException e) {
                Log.e("EgretPluginManager", "plugin configuration is not JSON: " + e.getMessage());
            }
        }
    }

    /**
     * 查找库路径
     * @param name 名称
     * */
    private String findLibPath(String name) {
        String libName = "lib" + name + ".so";
        Context appcontext = contextRef.get();
        String fullpath = appcontext.getFilesDir().getAbsoluteFile()
                + File.separator + "libs/" + File.separator + libName;
        File soFile = new File(fullpath);
        if (soFile.exists()) {
            String path = soFile.getAbsolutePath();
            return path;
        }
        // An empty string, not null, means no library was found, and parseConfig skips it.
        return "";
    }

    /**
     * 解析配置
     * */
    private HashMap parseConfig() throws JSONException {

        JSONObject config = new JSONObject(configJson);
        // A configuration without a "plugins" key yields null rather than an empty map.
        if (!config.has("plugins")) {
            Log.e("EgretPluginManager",
                    "plugin configuration does not have a key:plugins");
            return null;
        }

        HashMap map = new HashMap();
        ArrayList libpath = new ArrayList();
        JSONArray array = config
                .getJSONArray("plugins");
        int count = array.length();

        for (int i = 0; i < count; i++) {
            JSONObject obj = array
                    .getJSONObject(i);
            // Entries without both "name" and "packagelist" are logged and skipped, and
            // "packagelist" is only checked, never read. "class" is optional, so a name can add a
            // native library without a plugin class.
            if (obj.has("name") && obj.has("packagelist")) {
                String name = obj.getString("name");
                if (obj.has("class")) {
                    map.put(name, obj.getString("class"));
                }
                String path = findLibPath(name);
                if (path != null && !path.isEmpty()) {
                    libpath.add(path);
                }
            } else {
                Log.e("EgretPluginManager",
                        "plugin configuration must have keys: name,packagelist");
            }
        }
        if (!libpath.isEmpty()) {
            String[] libs = new String[libpath.size()];
            // toArray fills the presized array, so setLibs gets a String[] in configuration order.
            libs = (String[]) libpath.toArray(libs);
            setLibs(libs);
        }

        return map;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.i("EgretPluginManager", "call finalize()>>>>>>");
        super.finalize();
    }
}

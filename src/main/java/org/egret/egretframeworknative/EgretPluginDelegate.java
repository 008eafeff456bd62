package org.egret.egretframeworknative;

/**
 * Egret plugin 代理类
 */
public class EgretPluginDelegate {
    /**
     * 根据名称查找plugin对象
     * @param pluginName 插件名称
     * */
	public static Object getPluginObjbyName(String pluginName) {
		// This throws NullPointerException if EgretPluginManager.init has not run.
		return EgretPluginManager.getPluginObject(pluginName);
	}
}

/*
 * Static entry points for native code: asynchronous listing of bundled game assets or of an update
 * directory, display density queries, MD5 and XML-to-JSON conversion. Listing reads the app
 * context and executor from EgretContext, runs the work on the executor, and delivers the results
 * through the native listCallback under the caller's callbackId.
 */
package org.egret.android.util;

import android.content.Context;

import org.egret.egretframeworknative.EgretContext;
import org.egret.runtime.executor.TaskExecutor;

/**
 * JNI通用方法包装
 */
public class JniShell {
    public static void listResource(int callbackId, String assetPath) {
        Context context = (Context) EgretContext.get("app_context");
        TaskExecutor executor = (TaskExecutor) EgretContext.get("executor");
        if (context != null && executor != null) {
            // sourceDir is the installed APK path; ListResourcesTask reads its zip entries.
            String codePath = context.getApplicationInfo().sourceDir;
            executor.execute(new ListResourcesTask(codePath, assetPath, callbackId));
        } else {
            // Without a context or executor, the callback fires at once on the calling thread with
            // null paths.
            listCallback(callbackId, null);
        }
    }

    public static void listUpdate(int callbackId, String libraryPath) {
        Context context = (Context) EgretContext.get("app_context");
        TaskExecutor executor = (TaskExecutor) EgretContext.get("executor");
        if (context != null && executor != null) {
            // The context is only checked for presence here; the update listing needs only the
            // path.
            executor.execute(new ListUpdateTask(libraryPath, callbackId));
        } else {
            listCallback(callbackId, null);
        }
    }
    
    /** 
     * 获取密度 
     */  
    public static int getDisplayDpi(){
        // If nothing is registered under "app_context", getResources throws NullPointerException.
        return DisplayMetricsUtil.getDensityDpi((Context) EgretContext.get("app_context"));
    }

    /** 
     * 获取适应字体密度 
     */  
    public static float getDisplayDensityDpi(){
        return DisplayMetricsUtil.getScaledDensity((Context) EgretContext.get("app_context"));
    }
    
    /** 
     * 计算字符串的 MD5 
     */  
    public static String md5(String str){
        return Md5Util.md5(str);
    }
    
    /** 
     * xml to json 
     */  
    public static String xmlStr2JsonStr(String str){
        return ValueUtil.xmlToJson(str);
    }
    
    static native void listCallback(int callbackId, String[] paths);
}

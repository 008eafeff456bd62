/*
 * Declares the native texture entry points: load callback, dump, and upload by batch id. It also
 * has three private static methods that forward a batch's upload start, progress and completion to
 * BitmapTool's static handlers.
 */
package org.egret.egretframeworknative.egretjni;

public class JniShell {

    static native void nativeLoadTextureCallBack(int id, boolean error, String errorMsg, EGTBitmapWrapper wrapper);

    static native void nativeDumpAllTextures();

    static native void nativeUploadAllTextures(int id);

    private static void uploadTextureStart(int id) {
        BitmapTool.onUploadTextureStart(id);
    }

    private static void uploadTextureComplete(int id) {
        BitmapTool.onUploadTextureComplete(id);
    }

    private static void uploadTextureProgress(final int id, String texturePath, boolean isBase64, int done, final int current) {
        BitmapTool.onUploadTextureProgress(id, texturePath, isBase64, done, current);
    }
}

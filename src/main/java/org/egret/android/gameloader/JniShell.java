package org.egret.android.gameloader;

/**
 * What the game loader tells the engine.
 */
class JniShell {
    /**
     * Native; calling one before its library is loaded throws UnsatisfiedLinkError.
     */
    static native void nativeOnDownloadGameZipSuccess();

    static native void nativeOnDownloadGameZipFailed();

    static native void nativeStartGameWithUpdatedUrl();
}

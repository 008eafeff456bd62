package org.egret.egretframeworknative.egretjni;

class UploadTexturesRunnable implements Runnable {
    final BitmapTool bitmapTool;

    UploadTexturesRunnable(BitmapTool bitmapTool) {
        this.bitmapTool = bitmapTool;
    }

    @Override
    public void run() {
        // Passes the static BitmapTool.idCount, the newest upload batch id, read when the runnable
        // runs rather than when it is created; the engine's upload callbacks carry it back.
        JniShell.nativeUploadAllTextures(BitmapTool.idCount);
    }
}

package org.egret.egretframeworknative.egretjni;

class UploadTexturesRunnable implements Runnable {
    final BitmapTool bitmapTool;

    UploadTexturesRunnable(BitmapTool bitmapTool) {
        this.bitmapTool = bitmapTool;
    }

    @Override
    public void run() {
        // Passes the static BitmapTool.idCount as the texture total, read when the runnable runs
        // rather than when it is created.
        JniShell.nativeUploadAllTextures(BitmapTool.idCount);
    }
}

/*
 * Runnable that starts the native dump of all textures when run; it holds the BitmapTool passed to
 * its constructor.
 */
package org.egret.egretframeworknative.egretjni;

class DumpTexturesRunnable implements Runnable {
    final BitmapTool bitmapTool;


    DumpTexturesRunnable(BitmapTool bitmapTool) {
        this.bitmapTool = bitmapTool;
    }

    @Override
    public void run() {
        JniShell.nativeDumpAllTextures();
    }
}

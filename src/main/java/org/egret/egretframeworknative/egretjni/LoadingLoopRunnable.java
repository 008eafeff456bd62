/*
 * Runnable that runs the stored BitmapTool's loadingLoop on whatever thread executes it.
 */
package org.egret.egretframeworknative.egretjni;

class LoadingLoopRunnable implements Runnable {
    final BitmapTool bitmapTool;

    LoadingLoopRunnable(BitmapTool bitmapTool) {
        this.bitmapTool = bitmapTool;
    }

    @Override
    public void run() {
        bitmapTool.loadingLoop();
    }
}

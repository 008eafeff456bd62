/*
 * Runnable that asks the view's renderer to reload the game, doing nothing when the view has no
 * renderer.
 */
package org.egret.egretframeworknative;

class ReloadTask implements Runnable {
    final GL2JNIView view;

    ReloadTask(GL2JNIView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.renderer == null) {
            return;
        }
        view.renderer.reloadGame();
    }
}

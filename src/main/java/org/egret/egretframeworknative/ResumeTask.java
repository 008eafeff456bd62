/*
 * Runnable that resumes the view's renderer, skipping silently when the renderer is null.
 */
package org.egret.egretframeworknative;

class ResumeTask implements Runnable {
    final GL2JNIView view;

    ResumeTask(GL2JNIView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.renderer == null) {
            return;
        }
        view.renderer.resume();
    }
}

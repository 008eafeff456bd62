/*
 * Handed to EgretContext.sendToGlThread by GlViewPauseTask; when run, it reports the GL view
 * release to the owning runtime.
 */
package org.egret.egretframeworknative;

class GlViewPauseCallback implements Runnable {

    final GlViewPauseTask parent;

    GlViewPauseCallback(GlViewPauseTask task) {
        parent = task;
    }

    @Override
    public void run() {
        parent.owner.onGlViewReleased();
    }
}

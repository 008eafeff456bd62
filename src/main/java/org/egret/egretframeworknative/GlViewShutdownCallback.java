/*
 * Handed to EgretContext.sendToGlThread by GlViewShutdownTask; when run, it reports the GL view
 * release to the owning runtime.
 */
package org.egret.egretframeworknative;

class GlViewShutdownCallback implements Runnable {

    final GlViewShutdownTask parent;

    GlViewShutdownCallback(GlViewShutdownTask task) {
        parent = task;
    }

    @Override
    public void run() {
        parent.owner.onGlViewReleased();
    }
}

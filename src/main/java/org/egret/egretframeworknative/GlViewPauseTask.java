/*
 * Pause step that releases the runtime's GL view when one is referenced, then posts
 * GlViewPauseCallback so the runtime is notified afterwards.
 */
package org.egret.egretframeworknative;

class GlViewPauseTask implements Runnable {

    final EgretRuntime owner;

    GlViewPauseTask(EgretRuntime owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        if (owner.glViewRef.get() != null) {
            owner.glViewRef.get().release();
        }

        EgretContext.sendToGlThread(new GlViewPauseCallback(this));
    }
}

/*
 * Shutdown step that releases the runtime's GL view when one is referenced, then posts
 * GlViewShutdownCallback so the runtime is notified afterwards.
 */
package org.egret.egretframeworknative;

class GlViewShutdownTask implements Runnable {

    final EgretRuntime owner;

    GlViewShutdownTask(EgretRuntime owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.glViewRef.get() != null) {
            owner.glViewRef.get().release();
        }

        EgretContext.sendToGlThread(new GlViewShutdownCallback(this));
    }
}

/*
 * Forwards one update tick to the GL view's update listener, and does nothing when no listener is
 * set.
 */
package org.egret.egretframeworknative;

class GlViewUpdateTask implements Runnable {

    final GL2JNIView owner;

    GlViewUpdateTask(GL2JNIView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.updateListener != null) {
            owner.updateListener.onUpdate();
        }
    }
}

/*
 * Runnable that calls EGTAudioEngine.doEnd on whatever thread executes it.
 */
package org.egret.egretframeworknative.egretjni;

final class AudioEndRunnable implements Runnable {
    @Override
    public void run() {
        EGTAudioEngine.doEnd();
    }
}

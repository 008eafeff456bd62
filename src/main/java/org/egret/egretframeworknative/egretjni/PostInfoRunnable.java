/*
 * Carries one plugin info string and passes it to native code when run.
 */
package org.egret.egretframeworknative.egretjni;

final class PostInfoRunnable implements Runnable {
    final String info;

    PostInfoRunnable(String info) {
        this.info = info;
    }

    @Override
    public void run() {
        PluginHelper.nativeRecivePluginInfo(info);
    }
}

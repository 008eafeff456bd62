/*
 * Removes every child view from the runtime's frame layout when run, using the layout reference
 * taken at construction.
 */
package org.egret.egretframeworknative;

import android.widget.FrameLayout;

class FrameLayoutCleaner implements Runnable {

    final EgretRuntime owner;
    FrameLayout frameLayout;

    FrameLayoutCleaner(EgretRuntime owner) {
        this.owner = owner;
        this.frameLayout = owner.frameLayout;
    }

    @Override
    public void run() {

        EgretContext.info(EgretRuntime.TAG, "frameLayout removeAllViews ");

        frameLayout.removeAllViews();
        // Releases the layout so this task no longer holds it.
        frameLayout = null;

    }
}

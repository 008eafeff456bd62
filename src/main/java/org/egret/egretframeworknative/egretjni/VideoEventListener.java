/*
 * Each callback wraps the video's tag and values in one of the helper's inner runnables and queues
 * it with sendToGlThread. The engine therefore gets video reports on its GL thread, not on the
 * player or Timer thread that raised them.
 */
package org.egret.egretframeworknative.egretjni;

import org.egret.egretframeworknative.EgretContext;

/**
 * Passes a video's reports to the engine on the GL thread, through the helper's callback
 * runnables.
 */
class VideoEventListener implements EGTVideoView.Listener {
    final EGTVideoHelper helper;

    VideoEventListener(EGTVideoHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onVideoEvent(EGTVideoView view, int code) {
        EgretContext.sendToGlThread(helper.new VideoCallbackRunnable(view.getVideoTag(), code));
    }

    @Override
    public void onVideoPosition(EGTVideoView view, int position) {
        // While a video plays, a position report arrives every 250 ms, and each one is queued as
        // its own runnable.
        EgretContext.sendToGlThread(helper.new UpdateCallbackRunnable(view.getVideoTag(), position));
    }

    @Override
    public void onVideoSize(EGTVideoView view, int width, int height) {
        EgretContext.sendToGlThread(helper.new SizeCallbackRunnable(view.getVideoTag(), width, height));
    }

    @Override
    public void onVideoInfo(EGTVideoView view, int code, int arg1, int arg2) {
        EgretContext.sendToGlThread(helper.new InfoCallbackRunnable(view.getVideoTag(), code, arg1, arg2));
    }
}

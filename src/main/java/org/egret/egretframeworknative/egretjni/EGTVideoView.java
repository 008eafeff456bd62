/*
 * Wraps VideoView for one video that the engine addresses by its tag. The constructor installs the
 * player callbacks. On prepare they record the MediaPlayer and video size and apply the volume,
 * and they pass prepare, completion, error and info on to the Listener. start and pause switch
 * playing on and off, together with a repeating TimerTask on the shared Timer that reports the
 * current position every 250 ms while playing. Layout comes from the stored rect, or from the
 * full-screen size, and is fitted to the video's aspect ratio when keepRatio is set.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One video of the game, placed by a rect of left, top, width and height. While it plays, its
 * position is reported on the helper's Timer.
 */
public class EGTVideoView extends VideoView {

    /**
     * What a video reports; the helper's VideoEventListener passes it to the engine.
     */
    public interface Listener {
        void onVideoEvent(EGTVideoView view, int code);

        void onVideoPosition(EGTVideoView view, int position);

        void onVideoSize(EGTVideoView view, int width, int height);

        void onVideoInfo(EGTVideoView view, int code, int arg1, int arg2);
    }

    public static final int EVENT_PREPARED = 0;
    public static final int EVENT_PLAY = 1;
    public static final int EVENT_PAUSE = 2;
    public static final int EVENT_COMPLETE = 3;
    public static final int EVENT_ERROR = 4;
    public static final int EVENT_STOP = 5;
    /** Info codes: arg1 and arg2 are MediaPlayer's what and extra. */
    public static final int INFO_MEDIA = 0;
    public static final int INFO_ERROR = 1;

    static final long POSITION_PERIOD_MS = 250;

    /**
     * Id handed back with every report through getVideoTag.
     */
    private final int videoTag;
    /**
     * Shared Timer. If it has been cancelled, scheduling fails and position reports simply do not
     * start.
     */
    private final Timer timer;
    private String remoteURL;
    private Listener listener;
    /**
     * Set once the video is prepared and cleared by stopVideo. A volume set before then is applied
     * at prepare.
     */
    private MediaPlayer mediaPlayer;
    private TimerTask positionTask;
    /**
     * Last rect from setVideoRect as left, top, width, height. While it is null, applyLayout
     * leaves the layout unchanged.
     */
    private int[] rect;
    private boolean keepRatio = false;
    private boolean fullScreen = false;
    private boolean playing = false;
    /**
     * Last position reported by the timer task; onBecomeVisible seeks back to it.
     */
    private int lastPosition = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * 0 to 100, applied as volume / 100 to both channels, e.g. 50 gives 0.5.
     */
    private int volume = 100;

    public EGTVideoView(Context context, int videoTag, Timer timer) {
        super(context);
        this.videoTag = videoTag;
        this.timer = timer;
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // A volume stored before prepare is applied here, because there was no player to
                // set it on earlier.
                mp.setVolume(volume / 100f, volume / 100f);
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // Layout is redone once the video size is known, so keepRatio can take effect.
                applyLayout();
                if (listener != null) {
                    listener.onVideoSize(EGTVideoView.this, videoWidth, videoHeight);
                    listener.onVideoEvent(EGTVideoView.this, EVENT_PREPARED);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                stopPositionUpdates();
                report(EVENT_COMPLETE);
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                stopPositionUpdates();
                if (listener != null) {
                    listener.onVideoInfo(EGTVideoView.this, INFO_ERROR, what, extra);
                }
                report(EVENT_ERROR);
                // Returning true marks the error as handled, so VideoView does not go on to its
                // own error handling.
                return true;
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onVideoInfo(EGTVideoView.this, INFO_MEDIA, what, extra);
                }
                // Returning false lets VideoView handle the info as well.
                return false;
            }
        });
    }

    public int getVideoTag() {
        return videoTag;
    }

    private void report(int code) {
        if (listener != null) {
            listener.onVideoEvent(this, code);
        }
    }

    /**
     * Sets the Listener that receives every report, not only completion.
     */
    public void setOnCompletionListener(Listener listener) {
        this.listener = listener;
    }

    public void setRemoteURL(String url) {
        remoteURL = url;
    }

    public void setVideoFileName(String fileName) {
        setVideoPath(fileName);
    }

    /**
     * A URL without a scheme is taken relative to the remote URL.
     */
    public void setVideoURL(String url) {
        // A remote URL R and a url of a.mp4 give R + a.mp4, a plain concatenation with no
        // separator added. A url containing :// is used as given, and so is any url when no remote
        // URL is set.
        setVideoURI(Uri.parse(url.contains("://") || remoteURL == null ? url : remoteURL + url));
    }

    @Override
    public void start() {
        super.start();
        playing = true;
        // Does nothing if a task is already scheduled, so repeated start calls keep a single task.
        startPositionUpdates();
        report(EVENT_PLAY);
    }

    @Override
    public void pause() {
        super.pause();
        playing = false;
        stopPositionUpdates();
        report(EVENT_PAUSE);
    }

    public void stopVideo() {
        stopPlayback();
        // Cleared because stopPlayback releases the player. Volume changes after this take effect
        // only at the next prepare.
        mediaPlayer = null;
        playing = false;
        lastPosition = 0;
        stopPositionUpdates();
        report(EVENT_STOP);
    }

    public void restartVideo() {
        // The seek comes before start so that playback begins at 0.
        seekTo(0);
        start();
    }

    public void resumeVideo() {
        start();
    }

    /**
     * A hidden view loses its surface and its player; showing it again goes back to where it was
     * and plays on if it was playing.
     */
    public void onBecomeVisible() {
        // Seeks to the last position the timer reported, which can trail the real stopping point
        // by up to one period.
        seekTo(lastPosition);
        if (playing) {
            start();
        }
    }

    /**
     * volume runs from 0 to 100.
     */
    public void setVideoVolume(int volume) {
        // Clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(this.volume / 100f, this.volume / 100f);
        }
    }

    public void setVideoRect(int left, int top, int width, int height) {
        rect = new int[]{left, top, width, height};
        applyLayout();
    }

    public void setKeepRatio(boolean keepRatio) {
        this.keepRatio = keepRatio;
        applyLayout();
    }

    /**
     * Full screen fills width by height from the top left; leaving it goes back to the rect.
     */
    public void setFullScreen(boolean fullScreen, int width, int height) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            // Full screen ignores the rect but still applies keepRatio inside width by height.
            place(0, 0, width, height);
        } else {
            applyLayout();
        }
    }

    private void applyLayout() {
        // Skipped while full screen, so rect and ratio changes made then only take effect once
        // full screen is left.
        if (!fullScreen && rect != null) {
            place(rect[0], rect[1], rect[2], rect[3]);
        }
    }

    private void place(int left, int top, int width, int height) {
        // A 1920 by 1080 video in a 1000 by 1000 box gives scale min(0.5208, 0.9259) = 0.5208 and
        // a fit of 1000 by 563. top then grows by (1000 − 563) / 2 = 218, which centres the video
        // vertically.
        if (keepRatio && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
            int fitWidth = Math.round(videoWidth * scale);
            int fitHeight = Math.round(videoHeight * scale);
            left += (width - fitWidth) / 2;
            top += (height - fitHeight) / 2;
            width = fitWidth;
            height = fitHeight;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }

    private synchronized void startPositionUpdates() {
        if (positionTask != null) {
            return;
        }
        positionTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread and reports only while playing and a listener is set.
                if (playing && listener != null) {
                    lastPosition = getCurrentPosition();
                    listener.onVideoPosition(EGTVideoView.this, lastPosition);
                }
            }
        };
        try {
            // A delay of 0 sends the first report at once, then one every POSITION_PERIOD_MS.
            timer.schedule(positionTask, 0, POSITION_PERIOD_MS);
        } catch (IllegalStateException cancelled) {
            // schedule throws this when the Timer has been cancelled. The task is dropped, so a
            // later start can try again.
            positionTask = null;
        }
    }

    private synchronized void stopPositionUpdates() {
        if (positionTask != null) {
            // cancel stops later runs; a run already under way may still finish.
            positionTask.cancel();
            positionTask = null;
        }
    }
}

/*
 * Manages video views placed in a FrameLayout, for callers on other threads. Each public static
 * method packs its arguments into a Message and sends it to the static VideoHandler: the tag goes
 * in arg1, an int or a 1/0 flag in arg2, and a String or Rect in obj. The handler runs on the
 * thread whose Looper built the helper and dispatches on the what code to an underscore method.
 * That method looks the tag up in sVideoViews and forwards the call to that EGTVideoView, ignoring
 * tags it does not hold. Because the handler, tag counter, remote URL and full-screen flag are
 * static, static calls reach only the most recently constructed helper. The small Runnable classes
 * carry values back to the native callbacks through EgretContext.sendToGlThread.
 */
package org.egret.egretframeworknative.egretjni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.egret.egretframeworknative.EgretContext;

public class EGTVideoHelper {

    private static final String TAG = "EGTVideoHelper";
    /**
     * Static so the static entry points can reach it, and replaced by every constructor call. A
     * helper must have been constructed before any static method runs, since they all send through
     * this handler directly.
     */
    static VideoHandler mVideoHandler = null;
    /**
     * Set on the calling thread by setFullScreenEnabled, where the last call wins for all views,
     * and cleared by onBackKeyEvent. sendKeyDownEvent reads it to decide whether to consume the
     * back key.
     */
    private static boolean mFullScreenMode = false;
    /**
     * Read by createVideoWidget when it sends the create message, so a new value only affects
     * views created afterwards.
     */
    private static String mRemoteURL = null;
    /**
     * Next tag to hand out. It starts at 1 and only grows, so a removed view's tag is not handed
     * out again.
     */
    private static int videoTag = 1;
    private FrameLayout mLayout = null;
    /**
     * Maps each tag to its EGTVideoView; it is read and written by the methods that the handler
     * dispatches to.
     */
    private SparseArray sVideoViews = null;
    /**
     * Shared by every view created here and cancelled in destroy; a cancelled Timer accepts no new
     * tasks.
     */
    private Timer mTimer = null;
    private Button mExitBtn = null;
    private int mCurrVideoIdx = -1;

    /**
     * Message what codes. Each public static method sends one and handleMessage switches on it, so
     * they must stay distinct from each other and from KeyEventBack.
     */
    private static final int VideoTaskCreate = 0;
    private static final int VideoTaskRemove = 1;
    private static final int VideoTaskSetSource = 2;
    private static final int VideoTaskSetRect = 3;
    private static final int VideoTaskStart = 4;
    private static final int VideoTaskPause = 5;
    private static final int VideoTaskResume = 6;
    private static final int VideoTaskStop = 7;
    private static final int VideoTaskSeek = 8;
    private static final int VideoTaskSetVisible = 9;
    private static final int VideoTaskRestart = 10;
    private static final int VideoTaskKeepRatio = 11;
    private static final int VideoTaskFullScreen = 12;
    private static final int VideoTaskGetPosition = 13;
    private static final int VideoTaskSetVolume = 14;
    private static final int VideoTaskRemoveAll = 15;

    /**
     * What code for the back-key message; onBackKeyEvent also passes it to native code as the
     * callback code for each view.
     */
    final static int KeyEventBack = 1000;

    /**
     * Held weakly so the helper does not keep the Context alive; _createVideoView checks it and
     * gives up if it has been collected.
     */
    private WeakReference<Context> contextRef = null;

    public EGTVideoHelper(Context context, FrameLayout parent) {

        contextRef = new WeakReference<>(context);
        mLayout = parent;

        // Handler() with no Looper binds to the Looper of the thread running this constructor, so
        // that thread must have one, and all video work runs on it.
        mVideoHandler = new VideoHandler(this);
        sVideoViews = new SparseArray();
        mTimer = new Timer();
    }

    public void destroy() {
        // This only queues a message, so the views are stopped and detached later on the handler
        // thread, after the Timer below has already been cancelled.
        removeAllVideo();
        // purge drops cancelled tasks from the Timer's queue; cancel then discards every remaining
        // task and ends the Timer thread.
        this.mTimer.purge();
        this.mTimer.cancel();
    }

    public void removeAllVideo() {
        Message message = new Message();
        message.what = VideoTaskRemoveAll;
        mVideoHandler.sendMessage(message);
    }

    //在mLayout中新建一个用来显示video的VideoView,并加入到sVideoViews集合中
    @SuppressLint("ResourceAsColor")
    private void _createVideoView(int videoTag, String hostURL) {
        // Returns with an error log when the Context was collected. The tag already returned by
        // createVideoWidget then has no view, and later messages for it are ignored.
        if (contextRef.get() == null) {
            EgretContext.error(TAG, "_createVideoView():context is lost");
            return;
        }
        {
            // The view receives its tag and the shared Timer, and it is stored under the tag
            // before being added to the layout.
            EGTVideoView videoView = new EGTVideoView(contextRef.get(), videoTag, mTimer);
            videoView.setRemoteURL(hostURL);
            sVideoViews.put(videoTag, videoView);

            // Uses WRAP_CONTENT; the view's position and size are left to the later rect and
            // full-screen messages.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mLayout.addView(videoView, params);
            // Puts the video surface above the window's other content, so it shows over the
            // layout's other children.
            videoView.setZOrderOnTop(true);
            videoView.setZOrderMediaOverlay(true);

            // Every view shares the one videoEventListener field, which is set when the helper is
            // constructed, before the constructor body runs.
            videoView.setOnCompletionListener(videoEventListener);
        }
    }

    //在sVideoViews集合和mLayout中找到所指定的VideoView，调用其暂停函数
    private void _pauseVideo(int videoTag) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.pause();
        }
    }

    //在sVideoViews集合中找到指定的VideoView，开始播放
    private void _startVideo(int videoTag) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.start();
        }
    }

    //在sVideoViews集合中找到所指定的VideoView，停止播放
    private void _stopVideo(int videoTag) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.stopVideo();
        }
    }

    //按标识号逐个调用_removeVideoView
    private void _removeVideoAllView() {
        {
            // Removes by key: each removal shifts the positions, so the first key is taken each time.
            while (sVideoViews.size() > 0)
                _removeVideoView(sVideoViews.keyAt(0));
        }
    }

    //在sVideoViews集合和mLayout中找到所指定的VideoView，停止播放，将其从集合中移除并从mLayout中删除
    private void _removeVideoView(int videoTag) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) {
                // Stops playback before dropping the view from both the map and the layout; a tag
                // that was already removed is ignored.
                videoView.stopVideo();
                sVideoViews.remove(videoTag);
                mLayout.removeView(videoView);
            }
        }
    }

    //在sVideoViews集合中找到所指定的VideoView，设置其在屏幕中的位置
    private void _setVideoRect(int videoTag, int left, int top, int maxWidth, int maxHeight) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.setVideoRect(left, top, maxWidth, maxHeight);
        }
    }

    //在sVideoViews集合中找到所指定的VideoView，设置是否保持视频原有比例
    private void _setVideoKeepRatio(int videoTag, boolean keepRatio) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.setKeepRatio(keepRatio);
        }
    }

    //在sVideoViews集合中找到所指定的VideoView，设置需要播放视频的文件名或者是URL
    private void _setVideoURL(int videoTag, int sourceType, String url) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) {
                // sourceType chooses how url is read; any value other than 0 or 1 is ignored
                // without a log.
                switch (sourceType) {
                    case 0://fileName
                        videoView.setVideoFileName(url);
                        break;
                    case 1://remote URL
                        videoView.setVideoURL(url);
                        break;
                }
            }
        }
    }

    //在sVideoViews集合中找到所指定的VideoView，设置视频播放是否可见
    private void _setVideoVisible(int videoTag, boolean visible) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) {
                // When the view is shown, onBecomeVisible runs before the visibility change.
                // Hiding uses INVISIBLE, so the view keeps its place in the layout.
                if (visible) {
                    videoView.onBecomeVisible();
                    videoView.setVisibility(View.VISIBLE);

                } else {
                    videoView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void _restartVideo(int videoTag) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.restartVideo();
        }
    }

    private void _resumeVideo(int videoTag) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.resumeVideo();
        }
    }

    private void _seekVideoTo(int videoTag, int msec) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.seekTo(msec);
        }
    }

    private void _setVideoVolume(int videoTag, int volume) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.setVideoVolume(volume);
        }
    }

    /**
     * 在sVideoViews集合中找到所指定的VideoView，设置其在是否全屏显示以及在屏幕中的大小
     *
     * @param mode：全屏或不全屏的参数，mode=true表示全屏,mode=false表示非全屏
     */
    private void _setFullScreenEnabled(int videoTag, boolean mode, int maxWidth, int maxHeight) {
        {
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(videoTag);
            if (videoView != null) videoView.setFullScreen(mode, maxWidth, maxHeight);
        }
    }

    //java 层处理native多线程调用UI线程的videoHandler
    static class VideoHandler extends Handler {
        /**
         * Weak, so a queued message does not keep a dropped helper alive. Every case below
         * dereferences it, so the helper must still be reachable when the messages run.
         */
        WeakReference helperRef;

        VideoHandler(EGTVideoHelper helper) {
            helperRef = new WeakReference(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case except KeyEventBack and RemoveAll takes the view tag from arg1.
            switch (msg.what) {
                case KeyEventBack:
                    ((EGTVideoHelper) helperRef.get()).onBackKeyEvent();
                    break;
                case VideoTaskCreate:
                    EgretContext.info(TAG, "java video create 1");
                    ((EGTVideoHelper) helperRef.get())._createVideoView(msg.arg1, (String) msg.obj);
                    EgretContext.info(TAG, "java video create 2");
                    break;
                case VideoTaskRemove:
                    ((EGTVideoHelper) helperRef.get())._removeVideoView(msg.arg1);
                    break;
                case VideoTaskRemoveAll:
                    ((EGTVideoHelper) helperRef.get())._removeVideoAllView();
                    break;
                case VideoTaskSetSource:
                    ((EGTVideoHelper) helperRef.get())._setVideoURL(msg.arg1, msg.arg2, (String) msg.obj);
                    break;
                case VideoTaskSetRect: {
                    EGTVideoHelper helper = (EGTVideoHelper) helperRef.get();
                    Rect rect = (Rect) msg.obj;
                    // setVideoRect stores the width and height in right and bottom, so they arrive
                    // here as maxWidth and maxHeight, not as edges. For example, setVideoRect(t,
                    // 10, 20, 300, 200) becomes _setVideoRect(t, 10, 20, 300, 200).
                    helper._setVideoRect(msg.arg1, rect.left, rect.top, rect.right, rect.bottom);
                    break;
                }
                case VideoTaskStart:
                    ((EGTVideoHelper) helperRef.get())._startVideo(msg.arg1);
                    break;
                case VideoTaskPause:
                    ((EGTVideoHelper) helperRef.get())._pauseVideo(msg.arg1);
                    break;
                case VideoTaskResume:
                    ((EGTVideoHelper) helperRef.get())._resumeVideo(msg.arg1);
                    break;
                case VideoTaskStop:
                    ((EGTVideoHelper) helperRef.get())._stopVideo(msg.arg1);
                    break;
                case VideoTaskSeek:
                    ((EGTVideoHelper) helperRef.get())._seekVideoTo(msg.arg1, msg.arg2);
                    break;
                case VideoTaskSetVisible: {
                    EGTVideoHelper helper = (EGTVideoHelper) helperRef.get();
                    if (msg.arg2 == 1)
                        helper._setVideoVisible(msg.arg1, true);
                    else
                        helper._setVideoVisible(msg.arg1, false);
                    break;
                }
                case VideoTaskRestart: {
                    ((EGTVideoHelper) helperRef.get())._restartVideo(msg.arg1);
                    break;
                }
                case VideoTaskSetVolume: {
                    ((EGTVideoHelper) helperRef.get())._setVideoVolume(msg.arg1, msg.arg2);
                    break;
                }
                case VideoTaskKeepRatio: {
                    EGTVideoHelper helper = (EGTVideoHelper) helperRef.get();
                    if (msg.arg2 == 1)
                        helper._setVideoKeepRatio(msg.arg1, true);
                    else
                        helper._setVideoKeepRatio(msg.arg1, false);
                    break;
                }
                case VideoTaskFullScreen: {
                    EGTVideoHelper helper = (EGTVideoHelper) helperRef.get();
                    // Only right and bottom of this Rect are read; they carry the screen width and
                    // height given to setFullScreenEnabled.
                    Rect rect = (Rect) msg.obj;
                    if (msg.arg2 == 1)
                        helper._setFullScreenEnabled(msg.arg1, true, rect.right, rect.bottom);
                    else
                        helper._setFullScreenEnabled(msg.arg1, false, rect.right, rect.bottom);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 创建并返回VideoView的标识号
     *
     * @return video标识号
     */
    public static int createVideoWidget() {
        EgretContext.info(TAG,"createVideoWidget create 1");
        Message msg = new Message();
        msg.what = VideoTaskCreate;
        msg.arg1 = videoTag;
        msg.obj = mRemoteURL;
        mVideoHandler.sendMessage(msg);
        EgretContext.info(TAG,"createVideoWidget create 2");

        // Post-increment: the create message carries the current tag and the same value is
        // returned, so the first call sends and returns 1 and the next uses 2. The view exists
        // only after the handler runs, but later messages for the tag queue behind the create
        // message, so they find it.
        return videoTag++;
    }

    /**
     * 删除VideoView并从集合中删除
     *
     * @param videoTag：VideoView标识号，通过创建的时候的标识号进行调用
     */
    public static void removeVideoWidget(int videoTag) {
        Message msg = new Message();
        msg.what = VideoTaskRemove;
        msg.arg1 = videoTag;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 通过videoTag设置视频的远程地址或本地视频名
     *
     * @param videoTag：视频的标识号
     * @param sourceType：视频是在本地还是远程（云端）的标识号
     * @param url：视频的地址或本地视频名
     */
    public static void setVideoUrl(int videoTag, int sourceType, String url) {
        Message msg = new Message();
        msg.what = VideoTaskSetSource;
        msg.arg1 = videoTag;
        msg.arg2 = sourceType;
        msg.obj = url;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 通过videoTag设置视频的显示区域
     *
     * @param videoTag：视频的标识号
     * @param left：视频显示位置的起始X坐标
     * @param top：视频显示位置的起始Y坐标
     * @param width：视频显示的宽度
     * @param height：视频显示的高度
     */
    public static void setVideoRect(int videoTag, int left, int top, int width, int height) {
        Message msg = new Message();
        msg.what = VideoTaskSetRect;
        msg.arg1 = videoTag;
        // Width and height go into the right and bottom fields, as the VideoTaskSetRect case
        // expects.
        msg.obj = new Rect(left, top, width, height);
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 通过videoTag设置视频播放是否按照视频原始比例进行播放
     *
     * @param videoTag：视频的标识号
     * @param keepRatio：是否原有视频比例显示
     */
    public static void setVideoKeepRatioEnabled(int videoTag, boolean keepRatio) {
        Message msg = new Message();
        msg.what = VideoTaskKeepRatio;
        msg.arg1 = videoTag;
        if (keepRatio) msg.arg2 = 1;
        else msg.arg2 = 0;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 通过videoTag设置视频播放时是否全屏显示
     *
     * @param videoTag：视频的标识号
     * @param scalingVideo：是否全屏显示视频
     * @param width：屏幕宽度
     * @param height：屏幕高度
     */
    public static void setFullScreenEnabled(int videoTag, boolean scalingVideo, int width, int height) {
        // Stored at once on the calling thread, before the message runs, so sendKeyDownEvent sees
        // the new mode immediately.
        mFullScreenMode = scalingVideo;
        Message msg = new Message();
        msg.what = VideoTaskFullScreen;
        msg.arg1 = videoTag;
        if (scalingVideo) msg.arg2 = 1;
        else msg.arg2 = 0;
        msg.obj = new Rect(0, 0, width, height);
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 全屏模式下处理返回键事件
     *
     * @return 已处理返回true
     */
    public static boolean sendKeyDownEvent() {
        // Returns true only while full-screen mode is on, after queueing KeyEventBack; the caller
        // can then treat the back key as handled.
        boolean force = false;
        if (mFullScreenMode) {
            mVideoHandler.sendEmptyMessage(KeyEventBack);
            force = true;
        }
        return force;
    }

    /**
     * 设置是否显示VideoView
     *
     * @param videoTag：视频的标识号
     * @param visible：是否显示该视频
     */
    public static void setVideoVisible(int videoTag, boolean visible) {
        Message msg = new Message();
        msg.what = VideoTaskSetVisible;
        msg.arg1 = videoTag;
        if (visible) msg.arg2 = 1;
        else msg.arg2 = 0;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 开始播放视频
     *
     * @param videoTag：视频的标识号
     */
    public static void startVideo(int videoTag) {
        Message msg = new Message();
        msg.what = VideoTaskStart;
        msg.arg1 = videoTag;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 停止播放视频
     *
     * @param videoTag：视频的标识号
     */
    public static void stopVideo(int videoTag) {
        Message msg = new Message();
        msg.what = VideoTaskStop;
        msg.arg1 = videoTag;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 暂停播放视频
     *
     * @param videoTag：视频的标识号
     */
    public static void pauseVideo(int videoTag) {
        Message msg = new Message();
        msg.what = VideoTaskPause;
        msg.arg1 = videoTag;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 重新播放视频
     *
     * @param videoTag：视频的标识号
     */
    public static void restartVideo(int videoTag) {
        Message msg = new Message();
        msg.what = VideoTaskRestart;
        msg.arg1 = videoTag;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 继续播放视频
     *
     * @param videoTag：视频的标识号
     */
    public static void resumeVideo(int videoTag) {
        Message msg = new Message();
        msg.what = VideoTaskResume;
        msg.arg1 = videoTag;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 跳转到视频某位置
     *
     * @param videoTag：视频的标识号
     * @param msec：视频跳转到的位置
     */
    public static void seekVideoTo(int videoTag, int msec) {
        Message msg = new Message();
        msg.what = VideoTaskSeek;
        msg.arg1 = videoTag;
        msg.arg2 = msec;
        mVideoHandler.sendMessage(msg);
    }

    /**
     * 设置视频音量
     *
     * @param videoTag：视频的标识号
     * @param volume：视频音量大小
     */
    public static void setVideoVolume(int videoTag, int volume) {
        Message msg = new Message();
        msg.what = VideoTaskSetVolume;
        msg.arg1 = videoTag;
        msg.arg2 = volume;
        mVideoHandler.sendMessage(msg);
    }

    public static void setRemoteURL(String url) {
        mRemoteURL = url;

    }

    /**
     * These native methods have no Java body. The Runnable classes below call them with values
     * captured when each Runnable was built.
     */
    public static native void nativeExecuteVideoCallback(int videoTag, int callbackCode);

    public static native void nativeExecuteVideoInfoCallback(int videoTag, int callbackCode, int arg1, int arg2);

    public static native void nativeExecuteVideoUpdateCallback(int videoTag, int timeStamp);

    public static native void nativeExecuteVideoSizeCallback(int videoTag, int width, int height);

    //对每个VideoView调用native层的nativeExecuteVideoCallback
    private void onVideoPosEvent(int videoTag) {
        // The argument is passed on as the callback code for every registered view, each in its
        // own Runnable carrying that view's tag.
        int count = sVideoViews.size();
        for (int ind = 0; ind < count; ind++) {
            int idx = sVideoViews.keyAt(ind);
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(idx);
            if (videoView != null) {
                EgretContext.sendToGlThread(new VideoCallbackRunnable(idx, videoTag));
            }
        }
    }

    //调用native层的nativeExecuteVideoCallback
    class VideoCallbackRunnable implements Runnable {
        private int videoTag;
        private int playPos;

        /**
         * This is a non-static inner class, so each instance also holds the enclosing helper. The
         * second constructor argument becomes the native callback code.
         */
        public VideoCallbackRunnable(int playTag, int pos) {
            this.videoTag = playTag;
            this.playPos = pos;
        }

        @Override
        public void run() {
            EGTVideoHelper.nativeExecuteVideoCallback(this.videoTag, this.playPos);
        }
    }

    /**
     * Makes the same native call as VideoCallbackRunnable; onBackKeyEvent creates it with
     * KeyEventBack as the code.
     */
    class BackKeyCallbackRunnable implements Runnable {
        private int videoTag;
        private int playPos;

        public BackKeyCallbackRunnable(int playTag, int pos) {
            this.videoTag = playTag;
            this.playPos = pos;
        }

        @Override
        public void run() {
            EGTVideoHelper.nativeExecuteVideoCallback(this.videoTag, this.playPos);
        }
    }

    /**
     * Passes a tag and a time stamp to nativeExecuteVideoUpdateCallback, with both values fixed at
     * construction.
     */
    class UpdateCallbackRunnable implements Runnable {
        private int videoTag;
        private int playPos;

        public UpdateCallbackRunnable(int playTag, int pos) {
            this.videoTag = playTag;
            this.playPos = pos;
        }

        @Override
        public void run() {
            EGTVideoHelper.nativeExecuteVideoUpdateCallback(this.videoTag, this.playPos);
        }
    }

    //调用native层的nativeExecuteVideoSizeCallback函数返回宽高信息
    class SizeCallbackRunnable implements Runnable {
        private int videoTag;
        private int width;
        private int height;

        public SizeCallbackRunnable(int playTag, int videoWidth, int videoHeight) {
            this.videoTag = playTag;

            this.width = videoWidth;
            this.height = videoHeight;
        }

        @Override
        public void run() {
            EGTVideoHelper.nativeExecuteVideoSizeCallback(this.videoTag, this.width, this.height);
        }
    }

    /**
     * Passes an info code and two extra ints for a tag to nativeExecuteVideoInfoCallback.
     */
    class InfoCallbackRunnable implements Runnable {
        private int videoTag;
        private int code;
        private int arg1;
        private int arg2;

        public InfoCallbackRunnable(int playTag, int infoCode, int arg1, int arg2) {
            this.videoTag = playTag;
            this.code = infoCode;
            this.arg1 = arg1;
            this.arg2 = arg2;
        }

        @Override
        public void run() {
            EGTVideoHelper.nativeExecuteVideoInfoCallback(this.videoTag, this.code, this.arg1, this.arg2);
        }
    }

    //VideoView的播放事件监听
    EGTVideoView.Listener videoEventListener = new VideoEventListener(this);

    //在UI线程中处理返回键：退出全屏并通知native层
    private void onBackKeyEvent() {
        // Cleared even when no view is left, so later back keys are no longer consumed.
        mFullScreenMode = false;
        // The size is read once; the loop only reads the map, so positions stay stable while it
        // runs.
        int count = sVideoViews.size();
        for (int ind = 0; ind < count; ind++) {
            int idx = sVideoViews.keyAt(ind);
            EGTVideoView videoView = (EGTVideoView) sVideoViews.get(idx);
            if (videoView != null) {
                // Every view leaves full screen, not just one, and each sends its own KeyEventBack
                // callback to native code.
                videoView.setFullScreen(false, 0, 0);
                EgretContext.sendToGlThread(new BackKeyCallbackRunnable(idx, EGTVideoHelper.KeyEventBack));
            }
        }
    }

}

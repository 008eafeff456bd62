/*
 * Exercises background music, sound effects, video widgets and texture work by calling the static
 * helpers the engine uses, then checks the Robolectric shadows and the engine calls the stub
 * records. Private state and private static callbacks are reached by reflection through field and
 * callPrivate. The video and texture tests depend on order: video callbacks arrive as playback
 * state changes, and texture upload callbacks are routed by the id that each upload request
 * receives.
 */
package org.egret.egretframeworknative.egretjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import enginestub.EngineRecord;
import org.egret.RuntimeTestBase;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.GL2JNIView;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio, video and textures. */
public class MediaTest extends RuntimeTestBase {

    /**
     * Reads a private field by reflection; pass null as target for a static field.
     */
    private static Object field(Class<?> owner, Object target, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Invokes a private static method, which is why invoke gets a null target.
     */
    private static Object callPrivate(Class<?> owner, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = owner.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    @Test
    public void musicAndEffectsPlay() throws Exception {
        startEngine();
        String song = tmp.newFile("song.mp3").getAbsolutePath();
        // The shadow player needs media info registered for the path, here a 10000 ms track with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(10000, 0));
        EGTAudioEngine.playBackgroundMusic(song, true);
        assertTrue(EGTAudioEngine.isBackgroundMusicPlaying());
        EGTAudioEngine.pauseBackgroundMusic();
        assertFalse(EGTAudioEngine.isBackgroundMusicPlaying());
        EGTAudioEngine.resumeBackgroundMusic();
        assertTrue(EGTAudioEngine.isBackgroundMusicPlaying());
        // Volume is clamped to the range 0 to 1, so 2 is read back as 1.
        EGTAudioEngine.setBackgroundMusicVolume(2f);
        assertEquals(1f, EGTAudioEngine.getBackgroundMusicVolume(), 0);
        EGTAudioEngine.stopBackgroundMusic();
        // Resume after stop does not restart the music.
        EGTAudioEngine.resumeBackgroundMusic();
        assertFalse(EGTAudioEngine.isBackgroundMusicPlaying());

        String boom = tmp.newFile("boom.wav").getAbsolutePath();
        // Reads the SoundPool held by the engine's static _egtsound so its shadow can report what
        // actually played.
        SoundPool pool = (SoundPool) field(EGTSound.class, field(EGTAudioEngine.class, null, "_egtsound"), "pool");
        EGTAudioEngine.preloadEffect(boom);
        // Both plays happen before the sound has loaded, so each is held back until
        // notifyPathLoaded.
        int first = EGTAudioEngine.playEffect(boom, false, 1f, 0f, 1f);
        int stopped = EGTAudioEngine.playEffect(boom, false, 1f, 0f, 1f);
        // Stopping the second pending play cancels it, so only the first plays once loading
        // finishes.
        EGTAudioEngine.stopEffect(stopped);
        assertFalse(shadowOf(pool).wasPathPlayed(boom));
        shadowOf(pool).notifyPathLoaded(boom, true);
        // The id is handed out at once, even though the sound plays only after it has loaded.
        assertTrue(first > 0);
        assertEquals(1, shadowOf(pool).getPathPlaybacks(boom).size());
        EGTAudioEngine.pauseEffect(first);
        EGTAudioEngine.resumeEffect(first);
        EGTAudioEngine.playEffect(boom, true, 1f, 0f, 1f);
        assertEquals(2, shadowOf(pool).getPathPlaybacks(boom).size());
        EGTAudioEngine.unloadEffect(boom);
        // After unloadEffect, playing the path adds no new playback, so the count stays at 2.
        EGTAudioEngine.playEffect(boom, true, 1f, 0f, 1f);
        assertEquals(2, shadowOf(pool).getPathPlaybacks(boom).size());
        EGTAudioEngine.setEffectsVolume(0.25f);
        assertEquals(0.25f, EGTAudioEngine.getEffectsVolume(), 0);
    }

    /**
     * Scans children from the last one, so the most recently added video view is found; returns
     * null when none is present.
     */
    private static EGTVideoView video(ViewGroup layout) {
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (layout.getChildAt(i) instanceof EGTVideoView) {
                return (EGTVideoView) layout.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void videoIsPlacedPlayedAndReportsToEngine() {
        startEngine();
        ViewGroup layout = (ViewGroup) GL2JNIView.instance.getParent();
        // The returned tag identifies the widget in every later call and in each engine callback.
        int tag = EGTVideoHelper.createVideoWidget();
        EGTVideoHelper.setVideoUrl(tag, 0, "/sdcard/v.mp4");
        // Arguments are x, y, width and height, which end up as topMargin 20 and width 300.
        EGTVideoHelper.setVideoRect(tag, 10, 20, 300, 200);
        EGTVideoHelper.startVideo(tag);
        idle();
        EGTVideoView view = video(layout);
        assertEquals("/sdcard/v.mp4", shadowOf(view).getVideoPath());
        assertEquals(300, view.getLayoutParams().width);
        assertEquals(20, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);
        // Starting is reported to the engine as state 1.
        EngineRecord.await("nativeExecuteVideoCallback(" + tag + ", 1)", 5000);
        // Firing onPrepared by hand leads to the size callback and then the first update callback.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        EngineRecord.await("nativeExecuteVideoSizeCallback(" + tag, 5000);
        EngineRecord.await("nativeExecuteVideoUpdateCallback(" + tag, 5000);

        EGTVideoHelper.seekVideoTo(tag, 1500);
        EGTVideoHelper.pauseVideo(tag);
        EGTVideoHelper.setVideoVisible(tag, false);
        idle();
        assertEquals(1500, view.getCurrentPosition());
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Pausing is reported as state 2.
        EngineRecord.await("nativeExecuteVideoCallback(" + tag + ", 2)", 5000);

        EGTVideoHelper.setFullScreenEnabled(tag, true, 800, 600);
        idle();
        assertEquals(800, view.getLayoutParams().width);
        // Back in full screen leaves full screen, is reported as 1000, and restores the earlier
        // width.
        GL2JNIView.instance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        EngineRecord.await("nativeExecuteVideoCallback(" + tag + ", 1000)", 5000);
        assertEquals(300, view.getLayoutParams().width);
        EgretContext.runPending();
        // The back key used to leave full screen is consumed, so the engine gets no key event for
        // it.
        assertFalse(EngineRecord.lines().toString().contains("nativeReturnOrMenuKeyDown"));

        EGTVideoHelper.setFullScreenEnabled(tag, true, 800, 600);
        // Removing a widget that is in full screen takes its view away, and after that back
        // presses reach the engine again.
        EGTVideoHelper.removeVideoWidget(tag);
        idle();
        assertNull(video(layout));
        for (int i = 0; i < 2; i++) {
            GL2JNIView.instance.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
        }
        engineGot("nativeReturnOrMenuKeyDown");
    }

    @Test
    public void destroyRemovesEveryVideo() {
        startEngine();
        FrameLayout layout = new FrameLayout(activity);
        // The static createVideoWidget adds views to this helper's layout, and destroy removes
        // every one of them.
        EGTVideoHelper helper = new EGTVideoHelper(activity, layout);
        EGTVideoHelper.createVideoWidget();
        EGTVideoHelper.createVideoWidget();
        idle();
        assertEquals(2, layout.getChildCount());
        helper.destroy();
        idle();
        assertEquals(0, layout.getChildCount());
    }

    /**
     * Listener for texture uploads; the engine only accepts an object that has these three
     * methods, and each call is logged as a string.
     */
    public static class UploadListener {
        public final List<String> got = new ArrayList<>();

        public void onUploadTextureStart() {
            got.add("start");
        }

        public void onUploadTextureProgress(String file, boolean done, int total, int current) {
            got.add(file + " " + current + "/" + total);
        }

        public void onUploadTextureComplete() {
            got.add("complete");
        }
    }

    @Test
    public void texturesLoadConvertSaveUploadAndDump() throws Exception {
        startEngine();
        File png = tmp.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Arguments are a request id and a path; the engine callback carries the id, a success
        // flag and, at index 3, a wrapper holding the bitmap.
        callPrivate(BitmapTool.class, "createWithFileAsync", new Class[]{int.class, String.class}, 5, png.getAbsolutePath());
        assertNotNull(((EGTBitmapWrapper) EngineRecord.awaitArgs("nativeLoadTextureCallBack(5, true", 5000)[3]).bitmap);
        callPrivate(BitmapTool.class, "createWithFileAsync", new Class[]{int.class, String.class}, 6, "/missing.png");
        assertNull(((EGTBitmapWrapper) EngineRecord.awaitArgs("nativeLoadTextureCallBack(6, false", 5000)[3]).bitmap);

        // Pixels are ARGB ints for a 2 by 2 image.
        int[] pixels = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff};
        assertTrue(new String(BitmapTool.toDataURL("image/png", pixels, 2, 2, "GL_RGBA"), "UTF-8").startsWith("data:image/png;base64,"));
        // A MIME type other than PNG gives null.
        assertNull(BitmapTool.toDataURL("image/gif", pixels, 2, 2, "GL_RGBA"));
        Class<?>[] saveTypes = {String.class, String.class, int[].class, int.class, int.class, String.class};
        File shot = new File(tmp.getRoot(), "shots/shot.png");
        // The parent folder shots is created when it is missing.
        callPrivate(BitmapTool.class, "saveToFile", saveTypes, "image/png", shot.getAbsolutePath(), pixels, 2, 2, "GL_RGB");
        assertTrue(shot.length() > 0);
        // A path that climbs out with .. is not written at the escaped location.
        File escaped = new File(tmp.getRoot(), "shots/../escaped.png");
        callPrivate(BitmapTool.class, "saveToFile", saveTypes, "image/png", escaped.getPath(), pixels, 2, 2, "GL_RGB");
        assertFalse(new File(tmp.getRoot(), "escaped.png").exists());

        BitmapTool.dumpAllTextures();
        UploadListener listener = new UploadListener();
        // An object without the listener methods is refused with false.
        assertFalse(engine.game_engine_uploadAllTextures(new Object()));
        assertTrue(engine.game_engine_uploadAllTextures(listener));
        // Runs the queued work that reaches the engine.
        EgretContext.runPending();
        assertTrue(EngineRecord.lines().contains("nativeDumpAllTextures()"));
        // A wait of 0 checks the lines already recorded and does not block.
        String upload = EngineRecord.await("nativeUploadAllTextures", 0);
        // Removing every non-digit leaves the id, e.g. "nativeUploadAllTextures(7)" gives 7.
        int id = Integer.parseInt(upload.replaceAll("\\D", ""));
        callPrivate(JniShell.class, "uploadTextureStart", new Class[]{int.class}, id);
        callPrivate(JniShell.class, "uploadTextureProgress", new Class[]{int.class, String.class, boolean.class, int.class, int.class},
                id, "a.png", true, 3, 1);
        // Start for an id with no listener is ignored, so the listener log stays as it was.
        callPrivate(JniShell.class, "uploadTextureStart", new Class[]{int.class}, id + 1);
        callPrivate(JniShell.class, "uploadTextureComplete", new Class[]{int.class}, id);
        assertEquals("[start, a.png 1/3, complete]", listener.got.toString());

        // Each upload request takes the next id, so listener gets id+1 and second gets id+2;
        // completing id+1 leaves second untouched.
        UploadListener second = new UploadListener();
        assertTrue(engine.game_engine_uploadAllTextures(listener));
        assertTrue(engine.game_engine_uploadAllTextures(second));
        callPrivate(JniShell.class, "uploadTextureComplete", new Class[]{int.class}, id + 1);
        assertEquals("[]", second.got.toString());
        callPrivate(JniShell.class, "uploadTextureComplete", new Class[]{int.class}, id + 2);
        assertEquals("[complete]", second.got.toString());
    }
}

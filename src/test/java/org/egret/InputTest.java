/*
 * Drives touch and key events into the GL view of a started runtime, then drains the engine's
 * pending tasks and checks the calls the engine stub recorded. The touch test plays a one-pointer
 * press, a second pointer, a move, both releases, a cancel and an outside touch, then compares six
 * recorded calls. The key test expects back and menu to reach a dedicated engine call and any
 * other key to reach the script as a JSON key message.
 */
package org.egret;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;

import enginestub.EngineRecord;
import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.GL2JNIView;
import org.junit.Test;

/** Touches and keys on the GL view. */
public class InputTest extends RuntimeTestBase {

    /**
     * Builds one event carrying two pointers with ids 0 and 1, at x = 10 + 100 * i and y = 20 +
     * 100 * i, that is (10, 20) and (110, 120); the caller puts any pointer index into the action
     * bits.
     */
    private static MotionEvent twoPointers(int action) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 + 100 * i;
            coords[i].y = 20 + 100 * i;
        }
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesReachEngine() {
        startEngine();
        GL2JNIView view = GL2JNIView.instance;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // Shifting 1 into the pointer-index bits makes this a down for the second pointer, which
        // is expected as nativeTouchesBegin(1, 110.0, 120.0).
        view.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        view.onTouchEvent(twoPointers(MotionEvent.ACTION_MOVE));
        view.onTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 20, 0));
        view.onTouchEvent(twoPointers(MotionEvent.ACTION_CANCEL));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 1, 1, 0));
        // The view queues touches as pending engine tasks, and the stub records nothing until they
        // run here.
        EgretContext.runPending();
        // subList(1, 7) compares the six entries after the first recorded line, ending with the
        // cancel of both pointers.
        assertEquals("[nativeTouchesBegin(0, 10.0, 20.0), nativeTouchesBegin(1, 110.0, 120.0), "
                + "nativeTouchesMove([0, 1], [10.0, 110.0], [20.0, 120.0]), nativeTouchesEnd(1, 110.0, 120.0), "
                + "nativeTouchesEnd(0, 10.0, 20.0), nativeTouchesCancel([0, 1], [10.0, 110.0], [20.0, 120.0])]",
                EngineRecord.lines().subList(1, 7).toString());
    }

    @Test
    public void backAndMenuReachEngineOtherKeysReachScript() {
        startEngine();
        GL2JNIView view = GL2JNIView.instance;
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        EgretContext.runPending();
        // Back is expected as argument 0 and menu as 1, in the two lines right after the first.
        assertEquals("nativeReturnOrMenuKeyDown(0)", EngineRecord.lines().get(1));
        assertEquals("nativeReturnOrMenuKeyDown(1)", EngineRecord.lines().get(2));
        // KEYCODE_A is 29, so the script message carries keyCode 29 under the keyDown action.
        assertEquals("nativeCall(egret.keyEvent, {\"action\":\"keyDown\",\"data\":{\"keyCode\":29}})", engineGot("nativeCall"));
        view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // until keeps running pending tasks and the main looper until a keyUp line shows up, and
        // fails after ten seconds.
        until(() -> EngineRecord.lines().toString().contains("keyUp"));
    }
}

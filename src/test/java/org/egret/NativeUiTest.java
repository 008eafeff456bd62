/*
 * Calls EgretNativeUI's static methods after starting the engine, idles the main looper so the
 * posted UI work runs, and reads Robolectric's shadows for the alert, toasts and progress dialog.
 * The second test checks that after destory a toast call shows nothing.
 */
package org.egret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import org.egret.egretframeworknative.engine.EgretNativeUI;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dialog, toast, error tips and loading bar from the engine. */
public class NativeUiTest extends RuntimeTestBase {

    @Test
    public void engineShowsDialogToastTipsAndLoadingBar() {
        startEngine();
        EgretNativeUI.showDialog("Title", "message");
        // The call only posts to the main thread, so the dialog exists after idle.
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("message", shadowOf(alert).getMessage().toString());

        // The duration text "long" is expected as Toast.LENGTH_LONG.
        EgretNativeUI.showToast("hello", "long");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        EgretNativeUI.showErrorTips("");
        EgretNativeUI.showErrorTips("oops");
        idle();
        // Two toasts in all, the earlier "hello" included, so the empty tip shows none and "oops"
        // shows one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("oops", ShadowToast.getTextOfLatestToast());

        // Destroying before any loading bar exists is expected not to throw.
        EgretNativeUI.destoryLoadingBar();
        EgretNativeUI.showLoadingBar("Loading", "wait");
        idle();
        ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(bar.isShowing());
        EgretNativeUI.dismissLoadingBar();
        idle();
        assertFalse(bar.isShowing());
    }

    @Test
    public void nothingIsPostedAfterDestroy() {
        startEngine();
        EgretNativeUI.destory();
        EgretNativeUI.showToast("late", "short");
        idle();
        // A null latest toast means the late call never reached the UI.
        assertNull(ShadowToast.getLatestToast());
    }
}

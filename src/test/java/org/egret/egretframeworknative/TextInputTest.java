/*
 * Drives the engine's on-screen text field and its edit-box dialog, and checks both the Android
 * views and the input the engine receives. Keyboard and dialog work is posted to the main looper,
 * so idle runs before the views are inspected.
 */
package org.egret.egretframeworknative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.egret.RuntimeTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The engine's text field and the edit-box dialog. */
public class TextInputTest extends RuntimeTestBase {

    /**
     * Depth-first search that returns the first EditText in the view tree, or null when there is
     * none.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void keyboardEditsAndCommitReachEngine() {
        startEngine();
        EGTJniShell.openIMEKeyboard("hi");
        idle();
        // The text field lives in the same parent layout as the GL view.
        EditText field = find((View) GL2JNIView.instance.getParent());
        assertEquals(View.VISIBLE, field.getVisibility());
        engineGot("nativeKeyboardDidShow");
        field.append("!");
        // Each edit sends the engine the whole field text as bytes, not only the characters that
        // were added.
        engineGot("nativeInputChanged(b\"hi!\")");
        assertEquals("hi!", EGTJniShell.getContentText());
        EGTJniShell.closeIMEKeyboard();
        idle();
        engineGot("nativeKeyboardDidHide");
        assertEquals(View.GONE, field.getVisibility());
    }

    @Test
    public void configSetsPlaceAlignmentAndLength() {
        startEngine();
        // Settings must be in place before the keyboard opens: x sets leftMargin, textAlign 2
        // gives RIGHT, verticalAlign 0 gives TOP, and maxLength 3 cuts "abcdef" to "abc".
        EGTJniShell.updateConfigFromJs("{\"x\":5,\"y\":6,\"textAlign\":2,\"verticalAlign\":0,\"maxLength\":3}");
        EGTJniShell.openIMEKeyboard("");
        idle();
        EditText field = find((View) GL2JNIView.instance.getParent());
        field.append("abcdef");
        assertEquals("abc", field.getText().toString());
        assertEquals(5, ((ViewGroup.MarginLayoutParams) field.getLayoutParams()).leftMargin);
        assertEquals(Gravity.RIGHT | Gravity.TOP, field.getGravity());
    }

    @Test
    public void dialogTextReachesEngineAndMalformedJsonShowsNothing() {
        startEngine();
        // The JSON gives the dialog's title, initial text, input options and position.
        EGTJniShell.showEditBoxDialog("{\"title\":\"Name\",\"text\":\"bob\",\"inputMode\":6,\"inputFlag\":1,"
                + "\"returnType\":0,\"maxLength\":10,\"x\":4,\"y\":8}");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView());
        assertEquals("bob", input.getText().toString());
        input.setText("alice");
        // The DONE action sends the text to the engine and dismisses the dialog.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        engineGot("nativeSetEditTextDialogResult(b\"alice\")");
        assertFalse(dialog.isShowing());

        // JSON without the fields the dialog needs shows nothing, so the latest dialog is still
        // the earlier one.
        EGTJniShell.showEditBoxDialog("{\"title\":\"no text\"}");
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}

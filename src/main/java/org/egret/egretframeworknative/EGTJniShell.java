/*
 * Bridges text-input events between the Java edit-text layer and native code. Input events
 * (inserted text, input changes, backspace, keyboard show, hide and finish, dialog results) are
 * wrapped in task objects and handed to EgretContext.post, with any text first encoded to UTF-8
 * bytes. Calls going the other way look up the EditTextController stored in EgretContext under the
 * key "egtEditTextOp" and forward to it, doing nothing when no controller is registered.
 * getContentText pulls the current text back from native code as UTF-8 bytes and decodes it.
 */
package org.egret.egretframeworknative;

import java.io.UnsupportedEncodingException;

import org.egret.egretframeworknative.edittext.EditTextController;
import org.egret.egretframeworknative.engine.EgretNativeUI;

/**
 * The Helper for jni call, This class will spawn the interfaces to users
 *
 */
public class EGTJniShell {
    /**
     * Log tag used by setEditTextDialogResult when encoding fails.
     */
    public static final String TAG = "JniHelper";

    public static void insertText(final String text) {
        try {
            // The task carries UTF-8 bytes rather than a Java string; "é", for example, becomes
            // two bytes.
            final byte[] buf = text.getBytes("UTF8");
            EgretContext.post(new InsertTextTask(buf));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, an empty-text task is posted instead, so an insert event is still
            // queued, with no text.
            EgretContext.post(new InsertEmptyTextTask());
            e.printStackTrace();
        }

    }


    public static void deleteBackward() {
        EgretContext.post(new DeleteBackwardTask());
    }

    /**
     * on native handle input change event
     * @param text
     */
    public static void handleInputChanged(final String text) {
        try {
            final byte[] buf = text.getBytes("UTF8");
            EgretContext.post(new InputChangedTask(buf));
        } catch (UnsupportedEncodingException e) {
            // Unlike insertText, an encoding failure here posts nothing; the exception is only
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * On native handle key board show event
     */
    public static void handleKeyboardDidShow() {
        EgretContext.post(new KeyboardShowTask());
    }

    /**
     * On native handle key board hide event
     */
    public static void handleKeyboardDidHide() {
        EgretContext.post(new KeyboardHideTask());
    }

    public static void handleKeyboardFinish() {
        EgretContext.post(new KeyboardFinishTask());
    }

    /**
     * native method
     * @param buf
     */
    public static native void nativeInsertText(byte[] buf);

    /**
     * native method
     * @param buf
     */
    public static native void nativeInputChanged(byte[] buf);

    /**
     * native method
     */
    public static native void nativeDeleteBackward();

    /**
     * native method
     */
    public static native void nativeKeyboardFinish();

    /**
     * native method
     */
    public static native void nativeKeyboardDidShow();

    /**
     * native method
     */
    public static native void nativeKeyboardDidHide();

    /**
     * native method
     */
    public final static native byte[] nativeGetContentText();

    public static String getContentText() {
        // The native call may return null. Both null and undecodable bytes yield an empty string,
        // so this method never returns null.
        byte [] contentText = nativeGetContentText();
        String retval = "";
        if(contentText!=null){
            try {
				retval = new String(contentText, "utf-8");
			} catch (UnsupportedEncodingException e) {
                retval = "";
				e.printStackTrace();
			}
        }
        return retval;
    }

    protected static void setTextFromJs(String text){
        // The controller is looked up on every call rather than cached, so each call follows
        // whatever is currently registered under this key. The setters below repeat the same
        // lookup-and-skip pattern.
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController!=null){
            editTextController.setText(text);
        }
    }


    protected static void setPositionFromJs(float x, float y){
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController!=null){
            editTextController.setPosition(x, y);
        }
    }


    protected static void setEditTextHeight(float height){
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController!=null){
            editTextController.setEditTextHeight(height);
        }
    }


    /**
     * 设置行间隔
     * @param px
     */
    protected static void setLineHeight(float px){
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController!=null){
            editTextController.setLineHeight(px);
        }
    }


    /**
     * 设置左右间隔
     * @param leftPx
     * @param rightPx
     */
    protected static void setPadding(float leftPx, float rightPx){
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController!=null){
            editTextController.setPadding(leftPx, rightPx);
        }
    }


    protected static void setTextAlign(int horizontal, int vertical){
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController != null){
            editTextController.setTextAlign(horizontal, vertical);
        }
    }


    protected static void setEditTextMaxLength(int length){
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController != null){
            editTextController.setMaxLength(length);
        }
    }


    protected static void updateConfigFromJs(String json){
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController!=null){
            editTextController.updateConfig(json);
        }
    }


    protected static void closeIMEKeyboard() {
        // Unlike the other calls, this one does not need the controller. It hands an
        // EditTextCommitTask to EgretNativeUI.runOnUIThread.
        EgretNativeUI.runOnUIThread(new EditTextCommitTask());

    }

    protected static void openIMEKeyboard(String text) {

        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController!=null){
            editTextController.openKeyboard(text);
        }
    }

    /**
     * 是否全屏键盘模式
     * @return
     */
    protected static boolean isFullScreenKeyBoardMode(){
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if(editTextController!=null){
            return editTextController.isFullScreenKeyboardMode();
        }
        // With no controller registered, the keyboard is reported as not full-screen.
        return false;
    }

    public static native void nativeSetEditTextDialogResult(byte[] text);


    /**
     * Shows an EditText dialog
     * @param text the initial value of the EditText
     */
    static void showEditBoxDialog(String text) {
        EgretNativeUI.showEditBoxDialog(text);
    }


    public static void setEditTextDialogResult(final String text) {
        try {
            final byte[] buf = text.getBytes("UTF8");
            EgretContext.post(new SetEditTextResultTask(buf));
        } catch (UnsupportedEncodingException e) {
            // On encoding failure only an error is logged. No result task is posted for this call.
            EgretContext.error(TAG, "text can not be encoded to UTF8");
        }
    }

}

/*
 * Builds its single EditText in onCreate from the values the constructor stores, mapping the mode,
 * flag and return indices through fixed tables. The window is positioned only when both x and y
 * are given. Any editor action, whatever its id, calls finish, which sends the text through
 * EGTJniShell once and dismisses the dialog.
 */
package org.egret.egretframeworknative.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.egret.egretframeworknative.EGTJniShell;

/**
 * A dialog with one text field whose text goes to the engine when the player is done.
 * inputMode: 0 any text, 1 email, 2 number, 3 phone, 4 URL, 5 decimal, 6 one line;
 * inputFlag: 0 password, 1 no suggestions, 2 capital words, 3 capital sentences, 4 all capitals;
 * returnType: 0 done, 1 send, 2 search, 3 go. x, y and fontSize at Integer.MIN_VALUE, and width
 * and height at -1, keep the platform default.
 */
public class EditBoxDialog extends Dialog {
    /**
     * Indexed by inputMode. Index 0 allows several lines of text; index 6 is the same text class
     * on one line.
     */
    private static final int[] INPUT_MODES = {
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
            InputType.TYPE_CLASS_TEXT,
    };
    /**
     * Indexed by inputFlag and ORed onto the type only when the type is a text class.
     */
    private static final int[] INPUT_FLAGS = {
            InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
            InputType.TYPE_TEXT_FLAG_CAP_WORDS,
            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
    };
    private static final int[] RETURN_TYPES = {
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEND,
            EditorInfo.IME_ACTION_SEARCH,
            EditorInfo.IME_ACTION_GO,
    };

    private final String title;
    private final String text;
    private final int inputMode;
    private final int inputFlag;
    private final int returnType;
    private final int maxLength;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int fontSize;
    private EditText input;
    /**
     * Guards finish so that the result is sent at most once, even if several editor actions arrive
     * before the dialog is dismissed.
     */
    private boolean done = false;

    public EditBoxDialog(Context context, String title, String text, int inputMode, int inputFlag, int returnType,
                         int maxLength, int x, int y, int width, int height, int fontSize) {
        super(context);
        this.title = title;
        this.text = text;
        this.inputMode = inputMode;
        this.inputFlag = inputFlag;
        this.returnType = returnType;
        this.maxLength = maxLength;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.fontSize = fontSize;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        LinearLayout layout = new LinearLayout(getContext());
        input = new EditText(getContext());
        input.setText(text);
        // inputMode 1 with inputFlag 2 gives an email field with capital words. inputMode 2 is a
        // number class, so inputFlag is ignored. An out-of-range mode falls back to plain text.
        int type = pick(INPUT_MODES, inputMode, InputType.TYPE_CLASS_TEXT);
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            type |= pick(INPUT_FLAGS, inputFlag, 0);
        }
        input.setInputType(type);
        input.setImeOptions(pick(RETURN_TYPES, returnType, EditorInfo.IME_ACTION_DONE));
        // A maxLength of 0 or below means no limit.
        if (maxLength > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (fontSize != Integer.MIN_VALUE) {
            // Font size is in pixels, not scaled points.
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                finish();
                return true;
            }
        });
        // A value of -1 keeps MATCH_PARENT width and WRAP_CONTENT height; any other value is a
        // size in pixels.
        layout.addView(input, new LinearLayout.LayoutParams(width == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : width,
                height == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
        setContentView(layout);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Both x and y must be set. With only one of them, the dialog keeps its default gravity
        // and position.
        if (x != Integer.MIN_VALUE && y != Integer.MIN_VALUE) {
            // Top-left gravity makes x and y offsets from the top left of the screen rather than
            // from the centre.
            attributes.gravity = Gravity.LEFT | Gravity.TOP;
            attributes.x = x;
            attributes.y = y;
        }
        getWindow().setAttributes(attributes);
        // Asks for the soft keyboard to show as soon as the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private static int pick(int[] values, int index, int otherwise) {
        // An out-of-range index, such as 7 for the seven modes or -1, returns the fallback.
        return index >= 0 && index < values.length ? values[index] : otherwise;
    }

    /**
     * Hands the text to the engine once, then closes.
     */
    void finish() {
        if (!done) {
            done = true;
            EGTJniShell.setEditTextDialogResult(input.getText().toString());
        }
        dismiss();
    }
}

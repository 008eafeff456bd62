/*
 * Manages a single-line EditText that sits over the GL view, stays hidden until openKeyboard and
 * takes its layout from one shared LayoutParams. Setters post their work to the UI thread. Text
 * edits are reported to the engine through EGTJniShell only while keyboardOpen is set. The Done
 * action sends the finish notice and then commit, which hides the field and the keyboard and sends
 * the hide notice. updateConfig applies several settings from one JSON object by calling the same
 * setters.
 */
package org.egret.egretframeworknative.edittext;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.egretframeworknative.EGTJniShell;
import org.egret.egretframeworknative.engine.EgretNativeUI;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text field the engine edits through: an EditText over the GL view, hidden until the engine
 * opens the keyboard. The engine calls from its own thread, so view work is posted to the UI
 * thread. Alignment codes: 0 left or top, 1 center, 2 right or bottom.
 */
public class EditTextController {
    private final EditText editText;
    private final FrameLayout.LayoutParams params;
    /**
     * Gates afterTextChanged, so text set while the keyboard is closed, for example through
     * setText, is not sent to the engine.
     */
    private boolean keyboardOpen = false;

    public EditTextController(Context context, FrameLayout parent) {
        editText = new EditText(context);
        editText.setVisibility(View.GONE);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // This single params object is mutated in place by setPosition and setEditTextHeight and
        // read by updateConfig for defaults.
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(editText, params);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (keyboardOpen) {
                    EGTJniShell.handleInputChanged(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The finish notice is sent before commit, so the engine hears finish before
                // did-hide.
                EGTJniShell.handleKeyboardFinish();
                commit();
                return true;
            }
        });
    }

    private void ui(Runnable runnable) {
        EgretNativeUI.runOnUIThread(runnable);
    }

    public void openKeyboard(final String text) {
        ui(new Runnable() {
            @Override
            public void run() {
                editText.setText(text == null ? "" : text);
                // Puts the caret after the last character.
                editText.setSelection(editText.getText().length());
                editText.setVisibility(View.VISIBLE);
                editText.requestFocus();
                // Set only after setText, so the starting text is not echoed back to the engine as
                // an edit.
                keyboardOpen = true;
                inputMethodManager().showSoftInput(editText, 0);
                EGTJniShell.handleKeyboardDidShow();
            }
        });
    }

    /**
     * Closes the keyboard and hides the field; the text stays with the engine.
     */
    public void commit() {
        // Unlike the setters, commit runs on the caller's thread, and this guard makes a second
        // call do nothing.
        if (!keyboardOpen) {
            return;
        }
        keyboardOpen = false;
        inputMethodManager().hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
        editText.setVisibility(View.GONE);
        EGTJniShell.handleKeyboardDidHide();
    }

    public boolean isFullScreenKeyboardMode() {
        return inputMethodManager().isFullscreenMode();
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setText(final String text) {
        ui(new Runnable() {
            @Override
            public void run() {
                editText.setText(text);
            }
        });
    }

    public void setPosition(final float x, final float y) {
        ui(new Runnable() {
            @Override
            public void run() {
                // The casts truncate: x = 12.7 gives a margin of 12.
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
                editText.setLayoutParams(params);
            }
        });
    }

    public void setEditTextHeight(final float height) {
        ui(new Runnable() {
            @Override
            public void run() {
                params.height = (int) height;
                editText.setLayoutParams(params);
            }
        });
    }

    public void setLineHeight(final float px) {
        ui(new Runnable() {
            @Override
            public void run() {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        });
    }

    public void setPadding(final float leftPx, final float rightPx) {
        ui(new Runnable() {
            @Override
            public void run() {
                editText.setPadding((int) leftPx, editText.getPaddingTop(), (int) rightPx, editText.getPaddingBottom());
            }
        });
    }

    public void setTextAlign(final int horizontal, final int vertical) {
        final int[] horizontals = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        final int[] verticals = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        ui(new Runnable() {
            @Override
            public void run() {
                // Out-of-range codes are clamped: -1 becomes 0 (left) and 5 becomes 2 (right or
                // bottom). For example, (1, 2) gives CENTER_HORIZONTAL | BOTTOM.
                editText.setGravity(horizontals[Math.max(0, Math.min(2, horizontal))]
                        | verticals[Math.max(0, Math.min(2, vertical))]);
            }
        });
    }

    public void setMaxLength(final int length) {
        ui(new Runnable() {
            @Override
            public void run() {
                // A length of zero or less installs an empty filter array, which removes any
                // existing limit.
                editText.setFilters(length > 0 ? new InputFilter[]{new InputFilter.LengthFilter(length)} : new InputFilter[0]);
            }
        });
    }

    /**
     * The same settings as one JSON object: x, y, height, lineHeight, paddingLeft, paddingRight,
     * textAlign, verticalAlign, maxLength; absent keys are left as they are.
     */
    public void updateConfig(String json) {
        try {
            JSONObject config = new JSONObject(json);
            if (config.has("x") || config.has("y")) {
                // A missing coordinate keeps the current margin, so {"x": 40} moves only
                // horizontally.
                setPosition((float) config.optDouble("x", params.leftMargin), (float) config.optDouble("y", params.topMargin));
            }
            if (config.has("height")) {
                setEditTextHeight((float) config.getDouble("height"));
            }
            if (config.has("lineHeight")) {
                setLineHeight((float) config.getDouble("lineHeight"));
            }
            if (config.has("paddingLeft") || config.has("paddingRight")) {
                setPadding((float) config.optDouble("paddingLeft", editText.getPaddingLeft()),
                        (float) config.optDouble("paddingRight", editText.getPaddingRight()));
            }
            if (config.has("textAlign") || config.has("verticalAlign")) {
                // A missing code takes a fixed default rather than the current one:
                // {"verticalAlign": 2} gives left | bottom.
                setTextAlign(config.optInt("textAlign", 0), config.optInt("verticalAlign", 1));
            }
            if (config.has("maxLength")) {
                setMaxLength(config.getInt("maxLength"));
            }
        } catch (JSONException e) {
            // Settings before the failing key have already been posted and stay applied. For
            // example, a non-numeric height throws after the position has been set.
            e.printStackTrace();
        }
    }
}

package org.egret.egretframeworknative.egretjni;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A decoded image as handed to the engine; bitmap is null when decoding failed.
 */
public class EGTBitmapWrapper {
    /**
     * Check for null before use. The options are kept either way.
     */
    public final Bitmap bitmap;
    public final BitmapFactory.Options options;

    public EGTBitmapWrapper(Bitmap bitmap, BitmapFactory.Options options) {
        this.bitmap = bitmap;
        this.options = options;
    }
}

/*
 * FrameLayout subclass whose onMeasure only defers to the parent, so sizing behaves exactly as in
 * a plain FrameLayout.
 */
package org.egret.egretframeworknative;

import android.content.Context;
import android.widget.FrameLayout;

public class EgretFrameLayout extends FrameLayout {

    public EgretFrameLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

/*
 * Stores the Android context only through a weak reference, so holding it here does not keep that
 * context from being collected.
 */
package org.egret.egretframeworknative.egretjni;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EGTBitmap {
	public static final String className = EGTBitmap.class.getName();
    private static WeakReference contextRef;
    private static final HashMap cache = new HashMap();

    public static void setContext(Context context) {
        contextRef = new WeakReference(context);
    }
}

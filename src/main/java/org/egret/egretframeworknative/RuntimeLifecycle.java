/*
 * Callbacks a runtime component receives on creation with a Context, pause, resume and
 * destruction.
 */
package org.egret.egretframeworknative;

import android.content.Context;

public interface RuntimeLifecycle {

    void onCreate(Context context);

    void onPause();

    void onResume();

    void onDestory();

}

/*
 * Sends a message to the engine's debug log under the tag Debugger.
 */
package org.egret.egretframeworknative.engine;

import org.egret.egretframeworknative.EgretContext;

public class Debugger {
    public static void print(String msg) {
        EgretContext.debug("Debugger", msg);
    }
}

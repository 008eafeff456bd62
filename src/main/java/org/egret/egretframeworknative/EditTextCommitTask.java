/*
 * Runnable that looks up the controller stored under "egtEditTextOp" and commits it, doing nothing
 * when that key yields no object.
 */
package org.egret.egretframeworknative;

import org.egret.egretframeworknative.edittext.EditTextController;

final class EditTextCommitTask implements Runnable {
    @Override
    public void run() {
        EditTextController editTextController = (EditTextController) EgretContext.get("egtEditTextOp");
        if (editTextController != null) {
            editTextController.commit();
        }
    }
}

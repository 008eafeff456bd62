/*
 * Cancels the gesture by passing every captured pointer's ids and positions to touchCancel.
 */
package org.egret.egretframeworknative.touch;

class TouchCancelTask extends TouchTask {

	@Override
	protected void handle(PointerSnapshot snapshot) {
		renderer.touchCancel(snapshot.pointerIds, snapshot.pointerXs,snapshot.pointerYs);
	}

}

/*
 * Passes every pointer's ids and positions to touchMove, since one move event covers all pointers.
 */
package org.egret.egretframeworknative.touch;

class TouchMoveTask extends TouchTask {

	@Override
	protected void handle(PointerSnapshot snapshot) {
		renderer.touchMove(snapshot.pointerIds, snapshot.pointerXs,snapshot.pointerYs);
	}

}

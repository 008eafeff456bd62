/*
 * Reports the last finger lifting by passing the pointer at index 0 to touchEnd.
 */
package org.egret.egretframeworknative.touch;

class TouchUpTask extends TouchTask {

	@Override
	protected void handle(PointerSnapshot snapshot) {
		int id = snapshot.pointerIds[0];
		float x = snapshot.pointerXs[0];
		float y = snapshot.pointerYs[0];
		renderer.touchEnd(id, x,y);
	}

}

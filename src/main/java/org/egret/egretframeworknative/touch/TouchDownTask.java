/*
 * Reports the first finger down; ACTION_DOWN carries it at index 0, which goes to touchBegin.
 */
package org.egret.egretframeworknative.touch;

class TouchDownTask extends TouchTask {

	@Override
	protected void handle(PointerSnapshot snapshot) {
		int id = snapshot.pointerIds[0];
		float x = snapshot.pointerXs[0];
		float y = snapshot.pointerYs[0];
		renderer.touchBegin(id, x,y);
	}

}

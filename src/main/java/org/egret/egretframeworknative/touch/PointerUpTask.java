/*
 * Reports one pointer lifting while others stay down, passing the id and position at the action
 * index to touchEnd.
 */
package org.egret.egretframeworknative.touch;

class PointerUpTask extends TouchTask {

	@Override
	protected void handle(PointerSnapshot snapshot) {
		int index = snapshot.actionIndex;
		int id = snapshot.pointerIds[index];
		float x = snapshot.pointerXs[index];
		float y = snapshot.pointerYs[index];
		renderer.touchEnd(id, x,y);
	}

}

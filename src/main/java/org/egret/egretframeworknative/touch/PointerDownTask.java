/*
 * Reports an extra pointer going down by passing the id and position at the snapshot's action
 * index to touchBegin.
 */
package org.egret.egretframeworknative.touch;

class PointerDownTask extends TouchTask {

	@Override
	protected void handle(PointerSnapshot snapshot) {
		int index = snapshot.actionIndex;
		int id = snapshot.pointerIds[index];
		float x = snapshot.pointerXs[index];
		float y = snapshot.pointerYs[index];
		renderer.touchBegin(id, x,y);		
	}

}

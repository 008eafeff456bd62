/*
 * Copies a MotionEvent's action and per-pointer ids and coordinates into parallel arrays, where
 * index i describes pointer i, so tasks can read them after dispatch without the event.
 */
package org.egret.egretframeworknative.touch;

import android.view.MotionEvent;

class PointerSnapshot {

	public int action;
	public int actionIndex;
	public int pointerCount;
	public float[]pointerXs;
	public float[]pointerYs;
	public int[]pointerIds;
	
	public void capture(MotionEvent event) {
		action = event.getAction();
		actionIndex = event.getActionIndex();
		pointerCount = event.getPointerCount();
		// Reset first so an event with no pointers leaves null arrays rather than a previous
		// event's data.
		pointerIds = null;
		pointerXs = null;
		pointerYs = null;
		
		if (pointerCount > 0) {
			pointerIds = new int[pointerCount];
			pointerXs = new float[pointerCount];
			pointerYs = new float[pointerCount];
			for (int index = 0; index < pointerCount; index++) {
				pointerIds[index] = event.getPointerId(index);
				pointerXs[index] = event.getX(index);
				pointerYs[index] = event.getY(index);
			}
		}
		
	}	
}

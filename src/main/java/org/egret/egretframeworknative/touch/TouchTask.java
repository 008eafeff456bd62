/*
 * Turns each Android touch event into a task. createTask picks a subclass from the masked action,
 * start copies the event into a PointerSnapshot and stores the renderer, and dispatch posts the
 * task through EgretContext.post. When the task runs, run passes the snapshot to the subclass's
 * handle.
 */
package org.egret.egretframeworknative.touch;

import android.view.MotionEvent;

import org.egret.egretframeworknative.EgretContext;
import org.egret.egretframeworknative.MyRenderer;

public abstract class TouchTask implements Runnable {

	protected PointerSnapshot snapshot;
	protected MyRenderer renderer;

	private static TouchTask createTask(MotionEvent event) {
		TouchTask task = null;
	    // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
	    // pointer. Other actions give null, and dispatch ignores them.
	    int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        
	    switch (maskedAction) {
        case MotionEvent.ACTION_DOWN:
            task = new TouchDownTask();
            break;
        case MotionEvent.ACTION_MOVE:
        	task = new TouchMoveTask();
            break;
        case MotionEvent.ACTION_UP:
        	task = new TouchUpTask();
            break;
        case MotionEvent.ACTION_CANCEL:
        	task = new TouchCancelTask();
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
        	task = new PointerDownTask();
            break;
        case MotionEvent.ACTION_POINTER_UP:
        	task = new PointerUpTask();
        }
		return task;
	}

	public static void dispatch(MyRenderer renderer, MotionEvent event) {
		TouchTask task = createTask(event);
		if (task != null) {
			task.start(event, renderer);
			EgretContext.post(task);
		}
	}
	
	/**
	 * Must run before the task is posted, because run skips handle while snapshot or renderer is
	 * null.
	 */
	public final void start(MotionEvent event, MyRenderer renderer) {
		snapshot = new PointerSnapshot();
		snapshot.capture(event);
		
		this.renderer = renderer;
	}

	protected abstract void handle(PointerSnapshot snapshot);

	@Override
	public void run() {
		if (EgretContext.debugEnabled && snapshot != null && renderer != null) {
			handle(snapshot);
		}
	}
}

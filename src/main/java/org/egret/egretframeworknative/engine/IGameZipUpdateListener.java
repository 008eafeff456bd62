/*
 * Receives a game zip update's progress percent and its success or error.
 */
package org.egret.egretframeworknative.engine;

public interface IGameZipUpdateListener {
	void onGameZipUpdateProgress(float percent);

	void onGameZipUpdateSuccess();

	void onGameZipUpdateError();
}

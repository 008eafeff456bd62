/*
 * Declares one callback, onEngineExit, for an engine exit notice.
 */
package org.egret.egretframeworknative.engine;

public interface IGameEngineListener {
	void onEngineExit();
}

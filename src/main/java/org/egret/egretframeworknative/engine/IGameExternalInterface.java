/*
 * Calls named script functions with a string and registers callbacks by name.
 */
package org.egret.egretframeworknative.engine;

public interface IGameExternalInterface {
	void call(String functionName, String value);

	void addCallBack(String functionName, Object callback);
}

package org.egret.runtime.net;

/**
 * The state a RequestSession hands out through getState; it carries nothing yet.
 */
public class SessionState {
}

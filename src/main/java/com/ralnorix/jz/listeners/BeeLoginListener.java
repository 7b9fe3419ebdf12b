/*
 * Callback that receives the login result as a code and a message.
 */
package com.ralnorix.jz.listeners;

public interface BeeLoginListener {

	public void onLoginFinished(int code, String msg);
}

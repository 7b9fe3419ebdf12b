/*
 * Callback that receives the logout result as a code and a message.
 */
package com.ralnorix.jz.listeners;

public interface BeeLogoutListener {

	public void onLogoutFinished(int code, String msg);
}

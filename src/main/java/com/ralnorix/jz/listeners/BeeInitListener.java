/*
 * Callback the game implements to receive the init result as a code and a message.
 */
package com.ralnorix.jz.listeners;

public interface BeeInitListener {

	public void onInitFinished(int code, String msg);
}

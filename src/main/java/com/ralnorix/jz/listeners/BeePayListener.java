/*
 * Callback that receives both the order creation result and the final pay result, each as a code
 * and a message.
 */
package com.ralnorix.jz.listeners;

public interface BeePayListener {

	public void onGetOrderSuccess(int code, String msg);

	public void onPayFinished(int code, String msg);
}

/*
 * Notified when a client grabs the server and when the grab ends.
 */
package com.meldavex.rx.session;

public interface ServerGrabListener
{
	void serverGrabbed(int[] clients);

	void serverUngrabbed();
}

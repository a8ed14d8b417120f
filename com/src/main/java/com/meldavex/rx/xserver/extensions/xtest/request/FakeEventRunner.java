/*
 * Turns a pseudo input event into a real request and runs it as the server's own client after an
 * optional delay in milliseconds. The fake-input requests call run directly, so it executes on
 * their thread.
 */
package com.meldavex.rx.xserver.extensions.xtest.request;

import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

/**
 * The runnable to send fake input events
 */
public class FakeEventRunner implements Runnable {
	private final IPseudoRawInputEvent event;
	private final Client serverClient;
	private final long delay;

	public FakeEventRunner(IPseudoRawInputEvent event, Client serverClient, long delay) {
		this.event = event;
		this.serverClient = serverClient;
		this.delay= delay;
	}

	/**
	 *	process an event by sending it to normal event processing
	 */
	@Override
	public void run() {

		// A null event does nothing, not even the delay.
		if (event != null) {
			doDelay(delay);
			RawRequest rawRequest = event.createRealRawRequest();
			Request realRequest = rawRequest.createRealRequest(serverClient);
			try {
				realRequest.runRequest();
			} catch (ErrorException e) {
				// The checked error is wrapped so it can leave run, which cannot throw checked
				// exceptions.
				throw new RuntimeException(e);
			}
		}
	}

	private void doDelay(long waitFor) {
        // Zero or negative delays run at once.
        if (waitFor > 0) {
            try {
                Thread.sleep(waitFor);
            }
            catch (InterruptedException e) {
            }
        }
    }
}

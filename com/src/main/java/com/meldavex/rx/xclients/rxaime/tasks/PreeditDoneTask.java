package com.meldavex.rx.xclients.rxaime.tasks;

import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditDone;

/**
 * The task to sending a preedit done back to the client.
 **/
public class PreeditDoneTask extends XICTask {

	/**
	 * Constructor.
	 *
	 * @param xicInstance
	 * 	The XIC instance
	 */
	public PreeditDoneTask(XICInstance xicInstance) {
		super(xicInstance);
	}

	/**
	 * Never synchronous, so the next task waits for another notification from the client.
	 */
	@Override
	public boolean isSynchronous() {
		return false;
	}

	@Override
	public void run() {
		// The reply carries only the input method ID and this context's ID.
		RawXimPreeditDone message =
				new RawXimPreeditDone(xicInstance.ximInstance.getInputMethodID(), xicInstance.inputContextID);
		xicInstance.client.sendReply(message);
	}

	@Override
	public String toString() {
		return "PreeditDoneTask: " + xicInstance;
	}
}

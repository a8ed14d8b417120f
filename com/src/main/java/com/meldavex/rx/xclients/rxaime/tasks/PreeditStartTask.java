package com.meldavex.rx.xclients.rxaime.tasks;

import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditStart;

/**
 * The task to sending a preedit start back to the client.
 **/
public class PreeditStartTask extends XICTask {

	/**
	 * Constructor.
	 *
	 * @param xicInstance
	 * 		The XIC instance
	 */
	public PreeditStartTask(XICInstance xicInstance) {
		super(xicInstance);
	}

	/**
	 * Always synchronous, so the next task runs right away without waiting on the client.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public void run() {
		// The reply carries only the input method ID and this context's ID.
		RawXimPreeditStart message = new RawXimPreeditStart(xicInstance.ximInstance.getInputMethodID(),
				xicInstance.inputContextID);
		xicInstance.client.sendReply(message);
	}

	@Override
	public String toString() {
		return "PreeditStartTask: " + xicInstance;
	}
}

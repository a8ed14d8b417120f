package com.meldavex.rx.xclients.rxaime.tasks;

import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimSyncReply;

/**
 * The task to sending an acknowledgement to a sync message back to the client.
 **/
public class SyncTask extends XICTask {

	/**
	 * Constructor.
	 *
	 * @param xicInstance
	 * 	The XIC instance
	 */
	public SyncTask(XICInstance xicInstance) {
		super(xicInstance);
	}

	/**
	 * Not synchronous: after this acknowledgement, the next task waits for a further notification
	 * from the client.
	 */
	@Override
	public boolean isSynchronous() {
		return false;
	}

	@Override
	public void run() {
		// The reply carries only the input method ID and this context's ID.
		RawXimSyncReply message = new RawXimSyncReply(xicInstance.ximInstance.getInputMethodID(),
				xicInstance.inputContextID);
		xicInstance.client.sendReply(message);
	}

	@Override
	public String toString() {
		return "PreeditSynTask: " + xicInstance;
	}
}

package com.meldavex.rx.xclients.rxaime.tasks;

import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimCommitReply;

/**
 * The task to sending a commit string back to the client.
 **/
public class CommitStringTask extends XICTask {

	/**
	 * The flag indicating the next operation can be executed right away without receiving another notification from
	 * the client first, false otherwise
	 */
	private final boolean synchronous;

	/** The string to commit */
	private final String commitString;

	/**
	 * Constructor.
	 *
	 * @param xicInstance
	 * 	The XIC instance
	 * @param commitString
	 * 	The string to commit
	 * @param synchronous
	 * 	The flag indicating the next operation can be executed right away without receiving another notification from
	 * 	the client first, false otherwise
	 */
	public CommitStringTask(XICInstance xicInstance, String commitString, boolean synchronous) {
		super(xicInstance);

		this.commitString = commitString;
		this.synchronous = synchronous;
	}

	/**
	 * The same constructor flag drives both task scheduling and bit 1 of the reply, so the two
	 * always agree.
	 */
	@Override
	public boolean isSynchronous() {
		return synchronous;
	}

	@Override
	public void run() {
		// The client's converter turns the string into the bytes carried by the commit reply.
		byte[] commitBytes = xicInstance.ximInstance.getConverter().convertToByteArray(commitString);

		// 2 = commit string, 1 = synchronous commit
		int flags = 2;
		// Bit 2 always marks a commit string and bit 1 is added only for synchronous tasks: 3 when
		// synchronous, otherwise 2.
		if (synchronous) {
			flags |= 1;
		}

		RawXimCommitReply rawXimCommitReply = new RawXimCommitReply(xicInstance.ximInstance.getInputMethodID(),
				xicInstance.inputContextID, flags, 0, commitBytes);
		xicInstance.client.sendReply(rawXimCommitReply);
	}

	@Override
	public String toString() {
		return "CommitStringTask: " + xicInstance + ", synchronous=" + synchronous + ", commitString=" +
			commitString;
	}
}

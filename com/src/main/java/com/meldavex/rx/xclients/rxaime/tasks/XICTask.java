package com.meldavex.rx.xclients.rxaime.tasks;

import com.meldavex.rx.xclients.rxaime.XICInstance;

/**
 * The XIC task to be executed to interact with the X server.
 **/
public abstract class XICTask implements Runnable {

	/** The XIC instance related to this task */
	protected final XICInstance xicInstance;

	/**
	 * Constructor.
	 *
	 * @param xicInstance
	 * 	The XIC instance
	 */
	protected XICTask(XICInstance xicInstance) {
		// Every subclass replies through this instance's client, using its input method ID and
		// input context ID.
		this.xicInstance = xicInstance;
	}

	/**
	 * @return true if the task is synchronous and the next task can be executed right away, or false if next task
	 * requires the client to send another notification first
	 */
	public abstract boolean isSynchronous();
}

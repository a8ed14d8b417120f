package com.meldavex.rx.xclients.rxaime.tasks;

import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimCaretDirection;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimCaretStyle;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditCaret;

/**
 * The task to sending a preedit caret command back to the client.
 **/
public class PreeditCaretTask extends XICTask {

	/** The caret position */
	private final int position;

	/** The caret direction */
	private final XimCaretDirection direction;

	/** The caret style */
	private final XimCaretStyle style;

	/**
	 * Constructor.
	 *
	 * @param xicInstance
	 * 	The XIC instance
	 * @param position
	 * 	The caret position
	 * @param direction
	 * 	The caret direction
	 * @param style
	 * 	The caret style
	 */
	public PreeditCaretTask(XICInstance xicInstance, int position, XimCaretDirection direction, XimCaretStyle style) {
		super(xicInstance);

		this.position = position;
		this.direction = direction;
		this.style = style;
	}

	/**
	 * Always synchronous: the next task may run without waiting for another notification from the
	 * client.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public void run() {
		// Direction and style are sent as enum ordinals, so reordering their constants changes the
		// values on the wire; a null direction or style throws NullPointerException here.
		RawXimPreeditCaret message = new RawXimPreeditCaret(xicInstance.ximInstance.getInputMethodID(),
				xicInstance.inputContextID, position, direction.ordinal(), style.ordinal());
		xicInstance.client.sendReply(message);
	}

	@Override
	public String toString() {
		return "PreeditCaretTask: " + xicInstance + ", position=" + position + ", direction=" + direction + ", " +
			"style=" + style;
	}
}

package com.meldavex.rx.xclients.rxaime.tasks;

import com.meldavex.rx.xclients.rxaime.XICInstance;
import com.meldavex.rx.xclients.rxaime.protocol.raw.RawXimPreeditDraw;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * The task to sending a preedit draw command back to the client.
 **/
public class PreeditDrawTask extends XICTask {

	/** Zero-length array, for speed */
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0]; // Avoid creating empty array

	/** The caret */
	private final int caret;

	/** The change first */
	private final int chgFirst;

	/** The change length */
	private final int chgLength;
	/**
	 * The draw status. It is a mask of the following values: 1 (no commit string), 2 (no feedback).
	 */
	private final int status;

	/** The commit string */
	private final String commitString;

	/** The format array */
	@Nullable
    private final int[] feedback;

	/**
	 * Constructor.
	 *
	 * @param xicInstance
	 * 	The XIC instance
	 * @param commitString
	 * 	The commit string
	 * @param feedback
	 * 	The format array
	 * @param caret
	 * 	The caret
	 * @param chgFirst
	 * 	The changed first
	 * @param chgLength
	 * 	The changed length
	 */
	public PreeditDrawTask(XICInstance xicInstance, String commitString, int[] feedback, int caret, int chgFirst
			, int chgLength) {
		super(xicInstance);

		this.commitString = commitString;
		this.feedback = feedback;
		this.caret = caret;
		this.chgFirst = chgFirst;
		this.chgLength = chgLength;

		// Bit 1 is set for a null commit string, and bit 2 for null or empty feedback. For
		// example, a null string with an empty feedback array gives 3.
		this.status = ((commitString == null) ? 1 : 0) |
				(((feedback == null) || (feedback.length == 0)) ? 2 :
						0);
	}

	/**
	 * Never synchronous; the next task waits for another client notification.
	 */
	@Override
	public boolean isSynchronous() {
		return false;
	}

	@Override
	public void run() {
		// A null string is sent as zero bytes through the shared empty array, while status bit 1
		// still marks it as absent.
		byte[] commitBytes = (commitString == null) ? EMPTY_BYTE_ARRAY :
				xicInstance.ximInstance.getConverter().convertToByteArray(commitString);

		RawXimPreeditDraw message = new RawXimPreeditDraw(xicInstance.ximInstance.getInputMethodID(),
				xicInstance.inputContextID, caret, chgFirst, chgLength, status, commitBytes.length, commitBytes,
					feedback == null ? 0 : feedback.length << 2, feedback);
		xicInstance.client.sendReply(message);
	}

	@Override
	public String toString() {
		return "PreeditDrawTask: " + xicInstance + ", caret=" + caret + ", chgFirst=" + chgFirst + ", chgLength" +
			"=" + chgLength + ", status=" + status + ", commit=" + commitString + ", feedback length=" +
			((feedback == null) ? "null" : feedback.length << 2) + ", feedback=" +
			((feedback == null) ? "" : Arrays.toString(feedback));
	}
}

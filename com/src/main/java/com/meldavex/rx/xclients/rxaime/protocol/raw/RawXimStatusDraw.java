/*
 * Holds a decoded XIM_STATUS_DRAW message, which has two shapes chosen by the type word. The text
 * shape has status flags, a string and a feedback array; the bitmap shape has a pixmap ID. read
 * branches on the type and sets the other shape's fields to 0 or null. debug branches the same
 * way, so it never touches the null arrays of a bitmap message.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimFeedback;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.Nullable;

public class RawXimStatusDraw implements IRawXimProtocol {

	/**
	 * These are the type values; read treats any type other than XIMTextType as the bitmap form.
	 */
	public static final int XIMTextType = 0x00000000;

	public static final int XIMBitmapType = 0x00000001;

	private final int inputMethodID;

	private final int inputContextID;
	
	private final int type;
	
	/**
	 * As debug decodes it, bit 0 set means there is no string and bit 1 set means there is no
	 * feedback.
	 */
	private final int status;

	private final int preeditStringLength;

	private final byte[] preeditString;

	/**
	 * This is the byte length as received, not the number of entries in listOfXimFeedback, which
	 * is this value divided by 4.
	 */
	private final int feedbackArrayLength;

	private final int[] listOfXimFeedback;

	private final int pixmapID;

	public RawXimStatusDraw(int inputMethodID, int inputContextID, int type, int status, int preeditStringLength, byte[] preeditString,
			int feedbackArrayLength, int[] listOfXimFeedback, int pixmapID) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.type = type;
		this.status = status;
		this.preeditStringLength = preeditStringLength;
		this.preeditString = preeditString;
		this.feedbackArrayLength = feedbackArrayLength;
		this.listOfXimFeedback = listOfXimFeedback;
		this.pixmapID = pixmapID;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_STATUS_DRAW;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
		builder.description("type", this.type == 0x00000000 ? "Text" : "Bitmap");
		if (this.type == XIMTextType) {
			builder.tboolean("no string", (status & 0x1) != 0);
			builder.tboolean("no feedback", (status & 0x2) != 0);
			builder.decimal("preedit-string-length", preeditStringLength);
			builder.array("preedit-string", preeditString);
			builder.decimal("feedback-array-length", feedbackArrayLength);
			// The loop runs over the array rather than feedbackArrayLength, because that field is
			// in bytes. For example, 12 bytes give 3 entries, each shown as a set of XimFeedback
			// flags.
			for(int i=0; i < listOfXimFeedback.length; i++) {
				builder.enumSet("feedback["+i+"]", listOfXimFeedback[i], XimFeedback.class);
			}
		} else {
			builder.hexInt("pixmapID", pixmapID);
		}
	}

	@Nullable
	public static RawXimStatusDraw read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		int type = buffer.getCARD32asInt();
		if (type == XIMTextType) {
			int status = buffer.getCARD32asInt();
			int preeditStringLength = buffer.getCARD16();
			byte[] preeditString = new byte[preeditStringLength];
			buffer.get(preeditString);
			// The pad covers the 2-byte length field plus the string, so the next field is 4-byte
			// aligned. For example, a 5-byte string makes 7 bytes, which rounds up to 8.
			buffer.skipPad(preeditStringLength+2, 4); //read string & then 2 zero byte pad
			int feedbackArrayLength = buffer.getCARD16();
			buffer.skipPAD8(2);
			// Each feedback entry is 4 bytes, so shifting the byte length right by 2 gives the
			// count; 12 bytes yield 3 entries.
			int[] feedbackArray = new int[feedbackArrayLength >> 2];
			buffer.get(feedbackArray);
			return new RawXimStatusDraw(inputMethodID, inputContextID, type, status, preeditStringLength, preeditString, feedbackArrayLength, feedbackArray, 0);
		} else {
			int pixmapID = buffer.getCARD32asInt();
			// In the bitmap form only the pixmap ID is on the wire, so the text fields are set to
			// 0 and null.
			return new RawXimStatusDraw(inputMethodID, inputContextID, type, 0, 0, null, 0, null, pixmapID);
		}
	}
}

/*
 * Holds a decoded XIM_STR_CONVERSION_REPLY message: two IDs, a 32-bit feedback value and a
 * conversion text structure. read takes the fixed 8 bytes itself and hands the rest of the body to
 * XIMSTRCONVTEXT.read. debug prints the fixed fields and then delegates to that structure.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XIMSTRCONVTEXT;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimStrConversionReply implements IRawXimProtocol {

	private final int inputMethodID;

	private final int inputContextID;
	
	/**
	 * debug prints this value in decimal without splitting it into flags.
	 */
	private final int feedback;
	
	private final XIMSTRCONVTEXT conversionText;
	
	public RawXimStrConversionReply(int inputMethodID, int inputContextID, int feedback, XIMSTRCONVTEXT conversionText) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.feedback = feedback;
		this.conversionText = conversionText;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_STR_CONVERSION_REPLY;
	}

	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
		builder.decimal("feedback", this.feedback);
		this.conversionText.debug(builder);
	}
	
	public static RawXimStrConversionReply read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		int conversionFeedback = buffer.getCARD32asInt();
		// This must come last, because the text structure follows the fixed 8-byte prefix and is
		// parsed from the current buffer position.
		XIMSTRCONVTEXT sct = XIMSTRCONVTEXT.read(buffer);
		return new RawXimStrConversionReply(inputMethodID, inputContextID, conversionFeedback, sct);
	}
}

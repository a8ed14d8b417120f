/*
 * Holds a decoded XIM_STR_CONVERSION message: the text position to convert, how the caret moves, a
 * factor, the operation and a conversion-type multiplier. read parses a fixed-layout body into the
 * seven fields. debug turns the caret direction and operation codes into readable names and prints
 * the other fields as numbers.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimStrConversionRequest implements IRawXimProtocol {

	private final int inputMethodID;

	private final int inputContextID;
	
	private final int stringConversionPosition;
	
	private final int caretDirection;
	
	private final int factor;
	
	private final int stringConversionOperation;
	
	/**
	 * This is read as a signed INT16, unlike the unsigned CARD16 fields around it, so the bytes
	 * 0xFFFF become -1 here rather than 65535.
	 */
	private final int byteLengthToMultiplyStringConversionType;
	
	public RawXimStrConversionRequest(int inputMethodID, int inputContextID, int stringConversionPosition, int caretDirection, int factor, int stringConversionOperation, int byteLengthToMultiplyStringConversionType) {
		this.inputMethodID = inputMethodID;
		this.inputContextID = inputContextID;
		this.stringConversionPosition = stringConversionPosition;
		this.caretDirection = caretDirection;
		this.factor = factor;
		this.stringConversionOperation = stringConversionOperation;
		this.byteLengthToMultiplyStringConversionType = byteLengthToMultiplyStringConversionType;
	}

	@Override
	public XimOpCode getOpCode() {
		return XimOpCode.XIM_STR_CONVERSION;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void debug(ProtocolDebugBuilder builder) {
		builder.decimal("input-method-ID", this.inputMethodID);
		builder.decimal("input-context-ID", this.inputContextID);
		builder.decimal("string conversion position", this.stringConversionPosition);
		// Codes 0 to 11 map to caret direction names. Any other value falls to default and is
		// printed as a raw number, so unknown codes still show up.
		switch(caretDirection) {
		case 0:  builder.description("caret direction", "forwardChar"); break;
		case 1:  builder.description("caret direction", "backwardChar"); break;
		case 2:  builder.description("caret direction", "forwardWord"); break;
		case 3:  builder.description("caret direction", "backwardWord"); break;
		case 4:  builder.description("caret direction", "caretUp"); break;
		case 5:  builder.description("caret direction", "caretDown"); break;
		case 6:  builder.description("caret direction", "nextLine"); break;
		case 7:  builder.description("caret direction", "previousLine"); break;
		case 8:  builder.description("caret direction", "lineStart"); break;
		case 9:  builder.description("caret direction", "lineEnd"); break;
		case 10:  builder.description("caret direction", "absolutePosition"); break;
		case 11:  builder.description("caret direction", "dontChange"); break;
		default: builder.decimal("caret direction", this.caretDirection);
		}
		builder.decimal("factor", this.factor);
		// Only the value 1 prints as substitution; every other value, including unexpected ones,
		// prints as retrieval.
		builder.description("string conversion operation", this.stringConversionOperation == 0x1 ? "substitution" : "retrieval");
		builder.decimal("conversion type multiplier", this.byteLengthToMultiplyStringConversionType);
	}

	public static RawXimStrConversionRequest read(XByteBuffer buffer) {
		int inputMethodID = buffer.getCARD16();
		int inputContextID = buffer.getCARD16();
		// The wire order is method ID, context ID, position as a CARD16, 2 pad bytes, caret
		// direction as a CARD32, then factor, operation and multiplier at 16 bits each. That is 18
		// bytes in all.
		int scpos = buffer.getCARD16();
		buffer.skipPAD8(2);
		int caretDirection = buffer.getCARD32asInt();
		int factor = buffer.getCARD16();
		int scOperation = buffer.getCARD16();
		int mult = buffer.getINT16();
		return new RawXimStrConversionRequest(inputMethodID, inputContextID, scpos, caretDirection, factor, scOperation, mult);
	}
}

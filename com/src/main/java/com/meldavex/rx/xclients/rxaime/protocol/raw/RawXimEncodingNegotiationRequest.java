/*
 * Decodes an XIM encoding-negotiation request into an immutable object. The static read parses the
 * wire fields into the input-method ID, a list of encoding names and a list of detailed encoding
 * info. The getters expose these values, and debug prints them through a ProtocolDebugBuilder.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofENCODINGINFO;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofSTR;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimEncodingNegotiationRequest implements IRawXimProtocol
{
	private final int inputMethodID;
	private final LISTofSTR encodings;
	private final LISTofENCODINGINFO encodingInfo;

	public RawXimEncodingNegotiationRequest(int inputMethodID, LISTofSTR encodings, LISTofENCODINGINFO encodingInfo)
	{
		this.inputMethodID = inputMethodID;
		this.encodings = encodings;
		this.encodingInfo = encodingInfo;
	}
	
	public int getInputMethodID() { return inputMethodID; }
	public LISTofSTR getEncodings() { return encodings; }
	public LISTofENCODINGINFO getEncodingInfo() { return encodingInfo; }
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_ENCODING_NEGOTIATION;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		builder.decimal("input-method-ID", inputMethodID);
		
		encodings.debug(builder, "encodings");
		
		encodingInfo.debug(builder);
	}
	
	/**
	 * Fields are read in wire order from the buffer's current position: the ID, the byte length of
	 * the name list, the names, their padding, the byte length of the detailed list, two unused
	 * bytes, and then the detailed list itself.
	 */
	public static RawXimEncodingNegotiationRequest read(XByteBuffer buf)
	{
		int inputMethodID = buf.getCARD16();
		int byteLenOfEncodings = buf.getCARD16();
		LISTofSTR libraryEncodings = LISTofSTR.read(buf, byteLenOfEncodings);
		
		// The padding comes from the byte length of the names, not from their count, so the next
		// length field is read from the right offset.
		buf.skipPAD8(XByteBuffer.pad(byteLenOfEncodings));
		
		int byteLenOfDetailedEncodings = buf.getCARD16();
		buf.skipPAD8(2);

		LISTofENCODINGINFO lei = LISTofENCODINGINFO.read(buf, byteLenOfDetailedEncodings);
		return new RawXimEncodingNegotiationRequest(inputMethodID, libraryEncodings, lei);
	}
}

/*
 * Holds a pseudo-request that asks the server to intern an atom name: a 16-bit name length, two
 * padding bytes, then the name bytes, whose count comes from nameLength. It supplies only its
 * request name and trace output.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * This pseudo-request tells the server to intern the passed in atom name and return the atom number.
 */
@Historical
public class RawCreateAtomRequest_4_0_188 extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@NotNull public static final String REQUEST_NAME = "PseudoAddAtom";

	/**
	 * Number of bytes in name.
	 */
	@CARD16 public final int nameLength;

	/**
	 * Static, so it takes no space in an instance; the annotation only declares two wire padding
	 * bytes after the CARD16 length.
	 */
	@PAD8(2) private static final int pad=0;


	/**
		Atom name.
	*/
	@STRING8(value="that.nameLength", compressOptions = "cache.commonCache, cache.internAtomTextCompressor")
	public final String name;

	/**
	 * nameLength is not checked against name; the STRING8 field reads exactly "that.nameLength"
	 * bytes, so the caller must keep the two consistent.
	 */
	public RawCreateAtomRequest_4_0_188(int nameLength, String name)
	{
		// Client index and sequence number are both fixed at 0 here.
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOCreateAtom, 0);
		this.nameLength = nameLength;
		this.name = name;
	}

	@NotNull
	@Override
	protected String getRequestName()
	{
		return REQUEST_NAME;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("length of name", nameLength);
		protocolDebugBuilder.description("name", name);
	}
}

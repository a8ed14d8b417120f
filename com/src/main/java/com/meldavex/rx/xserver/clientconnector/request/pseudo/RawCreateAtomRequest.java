package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.CreateAtomRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * This pseudo-request tells the server to intern the passed in atom name and return the atom number.
 */
public class RawCreateAtomRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	/**
	 * Name returned by getRequestName for protocol traces.
	 */
	@NotNull public static final String REQUEST_NAME = "PseudoAddAtom";

	/**
	 * Key to identify this request to the code that handles it.
	 */
	public final RawATOM key;

	/**
	 * Number of bytes in name.
	 */
	@CARD16 public final int nameLength;

	/**
	 * Two bytes of padding. With the CARD16 nameLength they fill 4 bytes ahead of name, whose byte
	 * count is read from nameLength.
	 */
	@PAD8(2) private static final int pad=0;


	/**
		Atom name.
	*/
	@STRING8(value="that.nameLength", compressOptions = "cache.commonCache, cache.internAtomTextCompressor")
	public final String name;

	/**
	 * nameLength must equal the number of bytes in name, because the STRING8 field takes its
	 * length from it. For "WM_NAME" that is 7.
	 */
	public RawCreateAtomRequest(RawATOM key, int nameLength, String name)
	{
		// Client index and sequence number are both 0 for this request.
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOCreateAtom, 0);
		this.key = key;
		this.nameLength = nameLength;
		this.name = name;
	}

	/**
	 * Creates the request.
	 * @param client the client generating the request.
	 * @return a request. Typically the one bound with this raw request, except for pseudo requests
	 * which have nothing in common with their raw representation.
	 */
	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return new CreateAtomRequest(client, this);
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
		protocolDebugBuilder.decimal("atom number", key.value);
		protocolDebugBuilder.decimal("length of name", nameLength);
		protocolDebugBuilder.description("name", name);
	}
}

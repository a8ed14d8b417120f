/*
 * Pseudo request that registers a font at a given index, together with where it came from. The
 * index, origin and optional Font object are stored at construction. Origin and font are
 * serialized compressed, and createRealRequest passes this object to the dix AddFontRequest. The
 * header is fixed at client 0 and sequence 0.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.SERIALIZE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.AddFontRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawAddFontRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	/**
	 * Written as a 32-bit integer, per the INT32 annotation.
	 */
	@INT32
	public final int fontIndex;
	@SERIALIZE(compress = true)
	public final FontOrigin origin;
	@SERIALIZE(compress = true)
	public final Font font;

	public RawAddFontRequest(int fontIndex, FontOrigin fontOrigin, @Nullable Font font)
	{
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOAddFont, 0L);
		this.fontIndex = fontIndex;
		this.origin = fontOrigin;
		this.font = font;
	}

	@NotNull
	@Override
	public Request createRealRequest(Client client)
	{
		return new AddFontRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("font-index", fontIndex);
		// Calls getFileName with no null check, so origin must be non-null whenever this request
		// is traced.
		protocolDebugBuilder.description("origin", origin.getFileName());
		// A null font is traced as the literal text "null" instead of failing, which matches the
		// constructor allowing null.
		protocolDebugBuilder.description("font", font == null ? "null" : font.toString());
	}
}

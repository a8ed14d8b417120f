/*
 * Resolves the minor field of the pseudo requests to the static factory of the matching envelope
 * class in the pseudo package. The byte is masked to an unsigned value and switched on across
 * codes 0x00 to 0x38. Codes 0x02, 0x04 and 0x0B have no case, and they return null, as does every
 * value above 0x38. Several lifecycle requests come in adjacent singular and plural pairs, for
 * example ResetServer at 0x18 and ResetServers at 0x19.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.pseudo.AcknowledgeXDMCPErrorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddAuthorizationRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddFontResourceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddHostRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddXDMHostRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.BadOpcodeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.BandwidthTestRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ButtonPressRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ButtonReleaseRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientConnectorResetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientConnectorStartedRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientConnectorStoppedRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientConnectorsResetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientConnectorsStartedRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientConnectorsStoppedRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientGoneRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ClientIndexRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CopyServerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CreateAtomRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CreateClientRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CursorTimerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.FlushClientOutputRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.GetXSelectionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.InvalidRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.KeyPressRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.KeyReleaseRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.LatencyTestRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.MotionNotifyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.PaintRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.QueryPlaceHolderRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.RemoveFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.RemoveFontResourceRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ResetServerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ResetServersRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ResourceIDRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SelectXDMHostRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SequenceNumRolloverRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetCompressionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetDefaultFontRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetHeadStateRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetIdleTimeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetInputServerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetLatchingKeysRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetTimeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetXClipboardDataRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ShutdownRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.StartServerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.StartServersRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.StopServerRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.StopServersRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.TracingRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.UpdateImageRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.XDMCPErrorRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class PseudoRequestsRequestVector implements IRequestVector {
	/**
	 * Shared instance. The class has no fields besides this one, so the same object can serve
	 * every lookup.
	 */
	public static final PseudoRequestsRequestVector instance = new PseudoRequestsRequestVector();
	@Override
	public IRequestFactory getFactory(OpCode numericOpcode, byte genericField) {
		// Masking turns the signed byte into 0-255 so the hex case labels compare as written; byte
		// 0x80 becomes 128, not -128, and reaches default.
		final int field = genericField & 0xFF;
		// Each case label is the code that selects its factory, so renumbering or reusing a label
		// changes which envelope an incoming code builds.
		switch (field) {
			// Font requests occupy 0x00 and 0x01, and their removal counterparts sit at 0x14 and
			// 0x15.
			case 0x00:
				return AddFontRequestEnvelope.factory;
			case 0x01:
				return AddFontResourceRequestEnvelope.factory;
			// 0x02 has no case, so a field of 2 skips to default and returns null. BadOpcode at
			// 0x03 is a mapped code and returns a real factory.
			case 0x03:
				return BadOpcodeRequestEnvelope.factory;
			// 0x04 is likewise unassigned, between BadOpcode at 0x03 and ClientGone at 0x05.
			case 0x05:
				return ClientGoneRequestEnvelope.factory;
			case 0x06:
				return ClientIndexRequestEnvelope.factory;
			case 0x07:
				return CopyServerRequestEnvelope.factory;
			case 0x08:
				return CreateAtomRequestEnvelope.factory;
			case 0x09:
				return CreateClientRequestEnvelope.factory;
			case 0x0A:
				return FlushClientOutputRequestEnvelope.factory;
			// 0x0B has no case. After FlushClientOutput at 0x0A, the next mapped code is
			// QueryPlaceHolder at 0x0C.
			case 0x0C:
				return QueryPlaceHolderRequestEnvelope.factory;
			case 0x0D:
				return SetInputServerRequestEnvelope.factory;
			case 0x0E:
				return SetTimeRequestEnvelope.factory;
			// 0x0F through 0x13 map the button, key and motion input envelopes, one code each.
			case 0x0F:
				return ButtonPressRequestEnvelope.factory;
			case 0x10:
				return ButtonReleaseRequestEnvelope.factory;
			case 0x11:
				return KeyPressRequestEnvelope.factory;
			case 0x12:
				return KeyReleaseRequestEnvelope.factory;
			case 0x13:
				return MotionNotifyRequestEnvelope.factory;
			case 0x14:
				return RemoveFontRequestEnvelope.factory;
			case 0x15:
				return RemoveFontResourceRequestEnvelope.factory;
			// 0x16 to 0x25 contain six singular/plural pairs, with the singular form on the even
			// code: connector reset, server reset, connector started, server start, connector
			// stopped and server stop. The codes 0x1A to 0x1D between them are single requests.
			case 0x16:
                return ClientConnectorResetRequestEnvelope.factory;
			case 0x17:
                return ClientConnectorsResetRequestEnvelope.factory;
			case 0x18:
				return ResetServerRequestEnvelope.factory;
			case 0x19:
				return ResetServersRequestEnvelope.factory;
			// Worked trace: genericField 0x1A masks to 26, matches this case and returns the
			// SequenceNumRollover factory.
			case 0x1A:
				return SequenceNumRolloverRequestEnvelope.factory;
			case 0x1B:
				return SetDefaultFontRequestEnvelope.factory;
			case 0x1C:
				return SetHeadStateRequestEnvelope.factory;
			case 0x1D:
				return SetLatchingKeysRequestEnvelope.factory;
			case 0x1E:
                return ClientConnectorStartedRequestEnvelope.factory;
			case 0x1F:
                return ClientConnectorsStartedRequestEnvelope.factory;
			case 0x20:
				return StartServerRequestEnvelope.factory;
			case 0x21:
				return StartServersRequestEnvelope.factory;
			case 0x22:
                return ClientConnectorStoppedRequestEnvelope.factory;
			case 0x23:
                return ClientConnectorsStoppedRequestEnvelope.factory;
			case 0x24:
				return StopServerRequestEnvelope.factory;
			case 0x25:
				return StopServersRequestEnvelope.factory;
			// 0x26 to 0x29 are the four XDMCP-related envelopes, followed by AddAuthorization at
			// 0x2A.
			case 0x26:
				return AcknowledgeXDMCPErrorRequestEnvelope.factory;
			case 0x27:
				return AddXDMHostRequestEnvelope.factory;
			case 0x28:
				return SelectXDMHostRequestEnvelope.factory;
			case 0x29:
				return XDMCPErrorRequestEnvelope.factory;
			case 0x2A:
				return AddAuthorizationRequestEnvelope.factory;
			case 0x2B:
				return PaintRequestEnvelope.factory;
			case 0x2C:
				return SetXClipboardDataRequestEnvelope.factory;
			case 0x2D:
				return GetXSelectionRequestEnvelope.factory;
			case 0x2E:
				return TracingRequestEnvelope.factory;
			case 0x2F:
				return ShutdownRequestEnvelope.factory;
			// Invalid at 0x30 is itself a mapped code, so it returns a factory rather than null,
			// unlike the unassigned gaps.
			case 0x30:
				return InvalidRequestEnvelope.factory;
			case 0x31:
				return CursorTimerRequestEnvelope.factory;
			case 0x32:
				return AddHostRequestEnvelope.factory;
			// LatencyTest at 0x33 and BandwidthTest at 0x34 sit next to each other, ahead of
			// SetCompression at 0x35.
			case 0x33:
				return LatencyTestRequestEnvelope.factory;
			case 0x34:
				return BandwidthTestRequestEnvelope.factory;
			case 0x35:
				return SetCompressionRequestEnvelope.factory;
			case 0x36:
				return UpdateImageRequestEnvelope.factory;
			case 0x37:
				return ResourceIDRequestEnvelope.factory;
			// 0x38 is the highest mapped code, so every field from 0x39 to 0xFF reaches default.
			case 0x38:
				return SetIdleTimeRequestEnvelope.factory;
			// Null signals an unknown pseudo code. Because getFactory is declared @Nullable in
			// IRequestVector, callers must test the result before using it.
			default:
				return null;
		}
	}
}

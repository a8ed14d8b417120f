/*
 * Resolves the minor field of RandR requests to the static factory of the matching envelope class
 * in the randr package. The byte is masked to an unsigned value and switched on. 22 codes between
 * 0x00 and 0x2A have a case; any code without one, including the gaps in that range, returns null,
 * so the caller sees no factory.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.randr.RRChangeOutputPropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetCrtcGammaRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetCrtcGammaSizeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetCrtcInfoRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetCrtcTransformRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetMonitorsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetOutputInfoRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetOutputPrimaryRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetOutputPropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetPanningRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetScreenInfoRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetScreenResourcesCurrentRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetScreenResourcesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRGetScreenSizeRangeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRListOutputPropertiesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRQueryOutputPropertyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRQueryVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRSelectInputRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRSetCrtcConfigRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRSetOutputPrimaryRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRSetScreenConfigRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.randr.RRSetScreenSizeRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RandRRequestVector implements IRequestVector {
	/**
	 * Shared singleton; with no other fields the object is stateless.
	 */
	public static final RandRRequestVector instance = new RandRRequestVector();
	@Override
	public IRequestFactory getFactory(OpCode numericOpcode, byte genericField) {
		// Unsigned masking keeps the compared value in 0-255; byte 0xAA becomes 170, not -86, and
		// reaches default.
		int field = genericField & 0xFF;
		switch (field) {
			case 0x00: // QueryVersion
				return RRQueryVersionRequestEnvelope.factory;
			// 0x01 and 0x03 are unmapped, so a field of 1 or 3 falls through to default and
			// returns null.
			case 0x02: // SetScreenConfig
				return RRSetScreenConfigRequestEnvelope.factory;
			case 0x04: // SelectInput
				return RRSelectInputRequestEnvelope.factory;
			case 0x05: // GetScreenInfo
				return RRGetScreenInfoRequestEnvelope.factory;
			case 0x06: // Get screen size range
				return RRGetScreenSizeRangeRequestEnvelope.factory;
			case 0x07: // SetScreenSize
				return RRSetScreenSizeRequestEnvelope.factory;
			case 0x08: // GetScreenResources
				return RRGetScreenResourcesRequestEnvelope.factory;
			case 0x09: // GetOutputInfo
				return RRGetOutputInfoRequestEnvelope.factory;
			case 0x0A: // List output properties
				return RRListOutputPropertiesRequestEnvelope.factory;
			case 0x0B: // QueryOutputProperty
				return RRQueryOutputPropertyRequestEnvelope.factory;
			// 0x0C and 0x0E have no case. Of 0x0B to 0x0F, only the Query, Change and Get output
			// property codes resolve.
			case 0x0D: // ChangeOutputProperty
				return RRChangeOutputPropertyRequestEnvelope.factory;
			case 0x0F: // GetOutputProperty
				return RRGetOutputPropertyRequestEnvelope.factory;
			// 0x10 to 0x13 are unmapped; the next factory after 0x0F is GetCrtcInfo at 0x14.
			case 0x14: // GetCrtcInfo
				return RRGetCrtcInfoRequestEnvelope.factory;
            // 0x14 to 0x17 run without gaps, covering Crtc info, config, gamma size and gamma.
            case 0x15: //SetCrtcConfig
                return RRSetCrtcConfigRequestEnvelope.factory;
            case 0x16: // GetCrtcGammaSize
                return RRGetCrtcGammaSizeRequestEnvelope.factory;
            case 0x17: // GetCrtcGamma
                return RRGetCrtcGammaRequestEnvelope.factory;
            // 0x18 is skipped, so a field of 0x18 reaches default.
            case 0x19: //GetScreenResourcesCurrent
               return RRGetScreenResourcesCurrentRequestEnvelope.factory;
            // 0x1A is unmapped as well, between GetScreenResourcesCurrent and GetCrtcTransform.
            case 0x1B: //GetCrtcTransform
			   return RRGetCrtcTransformRequestEnvelope.factory;
            case 0x1C: // GetPanning
                return RRGetPanningRequestEnvelope.factory;
            // 0x1D has no case; the primary output setter and getter take 0x1E and 0x1F.
            case 0x1E: // RRSetOutputPrimary
                return RRSetOutputPrimaryRequestEnvelope.factory;
            case 0x1F: // RRGetOutputPrimary
                return RRGetOutputPrimaryRequestEnvelope.factory;
            // GetMonitors is the only code above 0x1F. Field 0x2A masks to 42 and returns its
            // factory, while 0x20 to 0x29 and 0x2B (43) upward reach default.
            case 0x2A: // GetMonitors
                return RRGetMonitorsRequestEnvelope.factory;
			// Null reports an unmapped code. IRequestVector marks getFactory @Nullable, so the
			// caller must check the result before use.
			default:
				return null;
		}
	}
}

/*
 * Maps the one-byte request number of a render request to the static factory of the envelope class
 * that handles it. getFactory, the only method, consults only the request byte and never reads the
 * opcode argument. The numbering has holes: 0–2, 4–8, 10–13, 17–20 and 22–36 are mapped, while 3,
 * 9, 14–16, 21 and anything above 36 fall through to null exactly like an unrecognised number. The
 * class keeps no state, so the single static instance is shared by all callers.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.render.RenderAddGlyphsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderAddTrapsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderChangePictureRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCompositeGlyphs16RequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCompositeGlyphs32RequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCompositeGlyphs8RequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCompositeRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCreateAnimCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCreateConicalGradientRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCreateCursorRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCreateGlyphSetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCreateLinearGradientRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCreatePictureRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCreateRadialGradientRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderCreateSolidFillRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderFillRectanglesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderFreeGlyphSetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderFreeGlyphsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderFreePictureRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderQueryFiltersRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderQueryPictFormatsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderQueryPictIndexValuesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderQueryVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderReferenceGlyphSetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderSetPictureClipRectanglesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderSetPictureFilterRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderSetPictureTransformRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderTrapezoidsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderTriFanRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderTriStripRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.render.RenderTrianglesRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderRequestVector implements IRequestVector {

    /**
     * A single shared instance; no fields exist, so concurrent lookups through it see the same
     * fixed table.
     */
    public static final RenderRequestVector instance = new RenderRequestVector();

    /**
     * Returns the factory for the request number, or null when the number has no case; the opcode
     * parameter is part of the interface signature and plays no part in the choice here.
     */
    public IRequestFactory getFactory(OpCode opcode, byte request) {
        // The byte is widened with & 0xff so values 128–255 stay positive; without the mask a byte
        // such as (byte) 200 would switch on -56, match nothing and return null.
        switch (request & 0xff) {
            case 0:
                return RenderQueryVersionRequestEnvelope.factory;
            case 1:
                return RenderQueryPictFormatsRequestEnvelope.factory;
            case 2:
                return RenderQueryPictIndexValuesRequestEnvelope.factory;

            // There is no case 3, so request number 3 reaches the default and returns null, the
            // same as an unknown number.
            case 4:
                return RenderCreatePictureRequestEnvelope.factory;
            case 5:
                return RenderChangePictureRequestEnvelope.factory;
            case 6:
                return RenderSetPictureClipRectanglesRequestEnvelope.factory;
            case 7:
                return RenderFreePictureRequestEnvelope.factory;
            case 8:
                return RenderCompositeRequestEnvelope.factory;


            // Number 9 is skipped, so it returns null; the triangle and trapezoid family continues
            // contiguously from 10 to 13.
            case 10:
                return RenderTrapezoidsRequestEnvelope.factory;
            case 11:
                return RenderTrianglesRequestEnvelope.factory;
            case 12:
                return RenderTriStripRequestEnvelope.factory;
            case 13:
                return RenderTriFanRequestEnvelope.factory;

            // Numbers 14, 15 and 16 have no case and return null; glyph-set handling starts at 17.
            case 17:
                return RenderCreateGlyphSetRequestEnvelope.factory;
            case 18:
                return RenderReferenceGlyphSetRequestEnvelope.factory;
            case 19:
                return RenderFreeGlyphSetRequestEnvelope.factory;
            case 20:
                return RenderAddGlyphsRequestEnvelope.factory;

            // Number 21 is unmapped and returns null; glyph freeing resumes the sequence at 22.
            case 22:
                return RenderFreeGlyphsRequestEnvelope.factory;
            case 23:
                // Three neighbouring numbers pick the glyph-composite variant by element width: 23
                // gives the 8-bit factory, 24 the 16-bit one and 25 the 32-bit one.
                return RenderCompositeGlyphs8RequestEnvelope.factory;
            case 24:
                return RenderCompositeGlyphs16RequestEnvelope.factory;
            case 25:
                return RenderCompositeGlyphs32RequestEnvelope.factory;

            case 26:
                // From 26 to 36 every number is mapped without gaps, so 36 is the highest request
                // number that returns a factory.
                return RenderFillRectanglesRequestEnvelope.factory;
            case 27:
                return RenderCreateCursorRequestEnvelope.factory;
            case 28:
                return RenderSetPictureTransformRequestEnvelope.factory;
            case 29:
                return RenderQueryFiltersRequestEnvelope.factory;
            case 30:
                return RenderSetPictureFilterRequestEnvelope.factory;
            case 31:
                return RenderCreateAnimCursorRequestEnvelope.factory;
            case 32:
                return RenderAddTrapsRequestEnvelope.factory;
            case 33:
                return RenderCreateSolidFillRequestEnvelope.factory;
            case 34:
                return RenderCreateLinearGradientRequestEnvelope.factory;
            case 35:
                return RenderCreateRadialGradientRequestEnvelope.factory;
            case 36:
                return RenderCreateConicalGradientRequestEnvelope.factory;
            default:
                // Any number without a case, for example 37 or 255, ends here and yields null
                // rather than an exception.
                return null;
        }
    }
}

/*
 * Translates a shape request's one-byte request number into the static factory of its envelope
 * class. Only the request byte matters; the opcode argument is never read. Numbers 0 through 8 map
 * contiguously, and every other number yields null.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeCombineRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeGetRectanglesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeInputSelectedRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeMaskRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeOffsetRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeQueryExtentsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeQueryVersionRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeRectanglesRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.shape.ShapeSelectInputRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeRequestVector implements IRequestVector {

    /**
     * Shared stateless instance; with no fields, one object can serve all lookups.
     */
    public static final ShapeRequestVector instance = new ShapeRequestVector();

    public IRequestFactory getFactory(OpCode opcode, byte request) {
        // The 0xff mask reads the byte as unsigned, so for example (byte) -128 is treated as 128
        // and returns null through the default case.
        switch (request & 0xff) {
            case 0:
                return ShapeQueryVersionRequestEnvelope.factory;
            case 1:
                return ShapeRectanglesRequestEnvelope.factory;
            case 2:
                return ShapeMaskRequestEnvelope.factory;
            case 3:
                return ShapeCombineRequestEnvelope.factory;
            case 4:
                return ShapeOffsetRequestEnvelope.factory;
            case 5:
                return ShapeQueryExtentsRequestEnvelope.factory;
            case 6:
                return ShapeSelectInputRequestEnvelope.factory;
            case 7:
                return ShapeInputSelectedRequestEnvelope.factory;
            case 8:
                return ShapeGetRectanglesRequestEnvelope.factory;
            default:
                // Returning null instead of throwing leaves it to the caller to detect and handle
                // an unsupported request number.
                return null;
        }
    }
}

/*
 * Maps the generic-event version query at minor 0 to its envelope factory, masks the minor byte to
 * 0 through 255, returns null for every other minor, and exposes one stateless shared instance.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.xge.GEQueryVersionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XGenericEventRequestVector implements IRequestVector {

    @Override
    public IRequestFactory getFactory(OpCode opcode, byte minor) {
        switch (minor & 0xff) {
            case 0:
                return GEQueryVersionRequestEnvelope.factory;
        }
        return null;
    }

    public static final XGenericEventRequestVector instance = new XGenericEventRequestVector();
}

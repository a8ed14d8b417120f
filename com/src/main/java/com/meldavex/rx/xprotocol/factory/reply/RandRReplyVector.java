/*
 * Selects a RandR reply factory from the enum ordinal of the request's minor opcode; majorOpCode
 * is accepted but never read. Each case returns a static factory field, so a lookup creates no
 * objects. An ordinal with no case, and a null minor opcode, both produce null, which callers must
 * be ready to handle.
 */
package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetCrtcGammaReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetCrtcGammaSizeReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetCrtcInfoReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetCrtcTransformReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetMonitorsReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetOutputInfoReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetOutputPrimaryReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetOutputPropertyReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetPanningReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetScreenInfoReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetScreenResourcesCurrentReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetScreenResourcesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRGetScreenSizeRangeReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRListOutputPropertiesReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRQueryOutputPropertyReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRQueryVersionReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRSetCrtcConfigReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.randr.RRSetScreenConfigReplyEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Holds no fields besides the shared instance.
 */
public final class RandRReplyVector implements IReplyVector
{
    /**
     * Single shared instance used for every lookup.
     */
    public static final RandRReplyVector instance = new RandRReplyVector();

    @Override
    public IReplyFactory getFactory(final OpCode majorOpCode, final Enum minorOpCode)
    {
        // A null minor opcode becomes -1, which matches no case.
        switch (minorOpCode != null  ?  minorOpCode.ordinal()  :  -1)
        {
            // Cases are listed in ascending ordinal order. Gaps such as 1, 3, 4 and 7 return null.
            case 0  :       return RRQueryVersionReplyEnvelope.factory;
            case 2  :       return RRSetScreenConfigReplyEnvelope.factory;
            case 5  :       return RRGetScreenInfoReplyEnvelope.factory;
            case 6  :       return RRGetScreenSizeRangeReplyEnvelope.factory;
            case 8  :       return RRGetScreenResourcesReplyEnvelope.factory;
            case 9  :       return RRGetOutputInfoReplyEnvelope.factory;
            case 10 :       return RRListOutputPropertiesReplyEnvelope.factory;
            case 11 :       return RRQueryOutputPropertyReplyEnvelope.factory;
            // Ordinals 12 to 14 and 16 to 19 have no case. For example, ordinal 15 gives
            // RRGetOutputPropertyReplyEnvelope.factory while 16 gives null.
            case 15 :       return RRGetOutputPropertyReplyEnvelope.factory;
            case 20 :       return RRGetCrtcInfoReplyEnvelope.factory;
            case 21 :       return RRSetCrtcConfigReplyEnvelope.factory;
            case 22 :       return RRGetCrtcGammaSizeReplyEnvelope.factory;
            case 23 :       return RRGetCrtcGammaReplyEnvelope.factory;
            // Ordinals 24 and 26 fall to the default, between the cases for 23, 25 and 27.
            case 25 :       return RRGetScreenResourcesCurrentReplyEnvelope.factory;
            case 27 :       return RRGetCrtcTransformReplyEnvelope.factory;
            case 28 :       return RRGetPanningReplyEnvelope.factory;
            case 31 :       return RRGetOutputPrimaryReplyEnvelope.factory;
            // Ordinal 42 is the highest one handled; 32 to 41 and anything above 42 return null.
            case 42 :       return RRGetMonitorsReplyEnvelope.factory;
            default :       return null;
        }
    }
}

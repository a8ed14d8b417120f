/*
 * Holds one trigger key as a keysym, a modifier value and a modifier mask. It is built from three
 * consecutive CARD32 values on the wire and can print itself to a protocol debug dump.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XimTriggerKey {

    private final int keysym;
    private final int modifier;
    private final int modifierMask;

    public XimTriggerKey(int keysym,int modifier,int modifierMask){

        this.keysym = keysym;
        this.modifier = modifier;
        this.modifierMask = modifierMask;
    }

    /**
     * Prints the keysym in decimal and both modifier fields in hex.
     */
    public void debug(ProtocolDebugBuilder pdb){

        pdb.decimal("keysym",this.keysym);
        pdb.hexInt("modifier",this.modifier);
        pdb.hexInt("modifierMask",this.modifierMask);
    }

    /**
     * Consumes 12 bytes in the fixed order keysym, modifier, modifierMask; swapping the reads
     * would shift every field.
     */
    public static XimTriggerKey read(XByteBuffer b){

        int keysym = b.getCARD32asInt();
        int modifier = b.getCARD32asInt();
        int modifierMask = b.getCARD32asInt();

        return new XimTriggerKey(keysym,modifier,modifierMask);
    }
}

/*
 * An immutable 32-bit set of pointer motion flags. create packs an EnumSet of PointerMotionType
 * into an int through Enumerations.mask, while the constructor takes a mask that is already built.
 * debugString expands the mask back into named flags, and equality and hash use only the mask.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
@SuppressWarnings("DeserializableClassInSecureContext")
public class RawSETofPOINTER_MOTION implements Serializable {
    @CARD32
    @AUTO_CACHE
    public final int value;

    /**
     * Two sets with the same members give equal objects, because equals looks only at the mask
     * that results.
     */
    public static RawSETofPOINTER_MOTION create(EnumSet<PointerMotionType> motionFlagSet) {
        return new RawSETofPOINTER_MOTION(Enumerations.mask(motionFlagSet));
    }

    /**
     * Any bits are stored as given, including those that match no PointerMotionType constant.
     */
    public RawSETofPOINTER_MOTION(int value) {
        this.value = value;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.enumSet("Pointer motion flags", value, PointerMotionType.class);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawSETofPOINTER_MOTION that = (RawSETofPOINTER_MOTION) o;

        if (value != that.value) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return value;
    }


}

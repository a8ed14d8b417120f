/*
 * Keeps an undecoded generic event whole, so it can be logged, compared and passed on. After the
 * shared header fields, six padding fields fill out the 32-byte event, and an int array holds the
 * length words that follow. The protocol annotation sets emitImplicitLengthField to false. The
 * base class's length field is the value the OBJECT_ARRAY expression uses to size the trailing
 * array.
 */
package com.meldavex.rx.xserver.clientconnector.event.xge;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A generic event of an extension this server does not decode: the rest of the 32-byte event and
 * the length words that follow it are carried as they are.
 */
@EventProtocol(value = EventCode.Generic, emitImplicitLengthField = false)
public class RawXGenericEvent extends RawBaseGenericEvent
{
    /**
     * pad2 to pad7 hold the bytes as read rather than assuming zeros. They take part in equality
     * and hashing, so two events that differ only in padding are not equal.
     */
    @CARD16
    public final int pad2;

    /**
     * With the 4-byte header, the 4-byte length, the 2-byte evType and the 2-byte pad2, these five
     * CARD32 fields bring the event to 4 + 4 + 2 + 2 + 20 = 32 bytes.
     */
    @CARD32
    public final int pad3;

    @CARD32
    public final int pad4;

    @CARD32
    public final int pad5;

    @CARD32
    public final int pad6;

    @CARD32
    public final int pad7;

    /**
     * length words of event data after the 32-byte event.
     */
    @NotNull
    @OBJECT_ARRAY(value = "that.length", rawType = WireTypeEnum.CARD32)
    public final int[] additionalEventData;

    /**
     * The constructor does not check that additionalEventData has length entries, and the array is
     * stored without copying. For example, with length 3 the array should hold three ints, making
     * the whole event 32 + 12 = 44 bytes.
     */
    public RawXGenericEvent(int clientIndex, boolean sendEvent, long sequenceNumber, byte extension, int length, int evType,
                            int pad2, int pad3, int pad4, int pad5, int pad6, int pad7, @NotNull int[] additionalEventData)
    {
        super(clientIndex, sendEvent, sequenceNumber, extension, length, evType);
        this.pad2 = pad2;
        this.pad3 = pad3;
        this.pad4 = pad4;
        this.pad5 = pad5;
        this.pad6 = pad6;
        this.pad7 = pad7;
        this.additionalEventData = additionalEventData;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t)
    {
        // The base fields print first, so the log shows length and event type before the padding
        // and the trailing data.
        super.debugEventData(t);
        // pad2 is a CARD16, so it is printed as a short in hex; the others are full 32-bit words.
        t.hexShort("pad2", pad2);
        t.hexInt("pad3", pad3);
        t.hexInt("pad4", pad4);
        t.hexInt("pad5", pad5);
        t.hexInt("pad6", pad6);
        t.hexInt("pad7", pad7);
        t.array("additional-event-data", additionalEventData);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXGenericEvent that = (RawXGenericEvent) o;

        return pad2 == that.pad2
            && pad3 == that.pad3
            && pad4 == that.pad4
            && pad5 == that.pad5
            && pad6 == that.pad6
            && pad7 == that.pad7
            && Arrays.equals(additionalEventData, that.additionalEventData);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + pad2;
        result = 31 * result + pad3;
        result = 31 * result + pad4;
        result = 31 * result + pad5;
        result = 31 * result + pad6;
        result = 31 * result + pad7;
        // Content hash of the trailing data, matching the Arrays.equals used in equals.
        result = 31 * result + Arrays.hashCode(additionalEventData);
        return result;
    }
}

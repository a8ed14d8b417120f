/*
 * Rebuilds a 32-byte keymap image for a sent event. The array is a field reused by every call, so
 * each call overwrites it and passes that same array to the new event; equals and hashCode compare
 * its contents.
 */
package com.meldavex.rx.xserver.dix.xevent.sendevent;

import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xevent.KeymapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class KeymapNotifyFactory extends EventFactoryBase {
    @NotNull protected final byte[] downBytes=new byte[32];

    @Override
    public XEvent createEvent(XServer server, int eventDetail, int eventSequence, @NotNull ByteBuffer rawData) {
        // Byte 0 is never written; the detail fills byte 1 and the sequence fills bytes 2 and 3.
        downBytes[1]=(byte)eventDetail;
        
        // The sequence bytes follow the buffer's order: 0x1234 gives 0x12, 0x34 when big-endian
        // and 0x34, 0x12 otherwise.
        if (rawData.order()==ByteOrder.BIG_ENDIAN) {
            downBytes[2]=topByte(eventSequence);
            downBytes[3]=bottomByte(eventSequence);
        }
        else {
            downBytes[2]=bottomByte(eventSequence);
            downBytes[3]=topByte(eventSequence);
        }

        // Copies 28 bytes into indexes 4 to 31; with fewer remaining, the get throws
        // BufferUnderflowException.
        rawData.get(downBytes,4,28);
        return new KeymapNotifyEvent(downBytes);
    }

    protected byte topByte(int sequence) {
        return (byte)(sequence>>8);
    }

    protected byte bottomByte(int sequence) {
        return (byte)sequence;
    }

    @Override
    public boolean equals(Object o) {
        if (this==o) return true;
        if (o==null||getClass()!=o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeymapNotifyFactory that=(KeymapNotifyFactory)o;
        return Arrays.equals(downBytes,that.downBytes);
    }

    @Override
    public int hashCode() {
        int result=super.hashCode();
        result=31*result+Arrays.hashCode(downBytes);
        return result;
    }
}

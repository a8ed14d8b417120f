/*
 * Holds a ClientMessage event's destination window, type atom and list of data values, and turns
 * them into the raw wire event. The constructor keeps its own copy of the data array. equals and
 * hashCode add the window, the atom and the array contents to the base event's comparison.
 * getRawEvent calls getRawData, which packs the values into a byte, short or int array chosen by
 * the event's detail.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class ClientMessageEvent extends XEvent {
    public static final int FORMAT8 = 8;
    public static final int FORMAT16 = 16;
    public static final int FORMAT32 = 32;


    @NotNull
    private final XID window;
    private final int atom;
    @NotNull
    private final Integer[] data;

    /**
     * Construct a ClientMessage Event 
     * @param pInternalType The data format of this event (8, 16 or 32)
     * @param pWindow The window that is the destination of this event 
     * @param pAtom The atom that is the type of this event 
     * @param pData The actual data of the message
     */
    public ClientMessageEvent(short pInternalType, 
        @NotNull XID pWindow, int pAtom, 
        @NotNull Integer[] pData) {
        super(EventCode.ClientMessage, pInternalType);

        window = pWindow;
        atom = pAtom;

        // Copying the array keeps later changes to the caller's array from altering this event or
        // its hash code.
        data = new Integer[pData.length];
        System.arraycopy(pData, 0, data, 0, data.length);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ClientMessageEvent that = (ClientMessageEvent) o;

        // Arrays.equals compares element by element, so two events holding separate but equal data
        // arrays are equal.
        return atom == that.atom && window.equals(that.window) && Arrays.equals(
            data, that.data);
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + atom;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    /**
     * The returned array has one element per stored value, each narrowed to the width that the
     * format names.
     */
    @NotNull private Object getRawData() {
        Object temp;
        switch (this.getDetail()) {
          // shortValue keeps only the low 16 bits, so 70000 becomes 4464.
          case FORMAT16:
            short[] shortRawData = new short[data.length];
            for (int i = 0; i < data.length; i++) {
                shortRawData[i] = data[i].shortValue();
            }
            temp = shortRawData;
            break;
          case FORMAT32:
            int[] intRawData = new int[data.length];
            for (int i = 0; i < data.length; i++) {
                intRawData[i] = data[i];
            }
            temp = intRawData;
            break;
          // Any detail other than 16 or 32, not only 8, packs bytes; byteValue keeps the low 8
          // bits, so 300 becomes 44.
          case FORMAT8:
          default:
            byte[] byteRawData = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                byteRawData[i] = data[i].byteValue();
            }
            temp = byteRawData;
            break;
        }
        return temp;
    }
    

    @Override @NotNull public IRawEvent getRawEvent(int sequence, long byteSequence) {
        return new RawClientMessageEvent(sequence, isSendEvent(), byteSequence, getDetail(), 
            new RawWINDOW(this.window.value()), new RawATOM(this.atom), getRawData());
    }
}

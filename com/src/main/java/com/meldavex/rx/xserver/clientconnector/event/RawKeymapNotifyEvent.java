/*
 * Holds one KeymapNotify event: a 31-byte bit vector of which keys are down. It has no sequence
 * number, so it extends RawEvent directly. Its debugString builds an EventProtocolDebugBuilder
 * itself and fills it through debugEventData. That method walks the vector one byte at a time,
 * printing each byte as eight bits, highest first, followed by the keycodes of its set bits.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.EventProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value = EventCode.KeymapNotify, hasSequenceNumber = false)
public class RawKeymapNotifyEvent extends RawEvent {
    /**
     * The caller's array is stored as is, not copied, so later writes to it change this event and
     * its hash.
     */
    public RawKeymapNotifyEvent(int clientIndex, boolean sendEvent, byte[] keysDown) {
        super(clientIndex, EventCode.KeymapNotify, sendEvent);
        this.down = keysDown;
    }

    /**
     * These are reused pieces of each vector line.
     */
    private static final String STR_RPARAN = ")";
    private static final String STR_KEYCODE = " (keycode ";
    private static final String STR_ZERO = "0";
    private static final String STR_ONE = "1";
    private static final String STR_COMMA_SP = ", ";

    /**
     * The vector is 31 bytes with no padding. Byte i covers keycodes 8i+8 through 8i+15, so
     * keycodes 0–7 have no byte here.
     */
    @BYTE_ARRAY(value = "31", pad = false)
    public final byte[] down;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        RawKeymapNotifyEvent that = (RawKeymapNotifyEvent) o;

        // This compares contents, so two events with equal bytes in separate arrays are equal.
        return Arrays.equals(down, that.down);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(down);
        return result;
    }

    @Override
    public String debugString(ProtocolDebugContext context) {
        ProtocolDebugBuilder t = new EventProtocolDebugBuilder(context, this);
        debugEventData(t);
        return t.toString();
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        // The element argument is unused; each byte is read from down by position. Example:
        // down[1] = 0x05 prints "00000101 (keycode 18, 16)".
        t.iteration("keys down", down, new IArrayElementDebug() {
            @Override
            public void debugElement(int index, Object element) {
                index--; //Shift to a 0-based index into down

                byte b = down[index];
                StringBuilder valueBuff = new StringBuilder();
                StringBuilder valueDescBuff = new StringBuilder();

                // Bits are printed most significant first; bitIndex counts from the least significant end.
                for(int bit = 7; bit >= 0; bit--) {
                    // Masking leaves a single bit, and non-zero means that key is down.
                    int bitValue = b & (1 << bit);
                    valueBuff.append(bitValue == 0 ? STR_ZERO : STR_ONE);
                    if(bitValue != 0) {
                        if(valueDescBuff.length() == 0) {
                            valueDescBuff.append(STR_KEYCODE);
                        } else {
                            valueDescBuff.append(STR_COMMA_SP);
                        }
                        int bitIndex = bit;
                        valueDescBuff.append((((index + 1) << 3) + bitIndex));
                    }
                }

                // A zero byte prints eight zeros and no keycode list, so the closing parenthesis
                // is added only when an opening one was.
                if(valueDescBuff.length() > 0) {
                    valueDescBuff.append(STR_RPARAN);
                }

                // The label uses the 0-based index. For down[0] = 0x80 the line is vector[0] with
                // 10000000 (keycode 15).
                t.description("vector[" + index + "]", valueBuff.toString() + valueDescBuff);
            }
        });



    }

}

/*
 * Holds one key behavior entry as three one-byte fields, each kept as an int. The fields are
 * stored, printed, compared and hashed in declaration order, with no decoding of type or data.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The behavior of one key of an XKB keyboard map.
 */
@DataTypeProtocol
public class XKBKeyBehavior implements Serializable {
    /**
     * All three fields are CARD8, so each ranges from 0 to 255.
     */
    @CARD8 public final int key;
    @CARD8 public final int type;
    @CARD8 public final int data;

    public XKBKeyBehavior(int key, int type, int data) {
        this.key = key;
        this.type = type;
        this.data = data;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "behavior");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "key=" + key + ", " + "type=" + type + ", " + "data=" + data;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBKeyBehavior that = (XKBKeyBehavior) o;

        // Equal only when all three bytes match.
        return key == that.key
                && type == that.type
                && data == that.data;
    }

    @Override
    public int hashCode() {
        // Example: key 1, type 2, data 3 gives (1*31+2)*31+3 = 1026.
        int result = 0;
        result = 31 * result + key;
        result = 31 * result + type;
        result = 31 * result + data;
        return result;
    }
}

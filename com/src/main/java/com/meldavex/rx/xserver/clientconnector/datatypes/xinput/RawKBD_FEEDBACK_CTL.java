/*
 * Carries a keycode and the keyboard settings of one ChangeFeedbackControl request. debugString
 * writes each field as its own entry instead of a single description, showing the repeat mode by
 * name through AutoRepeatMode and the LED words in hex. There is no toString override and no named
 * debug overload, and equals and hashCode cover all eight fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.AutoRepeatMode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The keyboard feedback control values of ChangeFeedbackControl.
 */
@DataTypeProtocol
public class RawKBD_FEEDBACK_CTL implements Serializable {
    /**
     * Not null by contract and unchecked by the constructor. equals, hashCode and debugString all
     * call methods on it.
     */
    @NotNull public final RawKEYCODE keyCode;
    /**
     * A CARD8 kept in a signed byte, so wire values from 128 up are stored as negative numbers.
     * Equality compares the stored byte.
     */
    @CARD8 @ENUM(AutoRepeatMode.class) public final byte autoRepeatMode;
    /**
     * INT8 and INT16 fields are held in int, which covers their signed ranges without truncation.
     */
    @INT8 public final int keyClickPercent;
    @INT8 public final int bellPercent;
    @INT16 public final int bellPitch;
    @INT16 public final int bellDuration;
    @CARD32 public final int ledMask;
    @CARD32 public final int ledValue;

    public RawKBD_FEEDBACK_CTL(@NotNull RawKEYCODE keyCode, byte autoRepeatMode, int keyClickPercent, int bellPercent, int bellPitch, int bellDuration, int ledMask, int ledValue) {
        this.keyCode = keyCode;
        this.autoRepeatMode = autoRepeatMode;
        this.keyClickPercent = keyClickPercent;
        this.bellPercent = bellPercent;
        this.bellPitch = bellPitch;
        this.bellDuration = bellDuration;
        this.ledMask = ledMask;
        this.ledValue = ledValue;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // The keycode writes itself first, under "key", through its own debugString, so its entry
        // format is decided by RawKEYCODE.
        keyCode.debugString(t, "key");
        // Passes the raw byte together with the enum class, so the builder can turn the value into
        // a name.
        t.enumeration("auto-repeat-mode", autoRepeatMode, AutoRepeatMode.class);
        t.decimal("key-click-percent", keyClickPercent);
        t.decimal("bell-percent", bellPercent);
        t.decimal("bell-pitch", bellPitch);
        t.decimal("bell-duration", bellDuration);
        t.hexInt("led-mask", ledMask);
        // Writes ledValue under the entry name "led-values".
        t.hexInt("led-values", ledValue);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawKBD_FEEDBACK_CTL that = (RawKBD_FEEDBACK_CTL) o;

        // keyCode uses its own equals, and every other field is compared as a primitive.
        return keyCode.equals(that.keyCode)
                && autoRepeatMode == that.autoRepeatMode
                && keyClickPercent == that.keyClickPercent
                && bellPercent == that.bellPercent
                && bellPitch == that.bellPitch
                && bellDuration == that.bellDuration
                && ledMask == that.ledMask
                && ledValue == that.ledValue;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + keyCode.hashCode();
        // The byte is widened with its sign, so a stored byte of -1 adds -1 to the running hash.
        result = 31 * result + autoRepeatMode;
        result = 31 * result + keyClickPercent;
        result = 31 * result + bellPercent;
        result = 31 * result + bellPitch;
        result = 31 * result + bellDuration;
        result = 31 * result + ledMask;
        result = 31 * result + ledValue;
        return result;
    }
}

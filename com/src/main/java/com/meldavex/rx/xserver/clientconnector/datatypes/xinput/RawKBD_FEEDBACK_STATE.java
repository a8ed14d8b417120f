/*
 * Reported keyboard feedback state: pitch, duration, LED words, repeat and click settings, plus a
 * 32-byte auto-repeat array. debugString writes each field as its own entry. equals compares the
 * array by content and hashCode folds it in through Arrays.hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state of a keyboard feedback as reported by GetFeedbackControl.
 */
@DataTypeProtocol
public class RawKBD_FEEDBACK_STATE implements Serializable {
    /**
     * CARD16 held in int, so every value from 0 to 65535 stays positive.
     */
    @CARD16 public final int pitch;
    @CARD16 public final int duration;
    @CARD32 public final int ledMask;
    @CARD32 public final int ledValues;
    /**
     * globalAutoRepeat is an int, while click and percent are signed bytes, so their CARD8 values
     * of 128 and up are stored as negatives.
     */
    @CARD8 public final int globalAutoRepeat;
    @CARD8 public final byte click;
    @CARD8 public final byte percent;
    /**
     * The annotation sets the length at 32 bytes, but the constructor neither checks the length
     * nor copies the array. It keeps the reference it is given, so changes made through that
     * reference show up here.
     */
    @BYTE_ARRAY("32") @NotNull public final byte[] autoRepeats;

    public RawKBD_FEEDBACK_STATE(int pitch, int duration, int ledMask, int ledValues, int globalAutoRepeat, byte click, byte percent, @NotNull byte[] autoRepeats) {
        this.pitch = pitch;
        this.duration = duration;
        this.ledMask = ledMask;
        this.ledValues = ledValues;
        this.globalAutoRepeat = globalAutoRepeat;
        this.click = click;
        this.percent = percent;
        this.autoRepeats = autoRepeats;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("pitch", pitch);
        t.decimal("duration", duration);
        t.hexInt("led-mask", ledMask);
        t.hexInt("led-values", ledValues);
        t.decimal("global-auto-repeat", globalAutoRepeat);
        // The bytes are passed as they are stored, so values from 128 up arrive at the builder as
        // negatives.
        t.decimal("click", click);
        t.decimal("percent", percent);
        // Hands the whole array to the builder in one call, under the name "auto-repeats".
        t.array("auto-repeats", autoRepeats);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawKBD_FEEDBACK_STATE that = (RawKBD_FEEDBACK_STATE) o;

        // Arrays.equals needs the same length and the same bytes in order. Two distinct array
        // objects with equal content compare equal.
        return pitch == that.pitch
                && duration == that.duration
                && ledMask == that.ledMask
                && ledValues == that.ledValues
                && globalAutoRepeat == that.globalAutoRepeat
                && click == that.click
                && percent == that.percent
                && Arrays.equals(autoRepeats, that.autoRepeats);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + pitch;
        result = 31 * result + duration;
        result = 31 * result + ledMask;
        result = 31 * result + ledValues;
        result = 31 * result + globalAutoRepeat;
        result = 31 * result + click;
        result = 31 * result + percent;
        // Hashes the array content and not its identity, which keeps the hash consistent with
        // equals.
        result = 31 * result + Arrays.hashCode(autoRepeats);
        return result;
    }
}

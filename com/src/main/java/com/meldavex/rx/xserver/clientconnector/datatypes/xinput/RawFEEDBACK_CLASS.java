/*
 * Models one feedback control entry as a tagged union. classId selects which one of six nullable
 * payload fields applies, through the IF condition on each field. A feedback id and a 16-bit
 * length complete the header. The constructor does not tie the non-null payload to classId, but
 * debugString relies on that match when it dispatches on classId to the payload's own debugString.
 * equals and hashCode cover the header and all six payloads, treating null payloads safely.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.xinput.protocol.CLASSID;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawFEEDBACK_CLASS implements Serializable {

    /**
     * Parameter order differs from field order: ledFeedback comes before bellFeedback here, while
     * the body assigns bell first; each value still lands in its own field.
     */
    public RawFEEDBACK_CLASS(byte classId, byte feedbackId, int length, @Nullable RawKBD_FEEDBACK_CTL kbdFeedback, @Nullable RawPTR_FEEDBACK ptrFeedback, @Nullable RawSTRING_FEEDBACK_CTL stringFeedback, @Nullable RawINTEGER_FEEDBACK_CTL integerFeedback, @Nullable RawLED_FEEDBACK ledFeedback, @Nullable RawBELL_FEEDBACK bellFeedback) {
        this.classId = classId;
        this.feedbackId = feedbackId;
        this.length = length;
        this.kbdFeedback = kbdFeedback;
        this.ptrFeedback = ptrFeedback;
        this.stringFeedback = stringFeedback;
        this.integerFeedback = integerFeedback;
        this.bellFeedback = bellFeedback;
        this.ledFeedback = ledFeedback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawFEEDBACK_CLASS that = (RawFEEDBACK_CLASS) o;

        // Header fields are checked first, then each payload with the null-safe pattern: two nulls
        // match, and a null against a non-null fails.
        if (classId != that.classId) return false;
        if (feedbackId != that.feedbackId) return false;
        if (length != that.length) return false;
        if (bellFeedback != null ? !bellFeedback.equals(that.bellFeedback) : that.bellFeedback != null) return false;
        if (integerFeedback != null ? !integerFeedback.equals(that.integerFeedback) : that.integerFeedback != null)
            return false;
        if (kbdFeedback != null ? !kbdFeedback.equals(that.kbdFeedback) : that.kbdFeedback != null) return false;
        if (ledFeedback != null ? !ledFeedback.equals(that.ledFeedback) : that.ledFeedback != null) return false;
        if (ptrFeedback != null ? !ptrFeedback.equals(that.ptrFeedback) : that.ptrFeedback != null) return false;
        if (stringFeedback != null ? !stringFeedback.equals(that.stringFeedback) : that.stringFeedback != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // classId and feedbackId are bytes, so they enter the hash with their sign; the multiplier
        // chain then folds in length and each payload, and a null payload adds 0.
        int result = classId;
        result = 31 * result + feedbackId;
        result = 31 * result + length;
        result = 31 * result + (kbdFeedback != null ? kbdFeedback.hashCode() : 0);
        result = 31 * result + (ptrFeedback != null ? ptrFeedback.hashCode() : 0);
        result = 31 * result + (stringFeedback != null ? stringFeedback.hashCode() : 0);
        result = 31 * result + (integerFeedback != null ? integerFeedback.hashCode() : 0);
        result = 31 * result + (bellFeedback != null ? bellFeedback.hashCode() : 0);
        result = 31 * result + (ledFeedback != null ? ledFeedback.hashCode() : 0);
        return result;
    }

    /**
     * Read as a CARD8 but held in a signed byte. Wire values 0 to 5 select the payloads below; any
     * other value, including 128 and up, which read as negative, selects none of them.
     */
    @ENUM(value = CLASSID.class, rawType = WireTypeEnum.CARD8)
    public final byte classId;
    @CARD8
    public final byte feedbackId;
    @CARD16
    public final int length;

    /**
     * Read only when classId is 0; the remaining payload fields follow the same pattern for tags 1
     * to 5 in turn.
     */
    @Nullable
    @IF("that.classId == 0")
    public final RawKBD_FEEDBACK_CTL kbdFeedback;

    @Nullable
    @IF("that.classId == 1")
    public final RawPTR_FEEDBACK ptrFeedback;

    @Nullable
    @IF("that.classId == 2")
    public final RawSTRING_FEEDBACK_CTL stringFeedback;

    @Nullable
    @IF("that.classId == 3")
    public final RawINTEGER_FEEDBACK_CTL integerFeedback;

    @Nullable
    @IF("that.classId == 4")
    public final RawLED_FEEDBACK ledFeedback;

    @Nullable
    @IF("that.classId == 5")
    public final RawBELL_FEEDBACK bellFeedback;


    /**
     * Writes only the selected payload's dump. The header fields classId, feedbackId and length
     * are not printed, and a classId outside 0 to 5 writes nothing.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // class ids match the @IF conditions on the feedback fields
        switch (classId) {
            case 0:
                // With assertions enabled, a tag whose payload is null fails here; with assertions
                // disabled, the next line throws NullPointerException instead.
                assert (kbdFeedback != null);
                kbdFeedback.debugString(protocolDebugBuilder);
                break;
            case 1:
                assert (ptrFeedback != null);
                ptrFeedback.debugString(protocolDebugBuilder);
                break;
            case 2:
                assert (stringFeedback != null);
                stringFeedback.debugString(protocolDebugBuilder);
                break;
            case 3:
                assert (integerFeedback != null);
                integerFeedback.debugString(protocolDebugBuilder);
                break;
            case 4:
                assert (ledFeedback != null);
                ledFeedback.debugString(protocolDebugBuilder);
                break;
            case 5:
                assert (bellFeedback != null);
                bellFeedback.debugString(protocolDebugBuilder);
                break;
        }
    }
}

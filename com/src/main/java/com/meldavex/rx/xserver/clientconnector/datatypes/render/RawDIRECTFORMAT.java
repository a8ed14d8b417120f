/*
 * Immutable holder of four channel masks, always handled in red, green, blue, alpha order.
 * toString builds the text, equals and hashCode compare and hash field by field, and both
 * debugString overloads write that text as one description entry.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The channel layout of a direct picture format: shift and mask of each of red, green, blue and alpha.
 */
@DataTypeProtocol
public class RawDIRECTFORMAT implements Serializable {
    /**
     * Marked not null, but the constructor does not check this. equals, hashCode and toString all
     * use each channel, so equals and hashCode throw on a null channel and toString prints "null".
     */
    @NotNull public final RawCHANNELMASK red;
    @NotNull public final RawCHANNELMASK green;
    @NotNull public final RawCHANNELMASK blue;
    @NotNull public final RawCHANNELMASK alpha;

    public RawDIRECTFORMAT(@NotNull RawCHANNELMASK red, @NotNull RawCHANNELMASK green, @NotNull RawCHANNELMASK blue, @NotNull RawCHANNELMASK alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // "direct" is the default entry name. Use the two-argument overload to label the format
        // differently inside a larger structure.
        debugString(t, "direct");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Each part comes from RawCHANNELMASK.toString, so the output changes whenever that
        // method's format changes.
        return "red " + red + ", green " + green + ", blue " + blue + ", alpha " + alpha;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Needs an exact class match, so a subclass instance is never equal to an instance of this
        // class, even with equal channels.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawDIRECTFORMAT that = (RawDIRECTFORMAT) o;

        return red.equals(that.red)
                && green.equals(that.green)
                && blue.equals(that.blue)
                && alpha.equals(that.alpha);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The hash starts at 0 and folds in each channel with factor 31. The order matters:
        // swapping two channels generally gives a different hash.
        result = 31 * result + red.hashCode();
        result = 31 * result + green.hashCode();
        result = 31 * result + blue.hashCode();
        result = 31 * result + alpha.hashCode();
        return result;
    }
}

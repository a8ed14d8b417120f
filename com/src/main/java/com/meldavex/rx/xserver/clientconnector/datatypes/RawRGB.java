/*
 * Holds a color as three 16-bit channels, and prints, compares and hashes it by those channels.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A color as 16-bit red, green and blue intensities.
 */
@DataTypeProtocol
public class RawRGB implements Serializable {
    /**
     * Each channel is a CARD16 kept in an int. The constructor stores it without checking that it
     * lies between 0 and 65535.
     */
    @CARD16 public final int red;
    @CARD16 public final int green;
    @CARD16 public final int blue;

    public RawRGB(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "rgb");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Prints decimal channels, so full-intensity red prints as "rgb(65535,0,0)".
        return "rgb(" + red + "," + green + "," + blue + ")";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawRGB that = (RawRGB) o;

        return red == that.red
                && green == that.green
                && blue == that.blue;
    }

    @Override
    public int hashCode() {
        // Folds the channels in red, green, blue order, the same three values equals compares.
        int result = 0;
        result = 31 * result + red;
        result = 31 * result + green;
        result = 31 * result + blue;
        return result;
    }
}

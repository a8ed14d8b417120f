/*
 * Immutable value for one color cell update: a pixel, 16-bit red, green and blue values, and the
 * flags that choose which of them apply, with value equality and a trace printout.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One entry of StoreColors: a pixel, its new RGB values and which of them to store.
 */
@DataTypeProtocol
public class RawCOLORITEM implements Serializable {
    /**
     * A CARD32 held in a long, so the full unsigned range stays non-negative.
     */
    @CARD32 public final long pixel;
    @CARD16 public final int red;
    @CARD16 public final int green;
    @CARD16 public final int blue;
    /**
     * Marked NotNull; equals, hashCode and toString use it without a null check.
     */
    @NotNull public final RawBOOLDoColors doColors;

    public RawCOLORITEM(long pixel, int red, int green, int blue, @NotNull RawBOOLDoColors doColors) {
        this.pixel = pixel;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.doColors = doColors;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "color-item");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Pixel 5 with red 65535 and only the red flag set prints as pixel 5 rgb(65535,0,0)
        // followed by DoRed.
        return "pixel " + pixel + " rgb(" + red + "," + green + "," + blue + ") " + doColors;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawCOLORITEM that = (RawCOLORITEM) o;

        return pixel == that.pixel
                && red == that.red
                && green == that.green
                && blue == that.blue
                && doColors.equals(that.doColors);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Folds the long's high and low halves together with XOR; for a pixel within 0 to 2^32-1
        // the high half is 0, so this is just the low 32 bits.
        result = 31 * result + (int) (pixel ^ (pixel >>> 32));
        result = 31 * result + red;
        result = 31 * result + green;
        result = 31 * result + blue;
        result = 31 * result + doColors.hashCode();
        return result;
    }
}

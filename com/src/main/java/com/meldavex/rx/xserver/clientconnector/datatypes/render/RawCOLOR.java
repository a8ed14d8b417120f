package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.awt.Color;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawCOLOR implements Serializable {
    @CARD16 public final int red;
    @CARD16 public final int green;
    @CARD16 public final int blue;
    @CARD16 public final int alpha;

    @NotNull
    public static Color[] toColors(@NotNull RawCOLOR[] raws) {
        Color[] result = new Color[raws.length];
        for (int i = 0; i < raws.length; i++) {
            result[i] = raws[i].asColor();
        }
        return result;
    }

    /**
     * Components are stored without any range check.
     */
    public RawCOLOR(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawCOLOR that = (RawCOLOR) obj;

        if (alpha != that.alpha) {
            return false;
        }
        if (blue != that.blue) {
            return false;
        }
        if (green != that.green) {
            return false;
        }
        return red == that.red;
    }

    @Override
    public int hashCode() {
        int result = red;
        result = 31 * result + green;
        result = 31 * result + blue;
        result = 31 * result + alpha;
        return result;
    }

    /**The Render spec requires premultiplied colors, but some apps don't follow it,
     * so they will have RGB components greater than the alpha component.
     * @return true if no color component exceeds the alpha component */
    public boolean isValidPremultiplied() {
        // Equal values pass the check, so a component equal to alpha is still valid.
        return (alpha >= red && alpha>=green && alpha>=blue);
    }

    /**Scales the color components by the alpha factor when the color is not validly premultiplied.
     * @return in the case where we are already a valid premultiplied color, "this", unchanged
     * else, a new color which is premultiplied as best can be managed */
    public RawCOLOR asPremultiplied() {
        RawCOLOR result;
        // Returns the same instance when the color is already valid, so callers must not rely on
        // getting a copy.
        if (isValidPremultiplied()) {
            result = this;
        } else {
            // Scales each component by alpha over full intensity. For example, with alpha at half
            // of full intensity, a red at full intensity becomes about half. Adding 0.5f rounds to
            // the nearest value, and Math.min keeps each result within the protocol maximum.
            float alphafactor = (float) alpha / (float) XRGB.MAXPROTOCOLINTENSITY;

            result = new RawCOLOR(Math.min((int) (alphafactor * red + 0.5f), XRGB.MAXPROTOCOLINTENSITY),
                    Math.min((int) (alphafactor * green + 0.5f), XRGB.MAXPROTOCOLINTENSITY),
                    Math.min((int) (alphafactor * blue + 0.5f), XRGB.MAXPROTOCOLINTENSITY),
                    alpha);
        }

        return result;
    }

    /**
     * The threshold is the protocol value that XRGB gives for 8-bit 255, not MAXPROTOCOLINTENSITY
     * itself.
     */
    public boolean isOpaque() {
        return alpha >= XRGB.exactProtocolColor(255);
    }

    /**
     * Alpha is converted like the other channels and is not divided out, so a premultiplied input
     * gives a premultiplied Color. java.awt.Color rejects components outside 0..255.
     */
    public Color asColor() {
        return new Color(XRGB.displayColor(red),
                XRGB.displayColor(green),
                XRGB.displayColor(blue),
                XRGB.displayColor(alpha));
    }

    public void debugString(ProtocolDebugBuilder t, String name) {
        t.description(name,toString());
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("COLOR (");
        builder.append("r=");
        builder.append(ProtocolDebugBuilder.hexPrefixedValue(red, 6));
        builder.append(" g=");
        builder.append(ProtocolDebugBuilder.hexPrefixedValue(green, 6));
        builder.append(" b=");
        builder.append(ProtocolDebugBuilder.hexPrefixedValue(blue, 6));
        builder.append(" a=");
        builder.append(ProtocolDebugBuilder.hexPrefixedValue(alpha, 6));
        builder.append(')');
        return builder.toString();
    }
}

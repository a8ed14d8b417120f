package com.meldavex.rx.xserver.dix.windowmgr.settingsmgr;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Literal _XSETTINGS_SETTINGS element for a color
 */
public class XSettingColor extends XSetting {
    public final int red;   // CARD16
    public final int green; // CARD16
    public final int blue;  // CARD16
    public final int alpha; // CARD16

    /**
     * Construct a color XSetting
     *
     * @param name  setting name; see {@link XSetting#name}
     * @param serial serial counter for protocol flow
     * @param red   CARD16 value
     * @param green CARD16 value
     * @param blue  CARD16 value
     * @param alpha CARD16 value
     */
    public XSettingColor(@NotNull String name, int serial, int red, int green, int blue, int alpha) {
        super(XSettingType.Color, name, serial);

        // Each channel must fit in a CARD16 when constructed.
        this.red = RawUtil.isCARD16(red);
        this.green = RawUtil.isCARD16(green);
        this.blue = RawUtil.isCARD16(blue);
        this.alpha = RawUtil.isCARD16(alpha);
    }

    @Override
    protected int getBytesForType() {
        // Four CARD16 channels, 2 bytes each.
        return 8;
    }

    @Override
    protected void encodeData(XByteBuffer buffer) {
        // The wire order is red, blue, green, alpha, as documented on XSettingType.Color. The
        // decoder reads in the same order, so channels survive a round trip.
        buffer.putCARD16(red);
        buffer.putCARD16(blue);
        buffer.putCARD16(green);
        buffer.putCARD16(alpha);
    }

    @Override
    protected void debugType(ProtocolDebugBuilder builder) {
        // Listed in wire order.
        builder.decimal("red", red);
        builder.decimal("blue", blue);
        builder.decimal("green", green);
        builder.decimal("alpha", alpha);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super compares type, name and serial.
        if (!super.equals(o)) return false;

        XSettingColor that = (XSettingColor) o;

        if (alpha != that.alpha) return false;
        if (blue != that.blue) return false;
        if (green != that.green) return false;
        return red == that.red;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + red;
        result = 31 * result + green;
        result = 31 * result + blue;
        result = 31 * result + alpha;
        return result;
    }
}

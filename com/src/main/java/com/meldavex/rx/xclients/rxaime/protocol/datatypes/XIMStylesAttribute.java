/*
 * Attribute holding a list of style masks as raw ints, laid out as a CARD16 count, two pad bytes,
 * then one CARD32 per style; read and write use that same layout. size matches it as 4 + 4·n.
 * debug prints each mask in hex beside the style names that XIMStyleTypeEnum decodes from it.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XIMStylesAttribute extends Attribute
{
    private final int[] styles;
    
    public XIMStylesAttribute(String name, int attributeID, int[] styles)
    {
        super(name, attributeID);
        this.styles = styles;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.label(name);
        builder.decimal("number of XIMStyles", styles.length);

        for (int i : styles)
        {
            String hex = Integer.toHexString(i);
            String desc = XIMStyleTypeEnum.getStyleTypeEnumSet(i).toString();
            builder.description(hex, desc);
        }
    }

    @Override
    public int size()
    {
        // Shifting left by 2 multiplies by 4, so three styles give 4 + 12 = 16 bytes.
        return 4 + (styles.length << 2);
    }

    public static XIMStylesAttribute read(XByteBuffer buf, int attributeID, String name)
    {
        // n can be 0, which gives an empty array and a 4-byte attribute.
        final int n = buf.getCARD16();
        buf.skipPAD8(2);

        final int[] styles = new int[n];
        for (int i = 0 ; i < n ; i++)
        {
            styles[i] = buf.getCARD32asInt();
        }
        return new XIMStylesAttribute(name, attributeID,  styles);
    }

    @Override
    public void write(XByteBuffer buf)
    {
        buf.putCARD16(styles.length);
        buf.putPAD8(2);
        for (int i : styles)
        {
            buf.putCARD32(i);
        }
    }
}

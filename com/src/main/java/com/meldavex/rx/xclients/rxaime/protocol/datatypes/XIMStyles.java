package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;

import java.util.EnumSet;
import java.util.List;

public class XIMStyles
{
    // Written as two bytes of #entries and two bytes of pad. Then each style is four bytes.
    public final int[] styles;

    /**
     * Each set becomes one CARD32 by ORing its flags, in list order.
     */
    public XIMStyles(List<EnumSet<XIMStyleTypeEnum>> list)
    {
        styles = new int[list.size()];
        int index = 0;
        for (EnumSet<XIMStyleTypeEnum> set : list)
        {
            styles[index++] = XIMStyleTypeEnum.getStyleTypeEncoding(set);
        }
    }

    /**
     * 4 header bytes plus 4 per style, so 3 styles take 16 bytes.
     */
    public final int size()
    {
        return 4 + (4 * styles.length);
    }

    public void write(XByteBuffer buffer)
    {
        buffer.putCARD16(styles.length);
        buffer.putPAD8(2);
        for (int style : styles)
            buffer.putCARD32(style);
    }
}

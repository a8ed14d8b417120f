/*
 * Named bit flags for input-method styles, with conversions between an int bit mask and an
 * EnumSet. getStyleTypeEnumSet adds every constant whose bit is set and ignores bits that no
 * constant has. getStyleTypeEncoding ORs the bits of a set back together.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import java.util.EnumSet;

public enum XIMStyleTypeEnum
{
    XIMPreeditArea(1),
    XIMPreeditCallbacks(2),
    XIMPreeditPosition(4),
    XIMPreeditNothing(8),
    XIMPreeditNone(16),
    XIMStatusArea(256),
    XIMStatusCallbacks(512),
    XIMStatusNothing(1024),
    XIMStatusNone(2048);

    public final int encoding;

    XIMStyleTypeEnum(int encoding)
    {
        this.encoding = encoding;
    }

    public static EnumSet<XIMStyleTypeEnum> getStyleTypeEnumSet(int encoding)
    {
        final EnumSet<XIMStyleTypeEnum> result = EnumSet.noneOf(XIMStyleTypeEnum.class);
        for (XIMStyleTypeEnum type : XIMStyleTypeEnum.values())
        {
            // For example, 0x104 has bits 4 and 256 set, giving [XIMPreeditPosition,
            // XIMStatusArea].
            if ((encoding & type.encoding) != 0)
            {
                result.add(type);
            }
        }

        return result;
    }

    public static int getStyleTypeEncoding(EnumSet<XIMStyleTypeEnum> set)
    {
        int result = 0;
        for (Object type : set.toArray())
            result |= ((XIMStyleTypeEnum) type).encoding;
        return result;
    }
}

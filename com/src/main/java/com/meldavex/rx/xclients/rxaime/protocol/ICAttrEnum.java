/*
 * Fixed table of input-context attributes, each pairing a numeric id with a camelCase wire name
 * and a XimType. The ids run from 10 to 30, with 26 unused. lookup maps a numeric id back to its
 * constant.
 */
package com.meldavex.rx.xclients.rxaime.protocol;

import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimType;

import org.jetbrains.annotations.Nullable;

public enum ICAttrEnum
{
    INPUT_STYLE(10, "inputStyle", XimType.CARD32),
    CLIENT_WINDOW(11, "clientWindow", XimType.Window),
    FOCUS_WINDOW(12, "focusWindow", XimType.Window),
    FILTER_EVENTS(13, "filterEvents", XimType.CARD32),
    PREEDIT_ATTRIBUTES(14, "preeditAttributes", XimType.NEST),
    STATUS_ATTRIBUTES(15, "statusAttributes", XimType.NEST),
    FONTSET(16, "fontSet", XimType.XFontSet),
    AREA(17, "area", XimType.XRectangle),
    AREA_NEEDED(18, "areaNeeded", XimType.XRectangle),
    COLORMAP(19, "colorMap", XimType.CARD32),
    STD_COLORMAP(20, "stdColorMap", XimType.CARD32),
    FOREGROUND(21, "foreground", XimType.CARD32),
    BACKGROUND(22, "background", XimType.CARD32),
    BACKGROUND_PIXMAP(23, "backgroundPixmap", XimType.CARD32),
    SPOT_LOCATION(24, "spotLocation", XimType.XPoint),
    LINE_SPACE(25, "lineSpace", XimType.CARD32),
    RESOURCE_NAME(27, "resourceName", XimType.STRING8),
    RESOURCE_CLASS(28, "resourceClass", XimType.STRING8),
    CURSOR(29, "cursor", XimType.CARD32),

    SEPARATOR_OF_NESTED_LIST(30, "separatorofNestedList", XimType.SeparatorOfNestedList);

    private final int attrID;
    /**
     * The attribute's wire name, which is separate from Enum.name(): for example
     * INPUT_STYLE.getName() gives "inputStyle", while INPUT_STYLE.name() gives "INPUT_STYLE".
     */
    private final String name;
    private final XimType type;

    private ICAttrEnum(final int attrID, final String name, final XimType type)
    {
        this.attrID = attrID;
        this.name = name;
        this.type = type;
    }

    public int getAttrID()
    {
        return attrID;
    }

    public String getName()
    {
        return name;
    }

    public XimType getType()
    {
        return type;
    }

    @Nullable
    public static ICAttrEnum lookup(final int attrID)
    {
        // Scans the constants in declaration order and returns the first whose id matches. An id
        // that is not in the table, such as 26 or 9, gives null, so callers must check the result.
        for (final ICAttrEnum icAttr: ICAttrEnum.values()) {
            if (icAttr.attrID == attrID) {
                return icAttr;
            }
        }
        return null;
    }
}

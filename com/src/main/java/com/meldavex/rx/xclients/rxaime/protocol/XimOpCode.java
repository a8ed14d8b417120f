/*
 * Maps XIM message opcodes to constants by ordinal: each constant's position is its numeric
 * opcode, from 0 to 255. Numbers without a named message get placeholder constants named U
 * followed by the number. getOpCode turns an int into a constant through a cached array, and
 * instances convert back to a byte, a display name, or a name with its number.
 */
package com.meldavex.rx.xclients.rxaime.protocol;

import org.jetbrains.annotations.Nullable;

public enum XimOpCode
{
    /**
     * Declaration order is the opcode mapping. Inserting, removing or reordering a constant shifts
     * every number after it; for example, XIM_OPEN must stay at ordinal 30.
     */
    RESERVED,
    XIM_CONNECT,
    XIM_CONNECT_REPLY,
    XIM_DISCONNECT,
    XIM_DISCONNECT_REPLY,
    U5,
    U6,
    U7,
    U8,
    U9,
    XIM_AUTH_REQUIRED,
    XIM_AUTH_REPLY,
    XIM_AUTH_NEXT,
    XIM_AUTH_SETUP,
    XIM_AUTH_NG,
    U15,
    U16,
    U17,
    U18,
    U19,
    XIM_ERROR,
    U21,
    U22,
    U23,
    U24,
    U25,
    U26,
    U27,
    U28,
    U29,
    XIM_OPEN,
    XIM_OPEN_REPLY,
    XIM_CLOSE,
    XIM_CLOSE_REPLY,
    XIM_REGISTER_TRIGGERKEYS,
    XIM_TRIGGER_NOTIFY,
    XIM_TRIGGER_NOTIFY_REPLY,
    XIM_SET_EVENT_MASK,
    XIM_ENCODING_NEGOTIATION,
    XIM_ENCODING_NEGOTIATION_REPLY,
    XIM_QUERY_EXTENSION,
    XIM_QUERY_EXTENSION_REPLY,
    XIM_SET_IM_VALUES,
    XIM_SET_IM_VALUES_REPLY,
    XIM_GET_IM_VALUES,
    XIM_GET_IM_VALUES_REPLY,
    U46,
    U47,
    U48,
    U49,
    XIM_CREATE_IC,
    XIM_CREATE_IC_REPLY,
    XIM_DESTROY_IC,
    XIM_DESTROY_IC_REPLY,
    XIM_SET_IC_VALUES,
    XIM_SET_IC_VALUES_REPLY,
    XIM_GET_IC_VALUES,
    XIM_GET_IC_VALUES_REPLY,
    XIM_SET_IC_FOCUS,
    XIM_UNSET_IC_FOCUS,
    XIM_FORWARD_EVENT,
    XIM_SYNC,
    XIM_SYNC_REPLY,
    XIM_COMMIT,
    XIM_RESET_IC,
    XIM_RESET_IC_REPLY,
    U66,
    U67,
    U68,
    U69,
    XIM_GEOMETRY,
    XIM_STR_CONVERSION,
    XIM_STR_CONVERSION_REPLY,
    XIM_PREEDIT_START,
    XIM_PREEDIT_START_REPLY,
    XIM_PREEDIT_DRAW,
    XIM_PREEDIT_CARET,
    XIM_PREEDIT_CARET_REPLY,
    XIM_PREEDIT_DONE,
    XIM_STATUS_START,
    XIM_STATUS_DRAW,
    XIM_STATUS_DONE,
    XIM_PREEDITSTATE,
    U83,
    U84,
    U85,
    U86,
    U87,
    U88,
    U89,
    U90,
    U91,
    U92,
    U93,
    U94,
    U95,
    U96,
    U97,
    U98,
    U99,
    U100,
    U101,
    U102,
    U103,
    U104,
    U105,
    U106,
    U107,
    U108,
    U109,
    U110,
    U111,
    U112,
    U113,
    U114,
    U115,
    U116,
    U117,
    U118,
    U119,
    U120,
    U121,
    U122,
    U123,
    U124,
    U125,
    U126,
    U127,
    U128,
    U129,
    U130,
    U131,
    U132,
    U133,
    U134,
    U135,
    U136,
    U137,
    U138,
    U139,
    U140,
    U141,
    U142,
    U143,
    U144,
    U145,
    U146,
    U147,
    U148,
    U149,
    U150,
    U151,
    U152,
    U153,
    U154,
    U155,
    U156,
    U157,
    U158,
    U159,
    U160,
    U161,
    U162,
    U163,
    U164,
    U165,
    U166,
    U167,
    U168,
    U169,
    U170,
    U171,
    U172,
    U173,
    U174,
    U175,
    U176,
    U177,
    U178,
    U179,
    U180,
    U181,
    U182,
    U183,
    U184,
    U185,
    U186,
    U187,
    U188,
    U189,
    U190,
    U191,
    U192,
    U193,
    U194,
    U195,
    U196,
    U197,
    U198,
    U199,
    U200,
    U201,
    U202,
    U203,
    U204,
    U205,
    U206,
    U207,
    U208,
    U209,
    U210,
    U211,
    U212,
    U213,
    U214,
    U215,
    U216,
    U217,
    U218,
    U219,
    U220,
    U221,
    U222,
    U223,
    U224,
    U225,
    U226,
    U227,
    U228,
    U229,
    U230,
    U231,
    U232,
    U233,
    U234,
    U235,
    U236,
    U237,
    U238,
    U239,
    U240,
    U241,
    U242,
    U243,
    U244,
    U245,
    U246,
    U247,
    U248,
    U249,
    U250,
    U251,
    U252,
    U253,
    U254,
    U255;


    /**
     * Cached once, because values() returns a new array on each call.
     */
    private static final XimOpCode[] values = values();


    /**
     * Whether the op-code is a core XIM protocol op-code (otherwise it's an extension op-code).
     *
     * @return true if core XIM protocol op-code.
     */
    public boolean isCoreOpCode()
    {
        // Ordinals 0 to 127 count as core. Ordinals 128 to 255, all U placeholders here, count as
        // extension.
        return (this.ordinal() <= U127.ordinal());
    }

    /**
     * Whether we know what the op code represents.
     */
    public boolean isValid()
    {
        // Placeholder names start with 'U'. Every named constant starts with "XIM_" or is
        // RESERVED, so RESERVED counts as valid. The length test never fails for an enum
        // constant's name.
        return this.name().length() <= 0 || this.name().charAt(0) != 'U';
    }

    public byte asByte()
    {
        // Opcodes above 127 become negative bytes; for example, U200 gives -56.
        return (byte)this.ordinal();
    }

    public String getDisplayName()
    {
        return name();
    }

    public String nameAndNumber()
    {
        // For example, XIM_OPEN gives "XIM_OPEN (30)".
        return getDisplayName() + " (" + this.ordinal() + ')';
    }

    /**
     * Get the opcode for the given numeric value.
     */
    @Nullable
    public static XimOpCode getOpCode(final int value)
    {
        // Accepts 0 to 255. A negative value, such as a signed byte that was not masked with 0xFF,
        // returns null, and so does 256 or more.
        if (value >= 0 && value < values.length) {
            return values[value];
        } else {
            return null;
        }
    }

    /**
     * Get the opcode for the given named extension.
     */
    @Nullable
    public static XimOpCode getOpCodeForExtension(final String name)
    {
        // Only non-core constants are compared, by constant name, so only names such as "U130" can
        // match. Any other name returns null.
        for (final XimOpCode op : values) {
            if (!op.isCoreOpCode() &&
                op.getDisplayName().equals(name))
            {
                return op;
            }
        }

        return null;
    }
}

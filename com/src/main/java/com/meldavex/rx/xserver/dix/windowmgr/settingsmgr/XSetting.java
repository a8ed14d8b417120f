/*
 * Abstract base for one settings entry that holds a type, a name and a serial; each subclass adds
 * a typed value. The constructor rejects any name that fails isValidateEncoding. encode writes a
 * common header (type byte, one pad byte, CARD16 name length, padded name, CARD32 serial) and then
 * calls encodeData. getSizeInBytes adds up the same fields plus getBytesForType, so the two must
 * change together. debug splits its work the same way, through debugType.
 */
package com.meldavex.rx.xserver.dix.windowmgr.settingsmgr;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for all _XSETTINGS_SETTINGS elements
 */
public abstract class XSetting {
    @NotNull
    public final XSettingType type;

    @NotNull
    public final String name;

    public final int serial;

    /**
     * Construct an XSetting from a type/name/serial
     *
     * @param type the setting type
     * @param name the name (must not end in a '/')
     * @param serial the setting serial
     */
    protected XSetting(@NotNull XSettingType type, @NotNull String name, int serial) {
        validateName(name);

        this.type = type;
        this.name = name;
        this.serial = serial;
    }

    private static final String NUMERALS = "0123456789";
    private static final char SLASH = '/';

    protected static void validateName(String name) {
        if (!isValidateEncoding(name))
            throw new IllegalArgumentException("Name does not conform to allowed semantics: " + name);
    }

    /**
     * A name is valid when it is non-empty, holds only word characters and slashes, and does not
     * start with a digit. Each slash must be neither first nor last and must not be followed by a
     * digit or another slash. For example, "Net/ThemeName" passes, while "Net//X", "Net/2x" and
     * "9a" fail.
     */
    protected static boolean isValidateEncoding(String name) {
        boolean valid = false;

        // Splitting at the first invalid character gives two pieces whenever one exists, even at
        // the end ("ab-" gives "ab" and ""), so a single piece means there is none.
        if (!name.isEmpty())
            if (name.split(INVALID_CHARS_REGEX, 2).length <= 1)  // invalid chars?
                if (NUMERALS.indexOf(name.charAt(0)) == -1) {   // leading numeral?
                    valid = true;

                    int slashPos = name.indexOf(SLASH, 0);
                    while (slashPos != -1) {
                        if ((slashPos == 0) || (slashPos == name.length() - 1)) {  // none at start or end
                            valid = false;
                            break;
                        }

                        // The previous check ruled out a slash in the last position, so index
                        // slashPos + 1 exists.
                        char nextChar = name.charAt(slashPos + 1);
                        if ((NUMERALS.indexOf(nextChar) != -1) || (nextChar == SLASH)) {
                            valid = false;
                            break;
                        }

                        slashPos = name.indexOf(SLASH, slashPos + 1);
                    }
                }

        return valid;
    }

    private static final String INVALID_CHARS_REGEX = "[^\\w/]";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        XSetting that = (XSetting) o;

        if (serial != that.serial) return false;
        if (type != that.type) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = type.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + serial;
        return result;
    }

    public void debug(ProtocolDebugBuilder builder) {
        builder.enumeration("type", type);
        builder.description("name", name);
        debugType(builder);  // Delegated to child
        // Masked to unsigned, so a serial of -1 prints as 4294967295.
        builder.decimal("serial", 0xffffffffL & serial);
    }

    protected abstract void debugType(ProtocolDebugBuilder builder);

    public void encode(XByteBuffer buffer) {
        // The ordinal is the wire code, so XSettingType order (Integer 0, String 1, Color 2) must
        // not change.
        buffer.putByte(type.ordinal());
        buffer.putPAD8(1);

        buffer.putCARD16(name.length());
        buffer.putSTRING8(name, true);

        buffer.putCARD32asInt(serial);

        encodeData(buffer);
    }

    protected abstract void encodeData(XByteBuffer buffer);

    public int getSizeInBytes() {
        int size = 1;   // type
        size += 1;      // pad
        size += 2;      // name length

        size += getStringBytes(name);
        size += 4;      // serial
        size += getBytesForType();

        return size;
    }

    protected static int getStringBytes(String value) {
        return value.length() + XByteBuffer.pad(value.length());
    }

    protected abstract int getBytesForType();
}

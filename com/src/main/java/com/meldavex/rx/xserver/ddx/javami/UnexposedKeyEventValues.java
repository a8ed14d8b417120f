/*
 * Pulls four key event fields that have no public getters out of the event's paramString text.
 * This happens once, at construction, and the values are kept alongside the event. Each field is
 * found by its name followed by an equals sign, and a field that is absent yields -1.
 */
package com.meldavex.rx.xserver.ddx.javami;

import java.awt.event.KeyEvent;

/**
 * Decodes key event values that the KeyEvent class does not expose, by parsing them
 * out of the output of its paramString method. Values that are absent decode to -1.
 */

public class UnexposedKeyEventValues
{
    private static final String RAW_CODE = "rawCode=";
    private static final String SCANCODE = "scancode=";
    private static final String PRIMARY_LEVEL_UNICODE = "primaryLevelUnicode=";
    private static final String EXTENDED_KEY_CODE = "extendedKeyCode=";

    private final KeyEvent keyEvent;
    private final long rawCode;
    private final long scanCode;
    private final long primaryLevelUnicode;
    private final long extendedKeyCode;

    public UnexposedKeyEventValues(KeyEvent keyEvent)
    {
        this.keyEvent = keyEvent;

        String str = keyEvent.paramString();

        rawCode = decodeValue(str, RAW_CODE);
        scanCode = decodeValue(str, SCANCODE);
        primaryLevelUnicode = decodeValue(str, PRIMARY_LEVEL_UNICODE);
        extendedKeyCode = decodeValue(str, EXTENDED_KEY_CODE);
    }

    public KeyEvent getKeyEvent()
    {
        return keyEvent;
    }

    public long getRawCode()
    {
        return rawCode;
    }

    public long getScanCode()
    {
        return scanCode;
    }

    public long getPrimaryLevelUnicode()
    {
        return primaryLevelUnicode;
    }

    public long getExtendedKeyCode()
    {
        return extendedKeyCode;
    }

    /**
     * Takes the text from the end of the field name up to the next comma, or to the end of the
     * string if no comma follows. It parses that text with Long.decode, so both decimal and
     * 0x-prefixed hex are accepted; for example "rawCode=255," gives 255. Text that does not parse
     * throws NumberFormatException out of the constructor.
     */
    private long decodeValue(String paramString, String fieldName)
    {
        int rawCodeIndex = paramString.indexOf(fieldName);
        if (rawCodeIndex >= 0)
        {
            rawCodeIndex += fieldName.length();
            int rawCodeEndIndex = paramString.indexOf(',', rawCodeIndex);
            if (rawCodeEndIndex < 0)
            {
                rawCodeEndIndex = paramString.length();
            }
            return Long.decode(paramString.substring(rawCodeIndex, rawCodeEndIndex)).longValue();
        }
        return -1;
    }
}

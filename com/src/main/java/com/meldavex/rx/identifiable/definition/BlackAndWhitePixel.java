/*
 * XML-bound choice of black and white pixel values. Black is always a fixed number, and white is
 * fixed too except for the 255 entry, whose value depends on the screen depth.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.xserver.dix.structures.Mask;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * A white value of 255 means the white pixel is computed from the number of depth bits.
 */
@XmlEnum
@XmlType(name="black-and-white-pixel-type")
public enum BlackAndWhitePixel {
    @XmlEnumValue("black-0-white-255") BLACK0_WHITE255(0, 255),
    @XmlEnumValue("black-0-white-1") BLACK0_WHITE1(0, 1),
    @XmlEnumValue("black-1-white-0") BLACK1_WHITE0(1, 0);

    private final int black;
    private final int white;

    private BlackAndWhitePixel(final int black, final int white){
        this.black = black;
        this.white = white;
    }

    public int getBlack() {
        return black;
    }

    public int getWhite(final int depth) {
        // 255 acts as a marker, not a literal: BLACK0_WHITE255.getWhite(8) returns Mask.nBits(8),
        // while BLACK1_WHITE0.getWhite(24) returns 0 for any depth.
        switch (white) {
            case 255:
                return Mask.nBits(depth);
            default:
                return white;
        }
    }
}

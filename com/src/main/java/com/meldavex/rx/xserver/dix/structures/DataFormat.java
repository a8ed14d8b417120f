/*
 * Each constant carries a bit size. Format16 and Format16C share 16, Format32 and Format32f share
 * 32, and FormatOther reports 0.
 */
package com.meldavex.rx.xserver.dix.structures;

public enum DataFormat {
    Format8(8),
    Format16(16),
    Format16C(16),
    Format32(32),
    Format32f(32),
    Format64f(64),
    FormatOther(0);

    private final int size;

    DataFormat(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}

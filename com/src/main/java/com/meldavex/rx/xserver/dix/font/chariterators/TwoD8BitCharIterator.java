/*
 * Row-and-column iterator for one-byte characters. getByte1 returns 0 without reading, so each
 * byte is a column paired with row byte 0.
 */
package com.meldavex.rx.xserver.dix.font.chariterators;

import com.meldavex.rx.xserver.dix.font.FontInfo;

import org.jetbrains.annotations.NotNull;

public class TwoD8BitCharIterator extends TwoDCharIterator {

    public TwoD8BitCharIterator(@NotNull FontInfo fontInfo, byte[] chars, int offset, int count) {
        super(fontInfo, chars, offset, count, ONEBYTEPERCHAR);
    }

    @Override
    protected int getByte1() {
        return 0;
    }
}

/*
 * Row-and-column iterator for two-byte characters. getByte1 reads the row byte, and
 * CharIterator.next then reads the column byte.
 */
package com.meldavex.rx.xserver.dix.font.chariterators;

import com.meldavex.rx.xserver.dix.font.FontInfo;

import org.jetbrains.annotations.NotNull;

public class TwoD16BitCharIterator extends TwoDCharIterator {

    public TwoD16BitCharIterator(@NotNull FontInfo fontInfo, byte[] chars, int offset, int count) {
        super(fontInfo, chars, offset, count, TWOBYTESPERCHAR);
    }

    @Override
    protected int getByte1() {
        return getNextByte();
    }
}

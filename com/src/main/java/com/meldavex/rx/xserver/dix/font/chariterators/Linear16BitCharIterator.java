/*
 * Linear iterator for two-byte characters. getByte1 reads a real byte, so each character consumes
 * two bytes and the first byte is the high one.
 */
package com.meldavex.rx.xserver.dix.font.chariterators;

import com.meldavex.rx.xserver.dix.font.FontInfo;

import org.jetbrains.annotations.NotNull;

public class Linear16BitCharIterator extends LinearCharIterator {

    public Linear16BitCharIterator(@NotNull FontInfo fontInfo, byte[] chars, int offset, int count) {
        super(fontInfo, chars, offset, count, TWOBYTESPERCHAR);
    }

    @Override
    protected int getByte1() {
        return getNextByte();
    }
}

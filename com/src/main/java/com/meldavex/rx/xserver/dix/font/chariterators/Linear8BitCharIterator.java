/*
 * Linear iterator for one-byte characters. getByte1 returns 0 without reading, so each character
 * consumes one byte, which is used as the low byte.
 */
package com.meldavex.rx.xserver.dix.font.chariterators;

import com.meldavex.rx.xserver.dix.font.FontInfo;

import org.jetbrains.annotations.NotNull;

public class Linear8BitCharIterator extends LinearCharIterator {

    public Linear8BitCharIterator(@NotNull FontInfo fontInfo, byte[] chars, int offset, int count) {
        super(fontInfo, chars, offset, count, ONEBYTEPERCHAR);
    }

    @Override
    protected int getByte1() {
        return 0;
    }
}

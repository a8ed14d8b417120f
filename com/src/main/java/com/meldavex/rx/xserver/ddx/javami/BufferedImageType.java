package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.dix.visual.PixelSpec;

import org.jetbrains.annotations.NotNull;

public enum BufferedImageType {
    /**
     * Ordinals match java.awt.image.BufferedImage TYPE_* values (CUSTOM 0 through BYTE_INDEXED
     * 13). Reordering the entries breaks that correspondence.
     */
    CUSTOM, // Custom image type (can be byte or int based)
    INT_RGB(24, 0x00000000, 0x00ff0000, 0x0000ff00, 0x000000ff), // Integer RGB
    INT_ARGB(32, 0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff), // Integer ARGB
    INT_ARGB_PRE, // Integer ARGB with premult alpha
    INT_BGR(24, 0x000000000, 0x0000ff, 0x0000ff00, 0x00ff0000), // Integer BGR
    BYTE_BGR, // 3-byte BGR
    BYTE_ABGR, // 4-byte ABGR
    BYTE_ABGR_PRE, // 4-byte ABGR with premult alpha
    SHORT_565_RGB, // 16-bit RGB with 5-6-5 bit per component
    SHORT_555_RGB, // 16-bit RGB with 5-5-5 bit per component
    BYTE_GRAY, // 8/16-bit gray levels
    SHORT_GRAY, // 8/16-bit gray levels
    BYTE_BINARY, // 1, 2, 4-bit per pixel / indexed inverse lut
    BYTE_INDEXED(8); // 1, 2, 4, 8-bit per pixel / indexed

    private @NotNull final PixelSpec pixelSpec;

    public @NotNull PixelSpec getPixelSpec() {
        return pixelSpec;
    }

    /**
     * Entries without a depth get PixelSpec.EMPTY.
     */
    BufferedImageType() {
        this.pixelSpec = PixelSpec.EMPTY;
    }

    BufferedImageType(final int depth) {
        this.pixelSpec = PixelSpec.factory(depth);
    }

    BufferedImageType(final int depth,
                      final int aMask,
                      final int rMask,
                      final int gMask,
                      final int bMask) {
        this.pixelSpec = PixelSpec.factory(depth, aMask, rMask, gMask, bMask);
    }

    public int getAlphaMask() {
        return pixelSpec.getAlphaMask();
    }

    public int getBlueMask() {
        return pixelSpec.getBlueMask();
    }

    public int getDepth() {
        return pixelSpec.getDepth();
    }

    public int getGreenMask() {
        return pixelSpec.getGreenMask();
    }

    public int getRedMask() {
        return pixelSpec.getRedMask();
    }

    public boolean isIndexed() {
        return pixelSpec.isIndexed();
    }

    public boolean isDirect() {
        return pixelSpec.isDirect();
    }

    public boolean isNoAlpha() {
        return pixelSpec.isNoAlpha();
    }

    /**
     * Only entries built with a depth can report non-zero here.
     */
    public boolean isSupportedByX() {
        return getDepth() != 0;
    }

    /**
     * An X default must also have no alpha mask, which rules out INT_ARGB.
     */
    public boolean isSuitableXDefault() {
        return isSupportedByX() && isNoAlpha();
    }

}

package com.meldavex.rx.xserver.extensions.GLX.copysurface;

/**
 * Whether you're reading from or writing to the texture/buffer
 */
public enum GLDirection {
    /**
     * Reading selects the GL pack parameters; Writing selects the unpack parameters.
     */
    Reading,
    Writing
}

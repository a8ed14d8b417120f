package com.meldavex.rx.xserver.extensions.render.ddx.java2d;

/**
* This specifies how source picture repeats itself (the way you want to treat its left/upper coordinates
*/
public enum  ComposerRepeat {
    /**
     * No outside of left/upper-most coordinates (i.e. when repeat disabled)
     */
    None,
    /**
     * single pixel is repeated in all directions (infinitely)
     */
    Single,

    /**
     * Repeat is enabled, but pixels actually tiled
     * This case is not supported by IComposer, and anyone who wants to use the composer
     * Should check for this option returned from getComposerRepeatForSource method of PictureComposeDstA8J2D
     * and simply not call compose at all in case it is seen.
     */
    NotSupported
}

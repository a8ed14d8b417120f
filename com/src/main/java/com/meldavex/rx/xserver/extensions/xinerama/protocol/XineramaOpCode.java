/*
 * Lists Xinerama requests in order; the three Unused entries keep IsActive and QueryScreens at
 * ordinals four and five.
 */
package com.meldavex.rx.xserver.extensions.xinerama.protocol;

public enum XineramaOpCode {
    XineramaQueryVersion, Unused_1, Unused_2, Unused_3, XineramaIsActive, XineramaQueryScreens
}

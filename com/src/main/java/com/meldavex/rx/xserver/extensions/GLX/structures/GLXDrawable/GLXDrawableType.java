/*
 * Kinds of GLX drawable that a drawable reports from getType.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

public enum GLXDrawableType {
    WINDOW,
    GLXPBUFFER,
    GLXPIXMAP,
    GLXWINDOW
}

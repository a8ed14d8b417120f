/*
 * Point size kinds; unlike pixel sizes, there is no normalized scalar variant.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

public enum PointSizeAttribute {
    UNDEFINED, SCALAR, ARRAY
}

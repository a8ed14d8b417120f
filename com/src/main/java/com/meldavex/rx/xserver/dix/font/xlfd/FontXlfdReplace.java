/*
 * Enumerates four replacement choices: NONE, STAR, ZERO and VALUE.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

public enum FontXlfdReplace {
    NONE,
    STAR,
    ZERO,
    VALUE
}

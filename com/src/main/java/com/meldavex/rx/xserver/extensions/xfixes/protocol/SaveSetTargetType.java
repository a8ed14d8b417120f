/*
 * Target choices that ChangeSaveSet checks its raw target field against.
 */
package com.meldavex.rx.xserver.extensions.xfixes.protocol;

public enum SaveSetTargetType {
    Nearest,
    Root;

}

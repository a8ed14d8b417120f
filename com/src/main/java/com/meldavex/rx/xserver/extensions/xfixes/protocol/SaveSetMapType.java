/*
 * Map choices that ChangeSaveSet checks its raw map field against.
 */
package com.meldavex.rx.xserver.extensions.xfixes.protocol;

public enum SaveSetMapType {
    Map,
    Unmap;

}

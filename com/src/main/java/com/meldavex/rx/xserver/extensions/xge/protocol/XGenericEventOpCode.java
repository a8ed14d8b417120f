/*
 * Lists the generic-event extension's requests, of which only a version query exists.
 */
package com.meldavex.rx.xserver.extensions.xge.protocol;

public enum XGenericEventOpCode {
    GEQueryVersion;
}

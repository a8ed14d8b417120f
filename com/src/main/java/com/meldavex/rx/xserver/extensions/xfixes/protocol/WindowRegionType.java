/*
 * Names the two window region kinds: Bounding and Clip.
 */
package com.meldavex.rx.xserver.extensions.xfixes.protocol;

public enum WindowRegionType {
    Bounding,
    Clip;

}

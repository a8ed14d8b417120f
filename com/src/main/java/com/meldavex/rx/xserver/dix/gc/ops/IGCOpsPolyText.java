/*
 * Declares the text drawing operation, which draws a CharInfo list at x, y and returns an int.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.font.CharInfo;

import java.util.List;

public interface IGCOpsPolyText extends IGCOpsValidate {
    int polyText(Drawable target, GC gc, int x, int y, List<CharInfo> chars);
}

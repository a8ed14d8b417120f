/*
 * Contract for drawing a list of CharInfo at x,y on a drawable under a GC, returning an int.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.font.CharInfo;

import java.util.List;

public interface IGCOpsImageText extends IGCOpsValidate {
	int imageText(Drawable pDraw, GC pGC, int x, int y, List<CharInfo> chars);
}

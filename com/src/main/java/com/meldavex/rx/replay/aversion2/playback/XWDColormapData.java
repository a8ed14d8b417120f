/*
 * Holds a visual together with its color items, passed as one unit; both fields are final, and the
 * array is stored as given, not copied.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.replay.aversion2.xwd.X11WDColorItem;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUAL;

public class XWDColormapData {
    public final RawVISUAL visual;
    public final X11WDColorItem[] colorItems;

    public XWDColormapData(final RawVISUAL visual, final X11WDColorItem[] colorItems) {
        this.visual = visual;
        this.colorItems = colorItems;
    }
}

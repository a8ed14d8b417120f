/*
 * Per-pixmap sharing state, with queries and callbacks for drawing, inspection, sharing and
 * unsharing.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

public interface ShareInfo extends ShareInfoAccessor {
    boolean isShareable();

    boolean isShared();

    long getNextCheckTime();

    void unshare();

    void onAfterDrawing();

    void onNotInspected();

    void onShared();
}

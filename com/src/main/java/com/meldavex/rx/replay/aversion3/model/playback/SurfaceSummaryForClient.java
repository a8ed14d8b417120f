/*
 * Holds observable per-client surface totals: window count, pixmap count and pixmap size in KB.
 * Each setter fires a change event only when the value really changes, so bound views are notified
 * once per actual change. Identity is a fresh random UUID, so two summaries for the same client
 * index are separate models.
 */
package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.UUID;

public final class SurfaceSummaryForClient
    extends AbstractIdentifiableModel
{
    /**
     * These descriptors tie each event to its getter by property name.
     */
    public static final Property<SurfaceSummaryForClient, Integer> CLIENT_INDEX = Property.get(SurfaceSummaryForClient.class, Integer.class, "clientIndex");
    public static final Property<SurfaceSummaryForClient, Integer> WINDOW_COUNT = Property.get(SurfaceSummaryForClient.class, Integer.class, "windowCount");
    public static final Property<SurfaceSummaryForClient, Integer> PIXMAP_COUNT = Property.get(SurfaceSummaryForClient.class, Integer.class, "pixmapCount");
    public static final Property<SurfaceSummaryForClient, Float> PIXMAP_KB = Property.get(SurfaceSummaryForClient.class, Float.class, "pixmapKB");

    private final int clientIndex;
    private int windowCount;
    private int pixmapCount;
    private float pixmapKB;

    public SurfaceSummaryForClient(final int clientIndex) {
        // The display name is built from the index, e.g. index 3 gives "Client 3".
        super(UUID.randomUUID(), "Client " + clientIndex);
        this.clientIndex = clientIndex;
    }

    public int getClientIndex() {
        return clientIndex;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public void setWindowCount(final int windowCount) {
        // The equality guard keeps repeated sets of the same value from firing events.
        if (this.windowCount != windowCount) {
            // The old value is saved before overwriting so the event can carry both old and new.
            final int temp = this.windowCount;
            this.windowCount = windowCount;
            firePropertyChange(WINDOW_COUNT, temp, this.windowCount);
        }
    }

    public int getPixmapCount() {
        return pixmapCount;
    }

    public void setPixmapCount(final int pixmapCount) {
        if (this.pixmapCount != pixmapCount) {
            final int temp = this.pixmapCount;
            this.pixmapCount = pixmapCount;
            firePropertyChange(PIXMAP_COUNT, temp, this.pixmapCount);
        }
    }

    public float getPixmapKB() {
        return pixmapKB;
    }

    public void setPixmapKB(final float pixmapKB) {
        // Float.compare is used instead of != so NaN counts as equal to NaN, while 0.0 and -0.0
        // count as different.
        if (Float.compare(this.pixmapKB, pixmapKB) != 0) {
            final float temp = this.pixmapKB;
            this.pixmapKB = pixmapKB;
            firePropertyChange(PIXMAP_KB, temp, this.pixmapKB);
        }
    }
}

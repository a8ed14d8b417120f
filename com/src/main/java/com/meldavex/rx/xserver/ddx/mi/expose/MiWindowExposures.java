/*
 * Turns the regions newly exposed on a window and in its backing store into background painting, a
 * device-level exposure notice and Expose events for clients. miWindowExposures starts two empty
 * regions and has computeRegions fill them. When clients listen and the exposure has more than
 * RECTLIMIT rectangles, both regions are widened to the exposure's bounding box. The background is
 * then painted, and if any exposure remains the DDX window is told and miSendExposures sends one
 * event per rectangle in window-relative coordinates.
 */
package com.meldavex.rx.xserver.ddx.mi.expose;

import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.clientconnector.event.RawExposeEvent;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xevent.ExposeEvent;
import com.meldavex.rx.xserver.protocol.Event;

import java.awt.Point;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This implements the exposure events sent to clients.
 */
public class MiWindowExposures implements IMiWindowExposures {
    public static final Logger logger = LogManager.getLogger();

    /**
     * Rectangle count above which a listened-for exposure collapses to its bounding box; for
     * example, 26 rectangles become one box, so clients get one event instead of 26.
     */
    protected static final int RECTLIMIT = 25;

    @Override
    public void miWindowExposures(@NotNull Window window, Region windowExposed, Region backingStoreExposed) {
        RegionWriter exposureArea = RegionFactory.getInstance().createRegionWriter();
        RegionWriter backgroundArea = RegionFactory.getInstance().createRegionWriter();
        computeRegions(window, windowExposed, backingStoreExposed, backgroundArea, exposureArea);
        boolean anyClientsInterested = window.isAnyoneListeningForThis(Event.Exposure);
        // The collapse happens only when some client listens for Exposure; otherwise the exact
        // regions are kept for painting and the device notice.
        if (anyClientsInterested && exposureArea.getNumRects() > RECTLIMIT) {
            updateRegionsToExposeExtents(window, exposureArea, backgroundArea);
        }
        // With backing store, the background covers all of windowExposed, while the exposure holds
        // only what restoreAreas returned plus the backing-store part.
        window.getScreen().paintWindowBackground(window, backgroundArea);
        if (exposureArea.isNotEmpty()) {
            window.getDDXWindow().ddxExposed(exposureArea);
            if (anyClientsInterested)
                miSendExposures(window, exposureArea);
        }
    }

    /**
     * Replaces the exposure with its bounding box and widens the background to match, then clears
     * the backing store under that box using window-relative coordinates.
     */
    private void updateRegionsToExposeExtents(Window window, RegionWriter exposureArea, RegionWriter backgroundArea) {
        Box extents = exposureArea.getExtents();
        // Compared before the reset below, because the reset changes exposureArea.
        boolean areasSame = exposureArea.equals(backgroundArea);
        exposureArea.reset(extents);
        if (areasSame)
            backgroundArea.reset(extents);
        else
            backgroundArea.union(exposureArea);
        // The box can reach parts of the window that are not visible, so only the background is
        // clipped back to the clip list.
        backgroundArea.intersect(window.getClipList());
        if (window.hasBackingStore())
            window.getDDXWindow().clearBackingStore(extents.getX1() - window.getX(), extents.getY1() - window.getY(),
                                                    extents.getWidth(), extents.getHeight(), false);
    }

    /**
     * Requires both output regions to be empty, as the asserts check. Each exposed region may be
     * null or empty and is then ignored; backingStoreExposed is added to both outputs.
     */
    private void computeRegions(Window window, @Nullable Region windowExposed, @Nullable Region backingStoreExposed,
                                RegionWriter backgroundArea, RegionWriter exposureArea) {
        assert backgroundArea.isEmpty();
        assert exposureArea.isEmpty();

        Region restoreAreasResult = null;
        if (windowExposed != null && windowExposed.isNotEmpty()) {
            backgroundArea.copy(windowExposed);
            if (window.hasBackingStore()) {
                restoreAreasResult = window.getDDXWindow().restoreAreas(backgroundArea);
                exposureArea.copy(restoreAreasResult);
            } else
                exposureArea.copy(backgroundArea);
        }

        if (backingStoreExposed != null && backingStoreExposed.isNotEmpty()) {
            exposureArea.union(backingStoreExposed);
            backgroundArea.union(backingStoreExposed);
        }

        if (exposureArea.isNotEmpty()) {
            try {
                Box extents = exposureArea.getExtents();
                Point relativeXY = new Point(extents.getX1() - window.getX(), extents.getY1() - window.getY());
                // Checks the exposure's top-left corner relative to the window; for example, a
                // window at (100,50) with extents starting at (90,60) gives (-10,10), which
                // raises.
                if (relativeXY.x < 0 || relativeXY.y < 0) {
                    throw new IllegalStateException(RawExposeEvent.getNegativeExposureMessage(relativeXY.x, relativeXY.y) +
                                                            "; windowExposed=" + (windowExposed == null ? "null" : windowExposed) +
                                                            "; backingStoreExposed=" + (backingStoreExposed == null ? "null" : backingStoreExposed) +
                                                            "; restoreAreasResult=" + (restoreAreasResult == null ? "null" : restoreAreasResult) +
                                                            "; window at (" + window.getX() + "," + window.getY() + ")");
                }
            } catch (IllegalStateException e) {
                // In development mode the error propagates; otherwise it is logged and only the
                // exposure is trimmed to the window's default clip, leaving the background as
                // computed.
                if (SystemProperties.Development.isTrue()) throw e;

                logger.error("Exposure error; can also cause server-out-of-sync failure in joined sessions", e);

                exposureArea.intersect(RegionFactory.getInstance().createRegionWriter(window.getDefaultClip()));
            }
        }
    }

    /**
     * Builds one ExposeEvent per rectangle of prgn and delivers them together. The last argument
     * counts the events still to follow; with 3 rectangles it runs 2, 1, 0. The array is sized
     * from getNumRects, so iteration is expected to yield that many boxes.
     */
    public static void miSendExposures(Window window, Region prgn) {
        int         numRects;
        int         i = 0;

        numRects = prgn.getNumRects();

        ExposeEvent[] pEvent = new ExposeEvent[numRects];
        for (Box pBox: prgn) {
            pEvent[i] = new ExposeEvent(
                    window.getXID(), pBox.getX1() - window.getX(), pBox.getY1() - window.getY(),
                    pBox.getWidth(), pBox.getHeight(), numRects - i - 1);
            i++;
        }
        window.deliverExposeEvents(pEvent);
    }

    @Override
    public boolean equals(Object obj) {
        // All instances of the same class compare equal, since the class holds no instance state.
        return obj != null && getClass() == obj.getClass();
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with the class-only equality above.
        return 0;
    }
}

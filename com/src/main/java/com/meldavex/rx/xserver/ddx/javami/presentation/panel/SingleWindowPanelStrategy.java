/*
 * Paints a window panel by drawing the model's image onto the Graphics, clipped to the region the
 * model reports as valid. myPaintComponent holds the model's drawing surface for the whole paint
 * and calls paintFromModel. When topLevelInMultWM is set, it then fills any part of the clip that
 * lies outside the model's screen rectangle. Its finally block restores the original clip if a
 * step changed it, and then releases the surface. A PaintResults object carries the clip-changed
 * flag between these steps. The lifecycle and pointer hooks do nothing, and subclasses can shift
 * the image by overriding getViewOffset.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModel;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;

/**
 * Behavior for window panels for which there is a one-to-one correspondence
 * between XWindow and panel.
 */
public class SingleWindowPanelStrategy implements IWindowPanelStrategy {

    private final IPanelModel model;
    /**
     * When true, each paint also fills the part of the clip that falls outside the model's screen
     * rectangle.
     */
    private final boolean topLevelInMultWM;

    public SingleWindowPanelStrategy(IPanelModel model,
                                     final boolean multWM) {
        this.model = model;
        topLevelInMultWM = multWM;
    }

    @Override
    public void onConstruction(JPanel panel) {

    }

    /**
     * iPanel is not used, because the image depends only on the model and the Graphics.
     */
    @Override
    public void onPaint(JPanel panel, Graphics g, IContainerPanel iPanel) {
        myPaintComponent(panel, g);
    }

    @Override
    public void onRealize(JPanel panel) {

    }

    @Override
    public void onUnrealize(JPanel panel) {

    }

    @Override
    public void onShapeUpdated(JPanel panel) {
        // Do nothing
    }

    @Override
    public void onPointerEvent(MouseEvent event) {

    }

    private void myPaintComponent(JPanel panel, Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        final Shape saveClip = g2d.getClip();   // Save so I can restore.

        // Shared by the painting steps so the finally block knows whether the clip must be
        // restored.
        final PaintResults results = new PaintResults();

        try {
            // Each acquire is paired with the release in the finally block, even if painting
            // throws.
            model.acquireDrawingSurface();

            paintFromModel(panel, g2d, saveClip, results);

            if (topLevelInMultWM) {
                clearInvalidAreas(g2d, saveClip, results);
            }
        } finally {
            // The clip is restored before the surface is released, so the Graphics leaves with the
            // clip it arrived with.
            if (results.clipChanged) {
                g2d.setClip(saveClip);
            }
            model.releaseDrawingSurface();
        }
    }

    private void paintFromModel(JPanel panel, Graphics2D g2d, Shape saveClip, PaintResults results) {
        Point viewOffset = getViewOffset();

        // Per the debug text below, a null result means everything is visible and an empty region
        // means nothing is visible.
        final Region modelClip = model.getValidContentClip(viewOffset);

        if (WindowJPanel.paintLogger.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append(model.getXID()).append(" opaque=").append(panel.isOpaque() ? "true" : "false")
                    .append(" location=").append(ProtocolDebugBuilder.toString(panel.getLocationOnScreen()))
                    .append(" viewOffset=").append(ProtocolDebugBuilder.toString(viewOffset))
                    .append(" G2D clip=").append((saveClip == null) ? "<null>" :
                        (saveClip instanceof Rectangle) ?
                            ProtocolDebugBuilder.toString((Rectangle) saveClip) :
                            (ProtocolDebugBuilder.toString(saveClip.getBounds()) + " (bounds)"))
                    .append(" model clip=").append((modelClip == null) ? "<All Visible>" :
                            (modelClip.isEmpty()) ? "<Nothing Visible>" :
                                modelClip.toString());

            WindowJPanel.paintLogger.debug(sb.toString());
        }

        if (null != modelClip) {
            if (modelClip.isEmpty()) {
                // Nothing is drawn, but the caller still runs clearInvalidAreas afterwards.
                results.anyPainted = false;
                return;
            }

            // For a rectangular clip, a new region starts from that rectangle and is intersected
            // with the model clip, then installed as the clip.
            if (saveClip instanceof Rectangle) {
                Box saveClipBox = new Box((Rectangle)saveClip);

                // The intersection is skipped only when modelClip.hasNoRects() is true and its
                // extents equal the current clip box; the clip then stays as is and clipChanged
                // stays false.
                if ((!modelClip.hasNoRects()) || (!modelClip.getExtents().equals(saveClipBox))) {
                    RegionWriter writer = RegionFactory.getInstance().createRegionWriter(saveClipBox);
                    writer.intersect(modelClip);
    
                    g2d.setClip(writer);
                    results.clipChanged = true;
                }
            } else {
                // This branch also covers a null clip; Graphics2D.clip then makes modelClip the
                // whole clip.
                g2d.clip(modelClip);
                results.clipChanged = true;
            }
        }

        // The surface is released while the image is drawn and re-acquired afterwards.
        final Image image = model.getImage();

        // Transform that shifts the image by the view offset
        final AffineTransform transform = model.getShiftTransform(viewOffset);

        if (WindowJPanel.paintLogger.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();

            sb.append(model.getXID()).append(" clipChanged=")
                    .append(results.clipChanged).append(" transform=")
                    .append(ProtocolDebugBuilder.toString(transform))
                    .append(" image size=[")
                    .append(image.getWidth(null))
                    .append(',').append(image.getHeight(null))
                    .append(']');

            WindowJPanel.paintLogger.debug(sb.toString());
        }

        try {
            // The release here is undone by the acquire in the finally block, so the surface is
            // held again when control returns to myPaintComponent, keeping its final release
            // balanced even if drawImage throws.
            model.releaseDrawingSurface();
            g2d.drawImage(image, transform, null);
        } finally {
            model.acquireDrawingSurface();
        }
    }

    /**
     * Get the offset to use when constructing the panel model's shift transform.
     *
     * @return  point
     */
    protected Point getViewOffset() {
        // The default of (0,0) draws the image at the panel origin with no shift.
        return new Point(0, 0);
    }

    /**
     * The area filled is the clip bounds minus the screen rectangle. For example, bounds of 0,0
     * 800x600 and a screen rectangle of 0,0 640x480 leave an L-shaped strip: x from 640 to 800 for
     * the full height, plus y from 480 to 600 below. That strip is painted.
     */
    private void clearInvalidAreas(Graphics2D g2d, Shape saveClip, PaintResults results) {
        final Rectangle screenRect = model.getScreenRectangle();

        // Without a clip there are no bounds to subtract from, so nothing is filled.
        if (saveClip == null) {
            return;
        }

        // Fill the part of the clip that lies outside the screen rectangle
        // to clear any leftover painted artifacts there.
        Box clipBounds = new Box(saveClip.getBounds());
        RegionWriter myClip =
                RegionFactory.getInstance().createRegionWriter(clipBounds);
        myClip.subtract(RegionFactory.getInstance().createRegionWriter(new Box(screenRect)));

        if (myClip.isNotEmpty()) {
            Paint color;
            if (WindowJPanel.paintLogger.isDebugEnabled()) {
                WindowJPanel.paintLogger.debug(model.getXID() +
                        " clearing invalid area; clip bounds=" + clipBounds +
                        ", screenRect=" + ProtocolDebugBuilder.toString(screenRect) +
                        ", invalid=" + myClip);
                // Cyan is used only when debug logging is on, which makes the cleared areas
                // visible; otherwise they are filled black.
                color = Color.CYAN;
            } else {
                color = Color.BLACK;
            }

            // The flag ensures the finally block in myPaintComponent puts the original clip back
            // after the fill.
            results.clipChanged = true;
            g2d.setClip(myClip);
            g2d.setPaint(color);
            g2d.fill(myClip);
        }
    }

    /**
     * Simple class used to establish context for painting.
     */
    private static class PaintResults {
        /** Set by the painting code if the clip was modified. */
        protected boolean clipChanged = false;

        /** Cleared by the painting code if nothing was visible to paint. */
        protected boolean anyPainted = true;
    }
}

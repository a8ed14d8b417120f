/*
 * Base Swing panel for one X window. It stores the window's XID, its panel model and a strategy,
 * and hands painting and the realize, unrealize, shape-update and pointer events to the strategy,
 * passing itself. The constructor sets an absolute layout and double buffering, then calls
 * strategy.onConstruction last, after its own fields are set. Repaint requests are logged at debug
 * level to the shared Painting logger.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModel;
import com.meldavex.rx.xserver.ddx.javami.presentation.XFrame;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A JPanel that represents a window.
 */
public abstract class WindowJPanel extends JPanel
        implements IContainerPanel {

    public static final String PAINTING_LOGGER_NAME = "Painting";

    /**
     * Shared with the strategy classes, which log their painting steps here too.
     */
    public static final Logger paintLogger = LogManager.getLogger(PAINTING_LOGGER_NAME);

    private final XID xWindowID;
    private final IPanelModel surface;
    private final IWindowPanelStrategy strategy;

    public WindowJPanel(XID xWindowID, IPanelModel surface,
                        IWindowPanelStrategy strategy) {
        super();

        this.xWindowID = xWindowID;
        this.surface = surface;
        this.strategy = strategy;
        // With no layout manager, children keep whatever location and size they are given.
        setLayout(null);

        setDoubleBuffered(XFrame.doubleBuffer);

        if (WindowJPanel.paintLogger.isDebugEnabled()) {
            WindowJPanel.paintLogger.debug(getXID() + " panel created," +
                    " opaque=" + (isOpaque() ? "true" : "false"));
        }

        // This runs inside the superclass constructor, before subclass field initializers. For
        // example, HierarchyParentPanel's containerImpl is still null here, so onConstruction must
        // not touch containment methods.
        strategy.onConstruction(this);
    }

    @Override
    public XID getXID() {
        return xWindowID;
    }

    @Override
    public void repaint(int x, int y, int width, int height) {
        WindowJPanel.paintLogger.debug("Repaint request for {} {} (JPanel)",
                getXID(), ProtocolDebugBuilder.toString(x, y, width, height));

        super.repaint(x, y, width, height);
    }

    @Override
    public boolean isSameSurface(IPanelModel pSurface) {
        return surface.isSameModel(pSurface);
    }

    @Override
    public Point getJPanelOrigin() {
        // This panel is itself the JPanel, so its origin is at 0,0
        return new Point(0, 0);
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        // Returning false tells Swing that children may overlap, so a repaint also paints siblings
        // that overlap the dirty area.
        return false;
    }

    public void onPointerMotion(final MouseEvent event) {
        strategy.onPointerEvent(event);
    }

    public void onRealize() {
        strategy.onRealize(this);
    }

    public void onShapeUpdated() {
        strategy.onShapeUpdated(this);
    }

    public void onUnrealize() {
        strategy.onUnrealize(this);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // super.paintComponent is not called, so JPanel's background fill is skipped and the
        // strategy does all of this panel's own drawing.
        strategy.onPaint(this, g, this);
    }

    @Override
    public void paintImmediately(int x, int y, int w, int h) {
        WindowJPanel.paintLogger.debug("Repaint (immediate) for {} {} (JPanel)",
                getXID(), ProtocolDebugBuilder.toString(x, y, w, h));
        super.paintImmediately(x, y, w, h);
    }

    @Override
    public String toString() {
        return "WindowJPanel{" +
                "xWindowID=" + xWindowID +
                '}';
    }
}

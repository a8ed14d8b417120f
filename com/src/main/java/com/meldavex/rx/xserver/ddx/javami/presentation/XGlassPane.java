package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JPanel;

/**
 * A specialized mouse trapping panel used when an X client pops up a modal window. <p/>
 * <p/>
 * It is difficult to take events away from this component, only from its parent, the RootPaneContainer. When the ddx
 * wants it acting as a modal, it makes itself visible. When it wants to stop being a modal, it "requests to be
 * removed" from the RootPaneContainer. We can't truly remove it, as it turns out... effectively we return it to hidden.
 */
public class XGlassPane extends JPanel {
    /**
     * Create a new glass pane.
     */
    public XGlassPane() {

        // Starts hidden, so it traps no mouse events until it is explicitly made visible.
        setVisible(false);
        // Not opaque, so the content beneath still shows through while it is visible.
        setOpaque(false);
        // A null layout means children keep exactly the bounds they are given.
        setLayout(null);
    }

    /**
     * Override method to add some debug logging as well.
     *
     * @param g the graphics to draw on
     */
    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // The debug string is built only when debug logging is enabled, keeping normal painting
        // cheap.
        if (WindowJPanel.paintLogger.isDebugEnabled()) {
            Shape clip = g2.getClip();

            WindowJPanel.paintLogger.debug("XGlassPane" +
                    " opaque=" + (isOpaque() ? "true" : "false") +
                    " location=" + ProtocolDebugBuilder.toString(getLocationOnScreen()) +
                    " drawing bounds=" + (clip==null?"<null>":ProtocolDebugBuilder.toString(clip.getBounds())));
        }
        // Because the pane is not opaque, this does not fill a background.
        super.paintComponent(g);
    }
}

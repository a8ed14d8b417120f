package com.meldavex.rx.xserver.ddx.javami.presentation.cursor;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A Java component implementing a no-frills Glass Pane cursor. The component is sized to the cursor image and draws
 * the image unscaled at its origin.
 */
public class GlassCursorComponent extends JComponent {
    final private XID xid;
    final private Image image;

    /**
     * Construct a new Glass Cursor Component based on the given image
     *
     * @param xid of the cursor (used for debug)
     * @param image the image to display as our cursor
     */
    public GlassCursorComponent(XID xid, BufferedImage image) {
        super();
        this.xid = xid;
        this.image = image;
        // The size comes from the BufferedImage, whose dimensions are known at once, so bounds
        // match the image exactly.
        setSize(image.getWidth(), image.getHeight());
        if (WindowJPanel.paintLogger.isDebugEnabled()) {
            WindowJPanel.paintLogger.debug(this.xid + " GlassCursorComponent created," +
                    " size=" + this.getWidth() + 'x' + this.getHeight());
        }
    }

    /**
     * Paint a Java component with an x image as the contents, overlaying it with SRCOVER mode (opaque but with alpha).
     * @param g graphics used for painting
     */
    @Override
    public void paintComponent(Graphics g) {
        // The cast assumes Swing supplies a Graphics2D, as it does for lightweight components.
        Graphics2D g2 = (Graphics2D) g;
        if (WindowJPanel.paintLogger.isDebugEnabled()) {
            Shape clip = g2.getClip();

            WindowJPanel.paintLogger.debug(
                    xid +
                            " opaque=" + (isOpaque() ? "true" : "false") +
                            " location=" + getLocationOnScreen() +
                            " drawing bounds=" + (clip==null?"<null>":clip.getBounds().toString())
            );
        }

        // SrcOver blends the image's alpha over what is beneath, so transparent pixels leave the
        // content visible.
        final AlphaComposite composite = AlphaComposite.SrcOver;
        g2.setComposite(composite);
        // The image is drawn unscaled at the origin; a null observer is enough for a fully loaded
        // BufferedImage.
        g2.drawImage(image, 0, 0, null);
    }
}

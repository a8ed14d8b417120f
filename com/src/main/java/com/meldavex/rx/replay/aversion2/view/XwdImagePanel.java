/*
 * Panel that draws an XWD image at its top-left corner and sizes itself to that image. When the
 * image is null, its preferred size is 1x1.
 */
package com.meldavex.rx.replay.aversion2.view;

import com.meldavex.rx.replay.aversion2.xwd.X11WDFile;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

public class XwdImagePanel
    extends JPanel
{
    private X11WDFile xwdFile;

    public XwdImagePanel()
    {
        setImage(null);
    }

    public void setImage(@Nullable final X11WDFile xwdFile)
    {
        this.xwdFile = xwdFile;

        if (this.xwdFile == null) {
            setPreferredSize(new Dimension(1, 1));
        } else {
            // The width and height come from the file header, so the panel reserves exactly the
            // image area.
            setPreferredSize(new Dimension(this.xwdFile.header.imageWidth.value, this.xwdFile.header.imageHeight.value));
        }

        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g)
    {
        Graphics2D g2d = (Graphics2D)g;

        // The superclass clears the background first, and the image is then drawn over it at the
        // origin.
        super.paintComponent(g);

        if (this.xwdFile != null) {
            g2d.drawImage(this.xwdFile.getImage(), null, null);
        }
    }
}

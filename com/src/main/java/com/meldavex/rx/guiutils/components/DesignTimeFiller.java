/*
 * Placeholder label with a fixed preferred size, centered text and a line border, shown as content
 * when a pane has no real component.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;

class DesignTimeFiller extends JLabel {

    DesignTimeFiller(final int width, final int height) {
        super("Control Content");
        setOpaque(true);
        setVerticalAlignment(SwingConstants.CENTER);
        setHorizontalAlignment(SwingConstants.CENTER);
        setPreferredSize(new Dimension(width, height));
    }

    /**
     * JLabel's constructor and each look-and-feel change call this; a null or look-and-feel border
     * becomes a line in the theme's frame shadow color, while a border set by code is kept.
     */
    public void updateUI() {
        super.updateUI();
        final Border border = getBorder();
        if (border == null || (border instanceof UIResource)) {
            setBorder(BorderFactory.createLineBorder(
                    UIManager.getColor("InternalFrame.borderShadow")));
        }
    }

}

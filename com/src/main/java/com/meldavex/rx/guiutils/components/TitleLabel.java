/*
 * Applies the look and feel's titled-border title color and font to a label each time its UI is
 * installed or updated, so it matches border titles.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

/**
 * Label that takes its color and font from the titled border defaults.
 */
class TitleLabel extends JLabel {
    TitleLabel(String title) {
        super(title);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        final Color foreground = getForeground();
        // Only null or UIResource values are replaced, so a color or font the caller set
        // explicitly survives a look-and-feel change.
        if (foreground == null || foreground instanceof UIResource) {
            setForeground(UIManager.getColor("TitledBorder.titleColor"));
        }
        final Font font = getFont();
        if (font == null || font instanceof UIResource) {
            setFont(UIManager.getFont("TitledBorder.font"));
        }
    }
}

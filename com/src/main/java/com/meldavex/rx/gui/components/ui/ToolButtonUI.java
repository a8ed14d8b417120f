/*
 * Paints icon-only tool buttons through one shared delegate: installDefaults turns on rollover
 * tracking, and paint draws a rounded outline for an enabled button that is hovered or armed, then
 * lets the basic UI paint the rest on top.
 */
package com.meldavex.rx.gui.components.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

import org.jetbrains.annotations.NotNull;

/**
 * UI of icon-only tool buttons. The button's background shows only while it is opaque (while hovered); a rolled
 * over or pressed button also gets an outline in a darker shade of its background, and a pressed one shifts its
 * icon by a pixel.
 */
public class ToolButtonUI extends BasicButtonUI {

    @NotNull
    private final static ToolButtonUI instance = new ToolButtonUI();

    private ToolButtonUI() {}

    /**
     * Every button gets the same instance, which works because the delegate keeps no per-button
     * state.
     */
    public static ComponentUI createUI(JComponent b) {
        return instance;
    }

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        // Without rollover enabled the model's rollover flag never turns on, and hovering would
        // draw no outline.
        b.setRolloverEnabled(true);
        b.setFocusPainted(false);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        AbstractButton b = (AbstractButton) c;
        ButtonModel model = b.getModel();
        if (b.isEnabled() && (model.isRollover() || model.isArmed())) {
            Color initialColor = g.getColor();
            Color background = b.getBackground();
            g.setColor(background != null ? background.darker() : Color.gray);
            // Width and height less one keep the right and bottom strokes inside the button; the
            // corner arcs are 4 pixels.
            g.drawRoundRect(0, 0, b.getWidth() - 1, b.getHeight() - 1, 4, 4);
            g.setColor(initialColor);
        }
        // Called after the outline so the icon is drawn over it.
        super.paint(g, c);
    }

    /**
     * BasicButtonUI paints the icon of a pressed button shifted by this offset.
     */
    @Override
    protected int getTextShiftOffset() {
        return 1;
    }
}

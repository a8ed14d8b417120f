/*
 * Look-and-feel delegate for buttons in which one shared instance serves every button. When it
 * installs, it makes the button focusable and gives it a 2px empty right border. Its focus
 * painting draws a black dashed rectangle that extends RIGHT_SPACE pixels past the view rectangle,
 * into that border.
 */
package com.meldavex.rx.gui.components.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

import org.jetbrains.annotations.NotNull;

public class DropButtonUI extends BasicButtonUI {

    private static final int RIGHT_SPACE = 2;

    @NotNull
    private final static DropButtonUI instance = new DropButtonUI();

    private DropButtonUI() {}

    public static ComponentUI createUI(JComponent b) {
        // The same instance is returned whatever b is, which works because the delegate keeps no
        // per-button fields.
        return instance;
    }

    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);
        b.setFocusable(true);
        // The 2px right inset makes room for the RIGHT_SPACE extension of the focus rectangle.
        b.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, RIGHT_SPACE));
    }

    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        // Restored afterwards so later painting with g keeps the caller's color.
        Color initialColor = g.getColor();
        g.setColor(Color.black);
        // The extra width reaches into the right border, so a viewRect 50px wide gives a dashed
        // rectangle 52px wide.
        BasicGraphicsUtils.drawDashedRect(g, viewRect.x, viewRect.y, viewRect.width + RIGHT_SPACE, viewRect.height);
        g.setColor(initialColor);
    }
}

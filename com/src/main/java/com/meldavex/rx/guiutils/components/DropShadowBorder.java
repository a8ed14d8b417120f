/*
 * Draws a gray one-pixel rectangle inset from the right and bottom by the shadow width, then fills
 * that margin with lines that fade outward. The insets reserve room for the line and the shadow so
 * content does not cover them.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A thin line border with a soft shadow along its right and bottom edges, as if the component floated above its
 * parent.
 */
public class DropShadowBorder extends AbstractBorder
{
    /** Width of the shadow, in pixels. */
    private static final int SHADOW_SIZE = 4;
    private static final Color LINE_COLOR = Color.GRAY;

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Color initialColor = g.getColor();
        // E.g. a width of 100 leaves w = 96, so the outline spans x to x + 95 and columns 96 to 99
        // hold the shadow.
        int w = width - SHADOW_SIZE;
        int h = height - SHADOW_SIZE;
        g.setColor(LINE_COLOR);
        g.drawRect(x, y, w - 1, h - 1);
        // Each step of the shadow is fainter and further out, offset so the top left corner stays clear.
        for (int i = 0; i < SHADOW_SIZE; i++)
        {
            // Alpha steps through 60, 45, 30 and 15 for i = 0 to 3.
            g.setColor(new Color(0, 0, 0, 60 - i * 60 / SHADOW_SIZE));
            g.drawLine(x + w + i, y + SHADOW_SIZE, x + w + i, y + h + i);
            g.drawLine(x + SHADOW_SIZE, y + h + i, x + w + i - 1, y + h + i);
        }
        g.setColor(initialColor);
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        return new Insets(1, 1, 1 + SHADOW_SIZE, 1 + SHADOW_SIZE);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        insets.set(1, 1, 1 + SHADOW_SIZE, 1 + SHADOW_SIZE);
        return insets;
    }

    @Override
    public boolean isBorderOpaque()
    {
        // Not opaque: the shadow is translucent and its corners are left unpainted.
        return false;
    }
}

/*
 * Paints SelectionButtons as flat toggles with three looks: normal, rollover and selected. One
 * instance serves every button. It copies palette colors into each button on install, then listens
 * for item and mouse events and switches the look before repainting. The pressedButton field is
 * shared across all buttons, so a press on one button suppresses rollover on the others until
 * release.
 */
package com.meldavex.rx.gui.components.ui;

import com.meldavex.rx.gui.components.SelectionButton;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicToggleButtonUI;

import org.jetbrains.annotations.Nullable;

public class SelectionButtonUI extends BasicToggleButtonUI implements ItemListener, MouseListener {
    private static final int EMPTY_SPACE = 2;

    /**
     * Every button shares this instance, so per-button state lives on the button itself and only
     * pressedButton is kept here.
     */
    private final static SelectionButtonUI instance = new SelectionButtonUI();

    @Nullable private AbstractButton pressedButton;

    private SelectionButtonUI() {
        super();
    }

    public static ComponentUI createUI(JComponent b) {
        return instance;
    }

    /**
     * Requires a SelectionButton, because the cast fails on any other button. A color is taken
     * from UIManager only when it is unset or a UIResource, so colors the application set itself
     * survive a UI reinstall.
     */
    @Override
    protected void installDefaults(AbstractButton b) {
        super.installDefaults(b);

        SelectionButton button = (SelectionButton) b;

        if (button.getSelectedColor() == null || button.getSelectedColor() instanceof UIResource) {
            button.setSelectedColor(UIManager.getColor(SelectionButton.SelectionButton_selectedColor));
        }

        if (button.getRolloverColor() == null || button.getRolloverColor() instanceof UIResource) {
            button.setRolloverColor(UIManager.getColor(SelectionButton.SelectionButton_rolloverColor));
        }

        if (button.getBorderColor() == null || button.getBorderColor() instanceof UIResource) {
            button.setBorderColor(UIManager.getColor(SelectionButton.SelectionButton_borderColor));
        }

        if (button.getSelectedForegroundColor() == null || button.getSelectedForegroundColor() instanceof UIResource) {
            button.setSelectedForegroundColor(UIManager.getColor(SelectionButton.SelectionButton_selectedForegroundColor));
        }

        if (button.getForegroundColor() == null || button.getForegroundColor() instanceof UIResource) {
            button.setForegroundColor(UIManager.getColor(SelectionButton.SelectionButton_foregroundColor));
        }

        button.setHorizontalAlignment(SwingConstants.LEFT);

        // border space + line in case of a mouse rollover
        button.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(button.getBorderColor()),
                BorderFactory.createEmptyBorder(EMPTY_SPACE, EMPTY_SPACE, EMPTY_SPACE, EMPTY_SPACE)));

        if (button.isSelected()) {
            setSelected(button);
        } else {
            setNormal(button);
        }
    }

    @Override
    protected void installListeners(AbstractButton b) {
        super.installListeners(b);
        b.addItemListener(this);
        b.addMouseListener(this);
    }

    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
        // Expands the view rectangle by the border insets so the dashed mark outlines the whole
        // button. With the 1-pixel line plus 2 empty pixels the insets are 3, so a 100x30 button's
        // view (3,3,94,24) yields (0,0,100,30).
        Insets insets = b.getBorder().getBorderInsets(b);
        BasicGraphicsUtils.drawDashedRect(g, viewRect.x - insets.left, viewRect.y - insets.top,
                viewRect.width + insets.left + insets.right, viewRect.height + insets.top + insets.bottom);
    }

    /**
     * Each look method does nothing on a disabled button, which keeps its last look. The normal
     * look clears opacity so no background is filled, and it leaves the background color as it
     * was.
     */
    private void setNormal(SelectionButton b) {
        if (b.isEnabled()) {
            b.setOpaque(false);
            b.setBorderPainted(false);
            b.setForeground(b.getForegroundColor());
        }
    }

    private void setSelected(SelectionButton b) {
        if (b.isEnabled()) {
            b.setOpaque(true);
            b.setBorderPainted(true);
            b.setBackground(b.getSelectedColor());
            b.setForeground(b.getSelectedForegroundColor());
        }
    }

    private void setRollover(SelectionButton b) {
        if (b.isEnabled()) {
            b.setOpaque(true);
            b.setBorderPainted(true);
            b.setBackground(b.getRolloverColor());
            b.setForeground(b.getForegroundColor());
        }
    }
    
    /**
     * For button item events the item is the button itself, so the cast holds for the buttons this
     * UI listens to.
     */
    public void itemStateChanged(ItemEvent e) {
        SelectionButton b = (SelectionButton) e.getItem();
        if (b.isSelected()) {
            setSelected(b);
        } else {
            setNormal(b);
        }
        b.repaint();
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        SelectionButton b = (SelectionButton) e.getComponent();
        // Re-entering the button still held down, or a selected one, shows the selected look.
        // Rollover appears only when no button is pressed, so dragging a press over other buttons
        // leaves them unchanged.
        if (b.equals(pressedButton) || b.isSelected()) {
            setSelected(b);
        } else if (pressedButton == null) {
            setRollover(b);
        }
        b.repaint();
    }

    public void mouseExited(MouseEvent e) {
        SelectionButton b = (SelectionButton) e.getComponent();
        if (b.isSelected()) {
            setSelected(b);
        } else {
            setNormal(b);
        }
        b.repaint();
    }

    /**
     * The selected look shows as soon as the button is pressed, before the toggle commits on
     * release.
     */
    public void mousePressed(MouseEvent e) {
        SelectionButton b = (SelectionButton) e.getComponent();
        pressedButton = b;
        setSelected(b);
        b.repaint();
    }

    public void mouseReleased(MouseEvent e) {
        SelectionButton b = (SelectionButton) e.getComponent();
        pressedButton = null;
        // Checks the pointer with contains because the release is delivered to the pressed button
        // even when the pointer has left it.
        if (b.isSelected()) {
            setSelected(b);
        } else if (b.contains(e.getPoint())) {
            setRollover(b);
        } else {
            setNormal(b);
        }
        b.repaint();
    }

}

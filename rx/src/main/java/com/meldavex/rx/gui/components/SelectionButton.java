/*
 * Defines a stretchable toggle button whose look comes from SelectionButtonUI. Loading the class
 * maps the button's UI class ID to that UI and copies five palette colors from ColorManager into
 * UIManager defaults. When an instance installs its UI, the lookup goes through getUIClassID, and
 * the UI's installDefaults fills the color fields from those keys. Two listeners keep a tooltip
 * while the text is truncated and scroll the button into view on focus.
 */
package com.meldavex.rx.gui.components;

import com.meldavex.rx.gui.ColorManager;
import com.meldavex.rx.gui.components.ui.SelectionButtonUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JToggleButton;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public class SelectionButton extends JToggleButton {
    @NotNull
    public static final String uiClassID = "SelectionButton";

    /**
     * These are null until SelectionButtonUI.installDefaults fills them, and a non-UIResource
     * value set beforehand is kept. The setters only store the value; the UI applies it on the
     * next state change.
     */
    private Color selectedColor;
    private Color selectedForegroundColor;
    private Color foregroundColor;
    private Color rolloverColor;
    private Color borderColor;

    public static final String SelectionButton_selectedColor = "SelectionButton_selectedColor";
    public static final String SelectionButton_rolloverColor = "SelectionButton_rolloverColor";
    public static final String SelectionButton_borderColor = "SelectionButton_borderColor";
    public static final String SelectionButton_selectedForegroundColor = "SelectionButton_selectedForegroundColor";
    public static final String SelectionButton_foregroundColor = "SelectionButton_foregroundColor";

    static {
        // This runs at class initialization, before any constructor, so the UI and color keys are
        // already registered when the first instance installs its UI.
        UIManager.put(uiClassID, SelectionButtonUI.class.getName());
        UIManager.put(SelectionButton_rolloverColor, ColorManager.getInstance().getSelectionButtonRolloverColor());
        UIManager.put(SelectionButton_selectedColor, ColorManager.getInstance().getSelectionButtonSelectedColor());
        UIManager.put(SelectionButton_borderColor, ColorManager.getInstance().getSelectionButtonBorderColor());
        UIManager.put(SelectionButton_selectedForegroundColor, ColorManager.getInstance().getSelectionButtonSelectedForegroundColor());
        UIManager.put(SelectionButton_foregroundColor, ColorManager.getInstance().getSelectionButtonForegroundColor());
    }

    private final ComponentListener componentListener = new ComponentListener() {
        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentResized(ComponentEvent e) {
            // Compares against the superclass preferred width, which is the text's natural width,
            // because this class reports a preferred width of only 10. For example, a 60-pixel
            // button whose text needs 90 pixels gets its text as a tooltip.
            if (getSize().width < SelectionButton.super.getPreferredSize().width) {
                setToolTipText(getText());
            } else {
                setToolTipText(null);
            }
        }

        public void componentShown(ComponentEvent e) {
        }
    };

    private final FocusListener focusListener = new FocusListener() {
            public void focusGained(FocusEvent e) {
                // The rectangle is in the button's own coordinates, so an enclosing scroll pane
                // scrolls until the whole button shows.
                scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight()));
            }

            public void focusLost(FocusEvent e) {
            }
    };

    public SelectionButton() {
        super();
        addComponentListener(componentListener);
        addFocusListener(focusListener);
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color selectedColor) {
        this.selectedColor = selectedColor;
    }

    public Color getSelectedForegroundColor() {
        return selectedForegroundColor;
    }

    public void setSelectedForegroundColor(Color selectedForegroundColor) {
        this.selectedForegroundColor = selectedForegroundColor;
    }

    public Color getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(Color foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public Color getRolloverColor() {
        return rolloverColor;
    }

    public void setRolloverColor(Color rolloverColor) {
        this.rolloverColor = rolloverColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public Dimension getMaximumSize() {
        // Unbounded width lets layouts such as BoxLayout stretch the button across the container,
        // while the height stays the natural one.
        return new Dimension(Integer.MAX_VALUE, super.getMaximumSize().height);
    }

    @Override
    public Dimension getPreferredSize() {
        // A width of 10 lets the container shrink the button below its text width; the resize
        // listener then supplies the tooltip.
        return new Dimension(10, super.getPreferredSize().height);
    }

    @Override
    public Dimension getMinimumSize() {
        // returning a small value allows us to expand/contract as needed
        return new Dimension(10, super.getMinimumSize().height);
    }
}

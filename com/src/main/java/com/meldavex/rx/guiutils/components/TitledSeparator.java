package com.meldavex.rx.guiutils.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;

/**
 * This component is used to visually separate components grouped with the TitledSeparator.
 */
public class TitledSeparator extends JComponent {
    private static final int TEXT_GAP = 4;

    @NotNull private final JLabel label;

    /**
     * Create a new TitledSeparator with default title 'Title'.
     */
    public TitledSeparator() {
        this("Title");
    }

    /**
     * Create a new TitledSeparator with the given title.
     *
     * @param title   The title to be displayed in the separator.
     */
    public TitledSeparator(final String title) {
        label = new TitleLabel(title);
        final JSeparator separator = new JSeparator();

        setLayout(new GridBagLayout());
        final GridBagConstraints gbc = new GridBagConstraints();
        // The same constraints are reused for each add; gridx stays RELATIVE, so the children form
        // one row from left to right.
        gbc.anchor = GridBagConstraints.WEST;

        add(label, gbc);
        add(Box.createHorizontalStrut(TEXT_GAP), gbc);
        // Only the separator takes extra width and stretches; the label and the strut keep their
        // preferred size.
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(separator, gbc);
    }

    /**
     * Set the text to be displayed in this TitledSeparator.
     *
     * @param newValue The new text to be used for the TitledSeparator.
     */
    public void setText(final String newValue) {
        // The old value comes from the label, since getText() reads the label.
        final String oldValue = getText();
        label.setText(newValue);
        firePropertyChange("text", oldValue, newValue);
    }

    /**
     * Get the text used for the title of the separator.
     *
     * @return The current text displayed for the separator.
     */
    public String getText() {
        return label.getText();
    }

    /**
     * Set the text color for painting.
     *
     * @param newValue Set text color of the title.
     */
    public void setForeground(final Color newValue) {
        // Foreground and font live on the label, so the events report the label's previous value.
        final Color oldValue = getForeground();
        label.setForeground(newValue);
        firePropertyChange("foreground", oldValue, newValue);
    }

    /**
     * Get the color in which the text is painted.
     *
     * @return The foreground color of the title.
     */
    public Color getForeground() {
        return label.getForeground();
    }

    /**
     * Set the text font for painting.
     *
     * @param newValue The font for this title.
     */
    public void setFont(final Font newValue) {
        final Font oldValue = getFont();
        label.setFont(newValue);
        firePropertyChange("font", oldValue, newValue);
    }

    /**
     * Return the font for painting the title of this component.
     *
     * @return Return the font used for painting the title of this component.
     */
    public Font getFont() {
        return label.getFont();
    }
}

package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.guiutils.MnemonicString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

import org.jetbrains.annotations.Nullable;

/**
 * A simple control / content panel with automatic drop functionality.  The control
 * is a JCheckBox shown in a header row, with the content placed below it.
 */
public class CheckBoxDropPane extends ToggledDropPane {
    /**
     * Field initializers run after super(...) returns, so controlButton is already set from the
     * constructor argument.
     */
    private final DropCheckHeader headerPanel = new DropCheckHeader(controlButton);

    private final JPanel viewPanel = new JPanel(new BorderLayout());

    /**
     * Creates a new CheckBoxDropPane instance with default check box text.
     */
    public CheckBoxDropPane() {
        this("Title", null);
    }

    /**
     * Creates a new CheckBoxDropPane instance, with the specified title.
     *
     * @param label the text label for the checkbox control
     */
    public CheckBoxDropPane(String label) {
        this(label, null);
    }
    
    /**
     * Creates a new CheckBoxDropPane instance, with the specified title and content.
     *
     * @param label the text label for the checkbox control
     * @param comp the content for drop pane
     */
    public CheckBoxDropPane(String label, @Nullable Component comp) {
        // createControlButton is static because its result is passed to super before the instance
        // exists.
        super(createControlButton(label));
        
        viewPanel.add(viewport, BorderLayout.CENTER);
        if (comp!=null) {
            setContent(comp);
        }
        else {
            // A filler fills the content area when no content is given.
            setContent(new DesignTimeFiller(100, 40));
        }

        setOpaque(false);
        // Replaces the layout set earlier with a grid bag of two rows: the header, then the
        // indented content.
        setLayout(new GridBagLayout());
        layoutContainer();
        
    }

    /**
     * Sets whether the header separator is shown.
     *
     * @param newValue true if the separator is shown
     */
    public void setSeparatorEnabled(boolean newValue) {
        boolean oldValue = isSeparatorEnabled();
        headerPanel.setSeparatorEnabled(newValue);
        firePropertyChange("separatorEnabled", oldValue, newValue);
    }

    /**
     * Gets whether the header separator is shown.
     *
     * @return true if the separator is shown
     */
    public boolean isSeparatorEnabled() {
        return headerPanel.isSeparatorEnabled();
    }

    /**
     * Sets the content component for the drop pane.
     *
     * @param component the new content component
     */
    public void setContent(Component component) {
        Component oldValue = getContent();
        // Swaps the view directly, without animation.
        viewport.setView(component);
        firePropertyChange("content", oldValue, component);
    }

    /**
     * Gets the content component for the drop pane.
     *
     * @return the content component for the drop pane
     */
    public Component getContent() {
        return viewport.getView();
    }

    /**
     * Sets whether the drop pane is enabled.
     *
     * @param newValue true if the drop pane is enabled
     */
    public void setEnabled(boolean newValue) {
        // The enabled state lives on the header's check box. JPanel's own enabled flag is left
        // unchanged, and isEnabled reports the check box's state.
        boolean oldValue = isEnabled();
        headerPanel.setEnabled(newValue);
        firePropertyChange("enabled", oldValue, newValue);
    }

    /**
     * Gets whether the drop pane is enabled.
     *
     * @return true if the drop button pane is enabled
     */
    public boolean isEnabled() {
        return headerPanel.isEnabled();
    }

    private static JToggleButton createControlButton(String label) {
        // The check box is created with the label as given, then imbued with the parsed mnemonic
        // string.
        MnemonicString mnemonicString = MnemonicString.parse(label);
        JCheckBox check = new JCheckBox(label);
        // Starts checked, matching the viewport's initial expanded state.
        check.setSelected(true);
        mnemonicString.imbue(check);
        return check;
    }

    private void layoutContainer() {
        GridBagConstraints gbc = new GridBagConstraints(
                0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
        
        // The content is indented by the check box's preferred height, read once here. A 20 px
        // high check box places the content 20 px from the left.
        int offset = controlButton.getPreferredSize().height;

        add(headerPanel, gbc);

        gbc.gridy = 1;
        gbc.insets = new Insets(0, offset, 0, 0);
        add(viewPanel, gbc);
    }

    private static class DropCheckHeader extends JPanel {

        private final JToggleButton check;
        private JComponent separator;
        private GridBagConstraints gbc;

        private DropCheckHeader(JToggleButton checkBox) {
            this.check = checkBox;
            separator = new JSeparator();
            setOpaque(false);
            layoutHeader();
        }

        public void setSeparatorEnabled(boolean newValue) {
            boolean oldValue = isSeparatorEnabled();

            // Acts only on a change. An empty transparent panel takes the separator's place, so
            // the header keeps its column layout.
            if (oldValue!=newValue) {
                remove(separator);
                if (newValue) {
                    separator = new JSeparator();
                }
                else {
                    JPanel p = new JPanel();
                    p.setOpaque(false);
                    separator = p;
                }
                // gbc is the kept constraint from layoutHeader (column 1, weightx 1), so the
                // replacement lands in the separator's cell.
                add(separator, gbc);
                firePropertyChange("separatorEnabled", oldValue, newValue);
            }
        }

        public boolean isSeparatorEnabled() {
            return separator instanceof JSeparator;
        }

        public void setEnabled(boolean newValue) {
            boolean oldValue = check.isEnabled();
            check.setEnabled(newValue);
            // The separator is enabled and disabled along with the check box so both look the
            // same.
            separator.setEnabled(newValue);
            firePropertyChange("enabled", oldValue, newValue);
        }

        public boolean isEnabled() {
            return check.isEnabled();

        }

        private void layoutHeader() {
            // gbc is kept in a field so setSeparatorEnabled can re-add into the same cell.
            gbc = new GridBagConstraints(
                0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

            setLayout(new GridBagLayout());

            add(check, gbc);
            separator = new JSeparator();

            gbc.gridx = 1;
            // The separator takes all extra width, while the check box in column 0 keeps its
            // preferred width.
            gbc.weightx = 1.0;
            add(separator, gbc);
        }
    }
}

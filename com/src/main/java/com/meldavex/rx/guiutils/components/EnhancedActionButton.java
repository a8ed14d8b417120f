package com.meldavex.rx.guiutils.components;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

import org.jetbrains.annotations.Nullable;

/**
 * This component provides the ability to add images for rollover, disabled, and pressed states.
 * The icons can be set via the Action itself, with the following properties:
 *
 * "smallIconDisabled"
 * "smallIconRollover"
 * "smallIconPressed"
 */
public class EnhancedActionButton extends JButton {

    /**
     * Each extra icon is optional, and a missing key leaves the current icon unchanged. A value
     * that is not an Icon throws ClassCastException.
     */
    @Override
    protected void configurePropertiesFromAction(Action a) {
        super.configurePropertiesFromAction(a);

        Icon icon = (Icon) a.getValue("smallIconDisabled");
        if (icon != null) {
            setDisabledIcon(icon);
        }

        icon = (Icon) a.getValue("smallIconRollover");
        if (icon != null) {
            setRolloverIcon(icon);
        }

        icon = (Icon) a.getValue("smallIconPressed");
        if (icon != null) {
            setPressedIcon(icon);
        }

    }

    /**
     * Unlike configuration, a live change passes the value straight through, so removing the key
     * from the action clears that icon.
     */
    @Override
    protected void actionPropertyChanged(Action action, @Nullable String propertyName) {
        super.actionPropertyChanged(action, propertyName);
        if (propertyName != null && propertyName.equals("smallIconDisabled")) {
            setDisabledIcon((Icon)action.getValue("smallIconDisabled"));
        } else if (propertyName != null && propertyName.equals("smallIconRollover")) {
            setRolloverIcon((Icon)action.getValue("smallIconRollover"));
        } else if (propertyName != null && propertyName.equals("smallIconPressed")) {

            setPressedIcon((Icon)action.getValue("smallIconPressed"));
        }
    }
}

package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.gui.components.ui.ToolButtonUI;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

/**
 * Extend base JButton to be configured as a tool button.  There are custom cursor decorations
 * performed by ToolButtonUI.
 */
public class ToolButton extends JButton {
    @NotNull static final String uiClassID = "ToolButtonUI";

    static {
        // Maps uiClassID to ToolButtonUI before any instance asks for its UI through
        // getUIClassID().
        UIManager.put(uiClassID, ToolButtonUI.class.getName());
    }

    /**
     * Create a ToolButton from the provided action.
     *
     * @param a  The action to use for initialization.
     */
    public ToolButton(Action a) {
        super(a);
        final Insets margin = new Insets(1, 1, 1, 1);

        // Use the action's small icons for the disabled, rollover and pressed states.
        Icon icon = (Icon)a.getValue("smallIconDisabled");
        if (icon != null) {
            setDisabledIcon(icon);
        }
        icon = (Icon)a.getValue("smallIconRollover");
        if (icon != null) {
            setRolloverIcon(icon);
        }
        icon = (Icon)a.getValue("smallIconPressed");
        if (icon != null) {
            setPressedIcon(icon);
        }

        // The text is cleared so only the icon shows, even when the action has a name.
        setText("");
        setMargin(margin);
        setRolloverEnabled(true);
        // Clicking the button does not take focus from the current owner.
        setRequestFocusEnabled(false);
        setOpaque(false);

        setDefaultCapable(true);

        setBorderPainted(false);

        // The background shows only while the button is opaque, that is, while hovered.
        setBackground(new Color(216, 230, 242));
    }

    /**
     * Overridden to make the button opaque only while the mouse has entered it.
     *
     * @inheritDoc
     */
    protected void processMouseEvent(final MouseEvent e) {
        super.processMouseEvent(e);
        ToolButton button = (ToolButton)e.getSource();
        // Opaque only when this event is MOUSE_ENTERED. Exit, press, release and click events all
        // make it transparent again.
        button.setOpaque(e.getID() == MouseEvent.MOUSE_ENTERED);
    }

    public String getUIClassID() {
        return uiClassID;
    }
}

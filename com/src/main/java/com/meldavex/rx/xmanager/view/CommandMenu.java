/*
 * A JMenu whose enabled state follows a Command's ENABLED property, with optional text and icons
 * taken from a localized action. The constructor listens for enabled changes and syncs the state
 * once at start, while bind and unbind attach and detach a direct listener on the command. Menu
 * selection events go to protected hooks that subclasses override.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.ButtonIconSet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jetbrains.annotations.Nullable;

public class CommandMenu extends JMenu {
    /**
     * Null when the menu is built from an Action, which is why bind and unbind check it.
     */
    protected final Command<?> command;

    private final SelfMenuListener selfMenuListener = new SelfMenuListener();
    private final EnabledChangeListener enabledChangeListener = new EnabledChangeListener();

    public CommandMenu(
        final Command<?> command, final ResourceBundle resources, final String resourcePrefix,
        @Nullable final ButtonIconSet icons
    ) {
        super();
        this.command = command;

        addMenuListener(selfMenuListener);

        // Text and icons are applied only when both the bundle and the prefix are given; otherwise
        // the menu is left without text.
        if (resources != null && resourcePrefix != null) {
            final LocalizedCommandAction action = new LocalizedCommandAction(null, resources, resourcePrefix);
            if (icons != null) {
                icons.imbueAction(action);
            }
            // The action serves only as a source of properties: configurePropertiesFromAction
            // copies its text, icon and similar values onto the menu.
            configurePropertiesFromAction(action);
        }

        WeakPropertyChangeListener.add(command, Command.ENABLED.getName(), enabledChangeListener);
        setEnabled(command.isEnabled());
    }

    public CommandMenu(final Action action) {
        super();

        this.command = null;

        addMenuListener(selfMenuListener);

        configurePropertiesFromAction(action);
    }

    /**
     * Registers the enabled listener directly on the command for all of its property changes and
     * resyncs the state now; it does nothing for menus built from an Action.
     */
    public void bind() {
        if(command != null) {
            command.addPropertyChangeListener(enabledChangeListener);
            setEnabled(command.isEnabled());
        }
    }

    public void unbind() {
        if(command != null) {
            command.removePropertyChangeListener(enabledChangeListener);
        }
    }

    /**
     * The three hooks are empty by default; subclasses override them to react to the menu opening,
     * closing or being cancelled.
     */
    protected void onMenuSelected() {
    }

    protected void onMenuCanceled() {
    }


    protected void onMenuDeselected() {
    }

    private class SelfMenuListener implements MenuListener {
        @Override
		public void menuSelected(final MenuEvent ev) {
            onMenuSelected();
        }

        @Override
		public void menuDeselected(final MenuEvent ev) {
            onMenuDeselected();
        }

        @Override
		public void menuCanceled(final MenuEvent ev) {
            onMenuCanceled();
        }
    }

    private class EnabledChangeListener implements PropertyChangeListener {
        @Override
		public void propertyChange(final PropertyChangeEvent event) {
            // Reads isEnabled from the command instead of the event's new value, so the menu
            // always ends up matching the command.
            setEnabled(command.isEnabled());
        }
    }
}

/*
 * A menu item that executes a Command when activated and keeps its enabled state in step with that
 * command. Each overloaded constructor fills the missing arguments with null and passes them to
 * the five-argument constructor, which builds a localized action for the text, icon and
 * accelerator, then registers the enabled listener. The command must be non-null, because its
 * enabled state is read during construction.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.view.command.LocalizedCommandAction;
import com.meldavex.rx.guiutils.ButtonIconSet;
import com.meldavex.rx.guiutils.components.IconMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nullable;

public class CommandMenuItem extends IconMenuItem {
    protected final Command<?> command;

    private final SelfActionListener selfActionListener = new SelfActionListener();
    private final EnabledChangeListener enabledChangeListener = new EnabledChangeListener();

    /**
     * With no bundle or prefix, the item gets no text, icon or accelerator from an action.
     */
    public CommandMenuItem(final Command<?> command) {
        this(command, null, null, null, null);
    }

    public CommandMenuItem(
        final Command<?> command,
        final ResourceBundle resources,
        final String resourcePrefix
    ) {
        this(command, resources, resourcePrefix, null, null);
    }

    public CommandMenuItem(
        final Command<?> command,
        final ResourceBundle resources,
        final String resourcePrefix,
        final ButtonIconSet icons
    ) {
        this(command, resources, resourcePrefix, null, icons);
    }

    public CommandMenuItem(
        final Command<?> command,
        final ResourceBundle resources,
        final String resourcePrefix,
        final KeyStroke acceleratorKey
    ) {
        this(command, resources, resourcePrefix, acceleratorKey, null);
    }

    public CommandMenuItem(
        final Command<?> command,
        @Nullable final ResourceBundle resources,
        @Nullable final String resourcePrefix,
        @Nullable final KeyStroke acceleratorKey,
        @Nullable final ButtonIconSet icons
    ) {
        super();

        this.command = command;

        addActionListener(selfActionListener);

        // The icons and the accelerator are applied only inside this branch, so an acceleratorKey
        // passed with a null bundle or prefix is ignored.
        if (resources != null && resourcePrefix != null) {
            final LocalizedCommandAction action = new LocalizedCommandAction(null, resources, resourcePrefix);
            if (icons != null) {
                icons.imbueAction(action);
            }
            if(acceleratorKey != null) {
                // Stored on the action so that configurePropertiesFromAction installs it as the
                // item's accelerator.
                action.putValue(Action.ACCELERATOR_KEY, acceleratorKey);
            }
            configurePropertiesFromAction(action);
        }

        // Tracks only the ENABLED property and then syncs once, since the listener reports only
        // later changes.
        WeakPropertyChangeListener.add(command, Command.ENABLED.getName(), enabledChangeListener);
        setEnabled(command.isEnabled());
    }

    private class SelfActionListener implements ActionListener {
        @Override
        public void actionPerformed(final ActionEvent event) {
            // Each action event from the item runs the command once.
            command.execute();
        }
    }

    private class EnabledChangeListener implements PropertyChangeListener {
        @Override
		public void propertyChange(final PropertyChangeEvent event) {
            // Takes the state from the command itself rather than from the event, so the item
            // always matches the command.
            setEnabled(command.isEnabled());
        }
    }
}

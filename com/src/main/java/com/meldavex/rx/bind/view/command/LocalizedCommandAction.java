/*
 * Swing action backed by a Command: performing it runs the command, and its enabled state follows
 * the command's "enabled" property. Localized text and key properties come from
 * LocalizedAbstractAction, given a bundle and an action key, and a ButtonIconSet can add icons
 * afterwards. setCommand moves the enabled-property subscription to the new command and then syncs
 * the enabled state. The public setEnabled is a no-op, so the enabled state changes only through
 * the command listener and setCommand, which both call super.setEnabled.
 */
package com.meldavex.rx.bind.view.command;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.guiutils.ButtonIconSet;
import com.meldavex.rx.guiutils.LocalizedAbstractAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class LocalizedCommandAction extends LocalizedAbstractAction
{
    private Command<?> command;

    /**
     * Calls super.setEnabled because this class's own setEnabled ignores calls; the event's new
     * value must be a non-null Boolean to unbox.
     */
    private final PropertyChangeListener enabledChangeListener = new PropertyChangeListener()
    {
        @Override public void propertyChange(PropertyChangeEvent event)
        {
            LocalizedCommandAction.super.setEnabled((Boolean)event.getNewValue());
        }
    };
    /**
     * Handle from WeakPropertyChangeListener.add, kept so the subscription on the previous command
     * can be unregistered when the command changes.
     */
    private WeakPropertyChangeListener weakEnabledChangeListener;    
    
    public LocalizedCommandAction(Command<?> cmd, @Nullable ResourceBundle bundle, @Nullable String actionKey)
    {
        this(cmd, bundle, actionKey, (Icon) null);

    }    
    
    public LocalizedCommandAction(Command<?> cmd, @Nullable ResourceBundle bundle, @Nullable String actionKey, Icon icon)
    {
        super(bundle, actionKey, icon);

        setCommand(cmd);
    }

    public LocalizedCommandAction(Command<?> cmd, @Nullable ResourceBundle resources, @Nullable String actionKey, ButtonIconSet iconSet)
    {
        this(cmd, resources, actionKey);

        iconSet.imbueAction(this);
    }

    public void setCommand(@Nullable Command<?> command)
    {
        // For the same instance the subscription is kept, but the enabled state is still re-synced
        // below.
        if (this.command != command)
        {
            if (weakEnabledChangeListener != null)
            {
                weakEnabledChangeListener.unregister();
                weakEnabledChangeListener = null;
            }

            this.command = command;

            if (this.command != null)
            {
                weakEnabledChangeListener = WeakPropertyChangeListener.add(command, "enabled", enabledChangeListener);
            }
        }

        // A null command counts as disabled; for example, setCommand(null) on an enabled action
        // drops the subscription and disables the action.
        boolean boolVal = command != null && command.isEnabled();
        if (boolVal != isEnabled())
        {
            super.setEnabled(boolVal);
        }
    }

    public void setIconSet(ButtonIconSet iconSet)
    {
        iconSet.imbueAction(this);
    }

    @Override public void setEnabled(boolean newValue)
    {
        // Do nothing ... enabled state is dictated by command
    }

    @Override public void actionPerformed(ActionEvent e)
    {
        if (command != null)
        {
            command.execute();
        }
    }
    
    @Override public LocalizedCommandAction clone() throws CloneNotSupportedException
    {
        return (LocalizedCommandAction) super.clone();
    }
}

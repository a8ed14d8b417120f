/*
 * Wraps a command held in a bean so callers can enable and execute whichever command is current.
 * The constructors turn a compositor or a value into a Bean. A listener is attached weakly to the
 * held command's ENABLED property and recomputes a cached enabled flag. That flag fires an ENABLED
 * change only when it actually flips.
 */
package com.meldavex.rx.bind.presentation.command;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.Compositor;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class CommandValue<Type> extends AbstractBean implements IndirectCommand<Type> {
    private final Bean<Command<Type>> command;

    private final CommandEnabledListener commandEnabledListener = new CommandEnabledListener();

    /**
     * Cached copy of the current command's enabled state; false while no command is held.
     */
    private boolean enabled;

    public CommandValue(Compositor<Command<Type>> command) {
        this(CompositeValue.create(command));
    }

    public CommandValue(Value<Command<Type>> command) {
        this(BeanHolder.create((Class<Command<Type>>)(Class)Command.class, command));
    }

    public CommandValue(Bean<Command<Type>> command) {
        this.command = command;

        // The listener is registered before the first update so that later changes are seen;
        // updateEnabled then seeds the flag from the current command.
        WeakPropertyChangeListener.add(command.getProperty(Command.ENABLED), commandEnabledListener);
        updateEnabled();
    }

    @Override
    public Command<Type> getCommand() {
        return command.getValue();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Guarding on inequality means repeated recomputations that give the same result fire no
        // event; the old value is captured before assignment so the event carries it.
        if (this.enabled != enabled) {
            boolean temp = this.enabled;
            this.enabled = enabled;
            firePropertyChange(ENABLED, temp, this.enabled);
        }
    }

    private void updateEnabled() {
        // A missing command counts as disabled: no command gives false, and a held but disabled
        // command also gives false.
        setEnabled(command.getValue() != null && command.getValue().isEnabled());
    }

    @Override
    public Type execute() {
        // No enabled check happens here, so a null command throws NullPointerException; under the
        // Command contract, a held command that is disabled throws IllegalStateException itself.
        return command.getValue().execute();
    }

    private class CommandEnabledListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateEnabled();
        }
    }

}

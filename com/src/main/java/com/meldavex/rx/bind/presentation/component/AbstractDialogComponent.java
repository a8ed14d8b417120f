/*
 * Manages the lifecycle of one dialog presentation as an observable value. The open command
 * creates the presentation lazily or reports a reopen, and the close command disposes of it. The
 * current presentation is the component's value, so value-change listeners and the close command's
 * enabled expression both follow open and close. Dialog listeners held in the EventListenerList
 * receive opened, reopened and closed callbacks, each only after the value has changed.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Value;

import javax.swing.event.EventListenerList;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractDialogComponent<Type extends DialogPresentation> extends AbstractValue<Type> implements
        DialogComponent<Type> {

    private final Command<Type> openCommand;

    private final Command<Void> closeCommand;

    private Type presentation;

    private final EventListenerList listeners;

    protected AbstractDialogComponent(Value<Boolean> enabled) {
        openCommand = new OpenCommand(enabled);
        // Close is enabled only while a presentation exists, because the expression observes this
        // component's own value.
        closeCommand = new CloseCommand(Expression.isNotNull(this));

        listeners = new EventListenerList();
    }

    @Override
    public Type getValue() {
        return presentation;
    }

    private void setValue(@Nullable Type presentation) {
        // Comparison is by identity, so only a different instance fires a value change, with the
        // previous presentation as the old value.
        if (this.presentation != presentation) {
            Type temp = this.presentation;
            this.presentation = presentation;
            fireValueChange(temp, this.presentation);
        }
    }

    @Override
    public void addDialogListener(DialogComponentListener<Type> listener) {
        listeners.add(DialogComponentListener.class, listener);
    }

    @Override
    public void removeDialogListener(DialogComponentListener<Type> listener) {
        listeners.remove(DialogComponentListener.class, listener);
    }

    @Override
    public Command<Type> getOpenCommand() { return openCommand; }

    protected Command<Void> getCloseCommand() { return closeCommand; }

    /** Sub-classes must implement this to create a new presentation */
    protected abstract Type createPresentation();

    /**
     * Opening twice never creates a second presentation: the existing one is returned, and
     * listeners get reopened instead of opened.
     */
    private Type open() {
        Type value = getValue();
        if (value != null) {
            //  Topic already exists, just signal that the user tried to re-open it
            fireTopicReopened(value);
        } else {
            //  First time opening, create it
            value = createPresentation();
            // The value is set before listeners are told, so an opened listener already sees
            // getValue() returning the new presentation.
            setValue(value);

            //  Notify listeners that a new topic has been opened
            fireTopicOpened(value);
        }

        return value;
    }

    private void close() {
        Type value = getValue();
        if (value != null) {
            // The value is cleared before dispose and before the closed listeners run, so they see
            // the component as closed; closing with no presentation does nothing.
            setValue(null);
            value.dispose();

            fireTopicClosed(value);
        }
    }

    protected void fireTopicOpened(Type value) {
        // getListeners returns an array snapshot, so a listener may add or remove listeners during
        // the loop without disturbing it.
        for (DialogComponentListener<Type> listener : listeners.getListeners(DialogComponentListener.class)) {
            listener.opened(value);
        }

    }

    protected void fireTopicReopened(Type value) {
        for (DialogComponentListener<Type> listener : listeners.getListeners(DialogComponentListener.class)) {
            listener.reopened(value);
        }
    }

    protected void fireTopicClosed(Type value) {
        for (DialogComponentListener<Type> listener : listeners.getListeners(DialogComponentListener.class)) {
            listener.closed(value);
        }
    }

    /**
     * The open result is the presentation, new or existing; its enabled state comes from the value
     * passed to the component's constructor.
     */
    private class OpenCommand extends AbstractResultCommand<Type> {

        private OpenCommand(Value<Boolean> enabled) {
            super(enabled);
        }

        @Override
        protected Type executeImpl() {
            return open();
        }
    }

    private class CloseCommand extends AbstractVoidCommand {

        private CloseCommand(Value<Boolean> enabled) {
            super(enabled);
        }

        @Override
        protected void executeImpl() {
            close();
        }
    }
}

/*
 * Wraps a void command with an extra condition. It is enabled only while both the given value and
 * the wrapped command's own ENABLED property are true. Execution delegates to the wrapped command.
 */
package com.meldavex.rx.bind.presentation.command;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;

public class VoidCommandDecorator extends AbstractVoidCommand {
    private final Command<Void> command;

    public VoidCommandDecorator(Command<Void> command, Value<Boolean> enabled) {
        super(Expression.and(enabled, BeanHolder.create(command).getProperty(ENABLED)));

        this.command = command;
    }

    @Override
    protected void executeImpl() {
        command.execute();
    }
}

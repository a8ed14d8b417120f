/*
 * Presentation over one prompt, kept in a bean holder so subclasses can bind its properties. OK,
 * Cancel and Close are commands that set the matching PromptResult on the prompt. The exposed
 * result value reads the prompt's RESULT property, so running a command is what answers the
 * prompt. Subclasses may swap the OK and Cancel commands, but the close command is fixed.
 */
package com.meldavex.rx.bind.presentation.prompt;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;

/**
 * Executes Commands for a UserPrompt. Also exposes the result of the prompt.
 * NOTE: Having an "okCommand" and "cancelCommand" are designed to be generic: they facilitate the case of a dialog with the two
 * buttons, but the simpler case of a "close" dialog can reuse them in that context.
 */
public class UserPromptPresentation<Type extends UserPrompt> extends AbstractDialogPresentation {
    protected final Bean<Type> prompt;

    private Command<Void> okCommand;
    private Command<Void> cancelCommand;
    private Command<Void> closeCommand;
    private final Value<PromptResult> result;

    public UserPromptPresentation(TaskExecutors executors, Type prompt) {
        // Builds a new manager on the same executors for the dialog superclass. It starts with
        // only the closing handler and the MessagePrompt factory.
        super(new UserPromptManagerImpl(executors));

        this.prompt = BeanHolder.create(prompt);

        // These commands act on the raw prompt rather than the bean and are always enabled through
        // Expression.TRUE.
        this.okCommand = new ResultCommand(prompt, PromptResult.OK);
        this.cancelCommand = new ResultCommand(prompt, PromptResult.CANCEL);
        this.closeCommand = new ResultCommand(prompt, PromptResult.CLOSED);

        result = this.prompt.getProperty(UserPrompt.RESULT);
    }

    public Type getPrompt() {
        return prompt.getValue();
    }

    public Command<Void> getOkCommand() {
        return okCommand;
    }

    protected void setOkCommand(Command<Void> okCommand) {
        this.okCommand = okCommand;
    }

    public Command<Void> getCancelCommand() {
        return cancelCommand;
    }

    protected void setCancelCommand(Command<Void> cancelCommand) {
        this.cancelCommand = cancelCommand;
    }

    public Command<?> getCloseCommand() {
        return closeCommand;
    }

    public Value<PromptResult> getResult() {
        return result;
    }

    protected static class ResultCommand extends AbstractVoidCommand {
        private final UserPrompt prompt;
        private final PromptResult result;

        public ResultCommand(UserPrompt prompt, PromptResult result) {
            super(Expression.TRUE);
            this.prompt = prompt;
            this.result = result;
        }

        /**
         * Variant whose enabled state follows the given value, for subclasses that set their own
         * OK or Cancel command.
         */
        public ResultCommand(UserPrompt prompt, PromptResult result, Value<Boolean> enabled) {
            super(enabled);
            this.prompt = prompt;
            this.result = result;
        }

        protected void executeImpl() {
            prompt.setResult(result);
        }
    }
}

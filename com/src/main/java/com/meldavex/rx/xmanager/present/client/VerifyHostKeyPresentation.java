/*
 * Presentation for a host-key verification prompt. It exposes the host, the public key and the
 * key-changed flag read from the prompt. It offers three answers: always trust, trust once, or no.
 * The always and once commands both end the prompt with PromptResult.OK and differ only in the
 * alwaysTrust flag they set first. The no answer reuses the inherited cancel command.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.PromptPresentationFactory;
import com.meldavex.rx.bind.presentation.prompt.UserPromptPresentation;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.hostkey.VerifyHostKeyPrompt;

import java.security.PublicKey;

public class VerifyHostKeyPresentation extends UserPromptPresentation<VerifyHostKeyPrompt> {

    private static final Factory factory = new Factory();

    public static PromptPresentationFactory<VerifyHostKeyPrompt> getFactory() {
        return factory;
    }


    private static class Factory implements PromptPresentationFactory<VerifyHostKeyPrompt> {

        private Factory() {
        }

        public UserPromptPresentation<VerifyHostKeyPrompt> create(TaskExecutors executors, VerifyHostKeyPrompt prompt) {
            return new VerifyHostKeyPresentation(executors, prompt);
        }

    }

    private final Command<Void> alwaysCommand;
    private final Command<Void> onceCommand;

    /**
     * These initializers read the inherited prompt field. Java runs them after the superclass
     * constructor returns, so the field is already set when they run.
     */
    private final Value<String> host = prompt.getProperty(VerifyHostKeyPrompt.HOST);
    private final Value<PublicKey> publicKey = prompt.getProperty(VerifyHostKeyPrompt.PUBLIC_KEY);
    private final Value<Boolean> publicKeyChanged = prompt.getProperty(VerifyHostKeyPrompt.PUBLIC_KEY_CHANGED);

    public VerifyHostKeyPresentation(TaskExecutors executors, VerifyHostKeyPrompt prompt) {
        super(executors, prompt);

        // The enabled state is a constant computed once here. Always-trust is disabled when the
        // prompt is in Rweb user mode, and a later change of mode is not picked up.
        alwaysCommand = new AlwaysCommand(prompt, Expression.constant(!prompt.isRwebUserMode()));
        onceCommand = new OnceCommand(prompt);
    }

    public Value<String> getHost() {
        return host;
    }

    public Value<PublicKey> getPublicKey() {
        return publicKey;
    }

    public Value<Boolean> getPublicKeyChanged() {
        return publicKeyChanged;
    }

    public Command<Void> getAlwaysCommand() {
        return alwaysCommand;
    }

    public Command<Void> getOnceCommand() {
        return onceCommand;
    }

    /**
     * There is no separate command for no; it is the cancel command.
     */
    public Command<Void> getNoCommand() {
        return getCancelCommand();
    }


    private static class OnceCommand extends ResultCommand {

        private final VerifyHostKeyPrompt prompt;

        private OnceCommand(VerifyHostKeyPrompt prompt) {
            super(prompt, PromptResult.OK);

            this.prompt = prompt;
        }

        /**
         * Clears alwaysTrust before the base command completes with OK, so the flag is already
         * false when the result is delivered.
         */
        @Override
        protected void executeImpl() {
            prompt.setAlwaysTrust(false);

            super.executeImpl();
        }

    }

    private static class AlwaysCommand extends ResultCommand {

        private final VerifyHostKeyPrompt prompt;

        private AlwaysCommand(VerifyHostKeyPrompt prompt, Value<Boolean> enabled) {
            super(prompt, PromptResult.OK, enabled);

            this.prompt = prompt;
        }

        /**
         * Sets alwaysTrust before completing with OK. Reversing the two steps would deliver the
         * result before the flag is set.
         */
        @Override
        protected void executeImpl() {
            prompt.setAlwaysTrust(true);

            super.executeImpl();
        }

    }

}

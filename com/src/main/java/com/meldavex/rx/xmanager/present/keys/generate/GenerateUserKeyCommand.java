/*
 * Runs key pair generation as a background task for the generate user key dialog, reading every
 * input from its bound values only at the moment it executes. The shared generateWorker bean holds
 * the running task: executeImpl stores it, done resets it, and the enable condition requires it to
 * be null, so a second generation cannot start while one is pending. On success the dialog's close
 * command runs; on failure the error is shown through the prompter.
 */
package com.meldavex.rx.xmanager.present.keys.generate;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;
import com.meldavex.rx.xmanager.present.keys.keystore.KeyStoreActions;

import org.jetbrains.annotations.Nullable;

public class GenerateUserKeyCommand extends BackgroundTaskCommand<Void> {
    private final Value<String> name;
    private final Value<KeyAlgorithm> algorithm;
    private final Value<Integer> length;
    private final Value<Boolean> useEmptyPassphrase;
    private final Value<CharSequence> passphrase;
    private final Value<CharSequence> duplicatePassphrase;
    private final KeyStoreActions userKeyActions;
    private final MutableBean<BackgroundTask> generateWorker;
    private final Command<Void> closeCommand;
    private final UserPrompter prompter;

    public GenerateUserKeyCommand(Value<String> name, Value<KeyAlgorithm> algorithm, Value<Integer> length,
            Value<Boolean> useEmptyPassphrase, Value<CharSequence> passphrase, Value<CharSequence> duplicatePassphrase,
            KeyStoreActions userKeyActions, MutableBean<BackgroundTask> generateWorker, Command<Void> closeCommand,
            UserPrompter prompter) {
        // Enabled only when the name is non-empty, algorithm, length and the empty-passphrase flag
        // are all set, and no task is stored in generateWorker; neither passphrase value is part
        // of this check, so either may be null at execution.
        super(Expression.and(
                Expression.isNotEmptyString(name),
                Expression.isNotNull(algorithm),
                Expression.isNotNull(length),
                Expression.isNotNull(useEmptyPassphrase),
                Expression.isNull(generateWorker)
        ));
        this.name = name;
        this.algorithm = algorithm;
        this.length = length;
        this.useEmptyPassphrase = useEmptyPassphrase;
        this.passphrase = passphrase;
        this.duplicatePassphrase = duplicatePassphrase;
        this.userKeyActions = userKeyActions;
        this.generateWorker = generateWorker;
        this.closeCommand = closeCommand;
        this.prompter = prompter;
    }


    @Override
    protected BackgroundTask<Void> executeImpl() {
        // Both passphrase entries are forwarded unchanged; this command never compares them itself
        // and leaves that to the key store actions.
        BackgroundTask<Void> worker = userKeyActions.generateKeyPair(
                name.getValue(),
                algorithm.getValue(),
                length.getValue(),
                useEmptyPassphrase.getValue(),
                passphrase.getValue(),
                duplicatePassphrase.getValue()
        );
        // Publishing the worker makes the isNull(generateWorker) condition false, which disables
        // this command and anything else bound to the same bean.
        generateWorker.setValue(worker);
        return worker;
    }

    @Override
    protected void succeeded(Void result) {
        closeCommand.execute();
    }

    @Override
    protected void failed(RXError error) {
        prompter.prompt(new MessagePrompt(error));
    }

    @Override
    protected void done(@Nullable BackgroundTask<Void> worker) {
        // Resetting the bean to null is what re-enables this command for another run.
        generateWorker.setValue(null);
    }
}

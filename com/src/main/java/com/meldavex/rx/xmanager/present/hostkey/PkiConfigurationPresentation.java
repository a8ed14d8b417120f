/*
 * Binds a PkiConfiguration bean to a form: an editable host field, read-only labels for the key
 * type and fingerprints, and three commands that set, fetch or clear its public key. Import asks
 * the user for a key file through a prompt and loads it with LoadPublicKeyWorker. Download fetches
 * the key for the configured host with DownloadPkiPublicKeyWorker. Both write the result back with
 * setPublicKey. The two background commands share one task holder, so while either runs both are
 * disabled. The constructor also registers prompt factories on the given manager.
 */
package com.meldavex.rx.xmanager.present.hostkey;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xadmin.model.PkiConfiguration;
import com.meldavex.rx.xmanager.model.file.PublicKeyFilePrompt;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.hostkey.VerifyPkiPublicKeyPrompt;
import com.meldavex.rx.xmanager.present.file.PublicKeyFileChooserPresentation;
import com.meldavex.rx.xmanager.worker.DownloadPkiPublicKeyWorker;
import com.meldavex.rx.xmanager.worker.LoadPublicKeyWorker;

import java.security.PublicKey;

import org.jetbrains.annotations.Nullable;

public class PkiConfigurationPresentation  {
    private final UserPrompter userPrompter;
    /**
     * Single busy holder shared by import and download; non-null means a load or download is in
     * flight.
     */
    private final MutableValue<BackgroundTask> task;
    private final TextField host;
    private final TextLabel keyType;
    private final TextLabel keyMD5Fingerprint;
    private final TextLabel keySHA1Fingerprint;
    private final Command<BackgroundTask<PublicKey>> importCommand;
    private final Command<Void> deleteCommand;
    private final Command<BackgroundTask<PublicKey>> downloadCommand;

    public PkiConfigurationPresentation(UserPromptManager userPromptManager, Bean<PkiConfiguration> bean, Value<TrustedHostsModel> trustedHostsModel, Value<Boolean> editable, Value<Boolean> enabled) {
        this.userPrompter = userPromptManager;
        this.task = ValueHolder.create(BackgroundTask.class);

        // Only the host is bound to a mutable property; the type and fingerprint labels read plain
        // properties of the bean.
        this.host = TextField.create(bean.getMutableProperty(PkiConfiguration.HOST), enabled, editable);
        this.keyType = TextLabel.create(bean.getProperty(PkiConfiguration.TYPE), enabled);
        this.keyMD5Fingerprint = TextLabel.create(bean.getProperty(PkiConfiguration.MD5_FINGERPRINT), enabled);
        this.keySHA1Fingerprint = TextLabel.create(bean.getProperty(PkiConfiguration.SHA1_FINGERPRINT), enabled);

        Value<PublicKey> publicKey = bean.getProperty(PkiConfiguration.PUBLIC_KEY);
        // Import needs enabled and editable. Download also needs a non-empty host field, and
        // delete needs an existing public key; for example, a blank host keeps download disabled
        // even when editing is allowed.
        this.importCommand = new ImportCommand(trustedHostsModel, bean, task, userPrompter, Expression.and(enabled, editable));
        this.deleteCommand = new DeleteCommand(bean, Expression.and(enabled, editable, Expression.isNotNull(publicKey)));
        this.downloadCommand = new DownloadCommand(trustedHostsModel, bean, task, userPrompter, Expression.and(enabled, editable, Expression.isNotEmptyString(host)));

        // Maps the file-chooser and key-verification prompt types to their presentations, on the
        // same manager that ImportCommand prompts with and DownloadCommand hands to its worker.
        userPromptManager.addFactory(PublicKeyFilePrompt.class, PublicKeyFileChooserPresentation.getFactory());
        userPromptManager.addFactory(VerifyPkiPublicKeyPrompt.class, VerifyPkiPublicKeyPresentation.getFactory());
    }

    public TextField getHost() {
        return host;
    }

    public TextLabel getKeyType() {
        return keyType;
    }

    public TextLabel getKeyMD5Fingerprint() {
        return keyMD5Fingerprint;
    }

    public TextLabel getKeySHA1Fingerprint() {
        return keySHA1Fingerprint;
    }

    public Command<BackgroundTask<PublicKey>> getImportCommand() {
        return importCommand;
    }

    public Command<Void> getDeleteCommand() {
        return deleteCommand;
    }

    public Command<BackgroundTask<PublicKey>> getDownloadCommand() {
        return downloadCommand;
    }

    private static class ImportCommand extends BackgroundTaskCommand<PublicKey> {
        private final Value<TrustedHostsModel> trustedHostsModel;
        private final Bean<PkiConfiguration> pkiConfiguration;
        private final MutableValue<BackgroundTask> importTask;
        private final UserPrompter userPrompter;

        private ImportCommand(Value<TrustedHostsModel> trustedHostsModel, Bean<PkiConfiguration> pkiConfiguration, MutableValue<BackgroundTask> importTask, UserPrompter userPrompter, Value<Boolean> enabled) {
            // Enabled when the caller allows editing, a model and a configuration exist, and no
            // import or download is running.
            super(Expression.and(enabled, Expression.isNotNull(trustedHostsModel), Expression.isNotNull(pkiConfiguration), Expression.isNull(importTask)));
            this.trustedHostsModel = trustedHostsModel;
            this.pkiConfiguration = pkiConfiguration;
            this.importTask = importTask;
            this.userPrompter = userPrompter;
        }

        @Override
        protected BackgroundTask<PublicKey> executeImpl() {
            PublicKeyFilePrompt prompt = new PublicKeyFilePrompt();

            // Waits on the file prompt; only an OK result starts a load, using the file chosen in
            // that prompt.
            if (userPrompter.prompt(prompt) == PromptResult.OK) {
                TaskExecutors executors = trustedHostsModel.getValue().getExecutors();
                BackgroundTask<PublicKey> worker = LoadPublicKeyWorker.execute(executors, prompt.getFile());
                importTask.setValue(worker);
                return worker;
            }

            // A cancelled or declined prompt returns null, so no task is started and importTask
            // stays null; this is why done accepts a null worker.
            return null;
        }

        @Override
        protected void succeeded(PublicKey result) {
            PkiConfiguration config = pkiConfiguration.getValue();
            // Reads the configuration again at success time, so the key goes to whatever the bean
            // holds then.
            config.setPublicKey(result);
        }

        @Override
        protected void failed(RXError error) {
            // Load failures are shown as a message, and the configuration's key is left unchanged.
            userPrompter.prompt(new MessagePrompt(error));
        }

        @Override
        protected void done(@Nullable BackgroundTask<PublicKey> worker) {
            // Clearing the shared holder re-enables both import and download.
            importTask.setValue(null);
        }
    }

    private static class DownloadCommand extends BackgroundTaskCommand<PublicKey> {
        private final Value<TrustedHostsModel> trustedHostsModel;
        private final Bean<PkiConfiguration> pkiConfiguration;
        private final MutableValue<BackgroundTask> downloadTask;
        private final UserPrompter userPrompter;

        private DownloadCommand(Value<TrustedHostsModel> trustedHostsModel, Bean<PkiConfiguration> pkiConfiguration, MutableValue<BackgroundTask> downloadTask, UserPrompter userPrompter, Value<Boolean> enabled) {
            super(Expression.and(enabled, Expression.isNotNull(trustedHostsModel), Expression.isNotNull(pkiConfiguration), Expression.isNull(downloadTask)));
            this.trustedHostsModel = trustedHostsModel;
            this.pkiConfiguration = pkiConfiguration;
            this.downloadTask = downloadTask;
            this.userPrompter = userPrompter;
        }

        @Override
        protected BackgroundTask<PublicKey> executeImpl() {
            PkiConfiguration config = pkiConfiguration.getValue();
            TaskExecutors executors = trustedHostsModel.getValue().getExecutors();
            // Uses the host stored in the configuration, which the host field edits, and also
            // passes the prompter to the worker.
            BackgroundTask<PublicKey> worker = DownloadPkiPublicKeyWorker.execute(executors, config.getHost(), userPrompter);
            downloadTask.setValue(worker);

            return worker;
        }

        @Override
        protected void succeeded(PublicKey result) {
            PkiConfiguration config = pkiConfiguration.getValue();
            // As with import, the downloaded key replaces any key currently in the configuration.
            config.setPublicKey(result);
        }

        @Override
        protected void failed(RXError error) {
            userPrompter.prompt(new MessagePrompt(error));
        }

        @Override
        protected void done(@Nullable BackgroundTask<PublicKey> worker) {
            // Frees the shared holder, re-enabling import and download.
            downloadTask.setValue(null);
        }
    }

    private static class DeleteCommand extends AbstractVoidCommand {
        private final Value<PkiConfiguration> pkiConfiguration;

        private DeleteCommand(Value<PkiConfiguration> pkiConfiguration, Value<Boolean> enabled) {
            // The caller's enabled value also requires an existing public key, so delete is
            // offered only when there is a key to clear.
            super(Expression.and(enabled, Expression.isNotNull(pkiConfiguration)));
            this.pkiConfiguration = pkiConfiguration;
        }

        @Override
        protected void executeImpl() {
            // Clearing sets the key to null rather than removing the configuration, so the host
            // stays as entered.
            pkiConfiguration.getValue().setPublicKey(null);
        }
    }
}

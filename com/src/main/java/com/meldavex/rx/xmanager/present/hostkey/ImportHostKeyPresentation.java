/*
 * Drives a dialog that reads a public key from a file and adds it, under a typed host name, to the
 * TrustedHostsModel list. The presentation builds two text fields, a background import command and
 * a guarded close command. All of them are tied to one shared importTask holder: while it holds a
 * task, the fields, import and close are all disabled. The command starts a LoadPublicKeyWorker
 * and records it in that holder. On success it creates the entry, updates the key-directory
 * preference and closes the dialog; on failure it shows the error; done clears the holder.
 */
package com.meldavex.rx.xmanager.present.hostkey;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.command.VoidCommandDecorator;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.MutableBeanHolder;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xmanager.model.factory.TrustedHostFactory;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHostsModel;
import com.meldavex.rx.xmanager.model.prefs.HostKeyPreferences;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;
import com.meldavex.rx.xmanager.worker.LoadPublicKeyWorker;

import java.io.File;
import java.security.PublicKey;

public class ImportHostKeyPresentation extends AbstractDialogPresentation {
    private final Bean<HostKeyPreferences> preferences;
    /**
     * Holds the running load task, or null when idle; it is the single busy flag that the fields
     * and both commands read.
     */
    private final MutableBean<BackgroundTask> importTask;
    private final TextField hostNameField;
    private final TextField fileNameField;
    private final Command<BackgroundTask<PublicKey>> importCommand;
    private final Command<Void> closeCommand;

    public ImportHostKeyPresentation(TaskExecutors executors, Command<Void> closeCommand, Bean<TrustedHostsModel> trustedHosts, Bean<HostKeyPreferences> preferences) {
        super(new UserPromptManagerImpl(executors));

        this.preferences = preferences;

        this.importTask = MutableBeanHolder.create(BackgroundTask.class);

        // One expression is reused for both fields, so editing is blocked exactly while importTask
        // is non-null.
        Value<Boolean> notBusy = Expression.isNull(this.importTask);
        this.hostNameField = TextField.create(ValueHolder.create(""), notBusy);
        this.fileNameField = TextField.create(ValueHolder.create(""), notBusy);
        // The command gets the same importTask holder and this dialog's prompt manager, so errors
        // appear on this dialog and its busy state shows in the fields.
        this.importCommand = new ImportHostKeyCommand(trustedHosts, hostNameField, fileNameField, preferences, importTask, closeCommand, getUserPromptManager());

        // Wraps the caller's close command so the dialog cannot be closed while a load is running.
        this.closeCommand = new VoidCommandDecorator(closeCommand, Expression.isNull(this.importTask));
    }

    public Bean<HostKeyPreferences> getPreferences() {
        return preferences;
    }

    public TextField getHostNameField() {
        return hostNameField;
    }

    public TextField getFileNameField() {
        return fileNameField;
    }

    public Command<BackgroundTask<PublicKey>> getImportCommand() {
        return importCommand;
    }

    @Override
    public Command<Void> getCloseCommand() {
        return closeCommand;
    }

    private static class ImportHostKeyCommand extends BackgroundTaskCommand<PublicKey> {
        private final MutableBean<BackgroundTask> task;
        private final Value<TrustedHostsModel> trustedHosts;
        private final Value<String> hostName;
        private final Value<String> fileName;
        private final Bean<HostKeyPreferences> preferences;
        private final Command<Void> closeCommand;
        private final UserPrompter userPrompter;

        private ImportHostKeyCommand(Value<TrustedHostsModel> trustedHosts, Value<String> hostName, Value<String> fileName, Bean<HostKeyPreferences> preferences, MutableBean<BackgroundTask> task, Command<Void> closeCommand, UserPrompter userPrompter) {
            // Enabled only when a model is present, both fields hold non-empty text and no task is
            // running; for example, host "a" with an empty file name leaves import disabled.
            super(Expression.and(Expression.isNotNull(trustedHosts), Expression.isNotEmptyString(hostName), Expression.isNotEmptyString(fileName), Expression.isNull(task)));
            this.trustedHosts = trustedHosts;
            this.hostName = hostName;
            this.fileName = fileName;
            this.task = task;
            this.preferences = preferences;
            this.closeCommand = closeCommand;
            this.userPrompter = userPrompter;
        }

        @Override
        protected BackgroundTask<PublicKey> executeImpl() {
            // The file name is read at start; the fields stay locked until done clears the task,
            // so succeeded later sees the same host and file values.
            File file = new File(fileName.getValue());
            TaskExecutors executors = trustedHosts.getValue().getExecutors();

            BackgroundTask<PublicKey> worker = LoadPublicKeyWorker.execute(executors, file);
            // Recording the worker switches on the busy state before control returns, which
            // disables the fields, import and close.
            task.setValue(worker);

            return worker;
        }

        @Override
        protected void succeeded(PublicKey result) {
            // Builds the entry from the host name and the loaded key through the model's own
            // factory, then appends it to the model's list.
            TrustedHostFactory factory = trustedHosts.getValue().getTrustedHostFactory();
            TrustedHost trustedHost = factory.create(hostName.getValue(), result);
            trustedHosts.getValue().getTrustedHostList().add(trustedHost);

            // Passes the imported file and the mutable KEY_DIRECTORY preference to FileChooserUtil
            // so the directory preference can be updated from the last file used.
            FileChooserUtil.updateDirectoryPathValue(new File(fileName.getValue()), preferences.getMutableProperty(HostKeyPreferences.KEY_DIRECTORY));

            closeCommand.execute();
        }

        @Override
        protected void failed(RXError error) {
            // Shows the error as a message through this dialog's prompt manager; close is not
            // called, so the dialog stays open for the user to correct the inputs.
            userPrompter.prompt(new MessagePrompt(error));
        }

        @Override
        protected void done(BackgroundTask<PublicKey> worker) {
            // Clearing the holder ends the busy state, re-enabling the fields, import and close.
            task.setValue(null);
        }
    }
}

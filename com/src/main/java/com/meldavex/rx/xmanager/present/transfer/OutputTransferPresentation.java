/*
 * Builds the model behind the definition-export dialog over the repository's ten definition lists
 * and wires an export command to it. The command stays enabled only while no export is running and
 * at least one transfer is pending. When run, it asks for a destination file, starting in the
 * stored export directory. It then checks the path, fixes its extension, records the directory,
 * collects the ids of the pending entries and starts an ExportSettingsWorker. The running worker
 * is kept in exportTask until done clears it; success runs the close command and failure shows the
 * error in a message prompt.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.dialog.DialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManagerImpl;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.IdentityArrayList;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.prefs.DefinitionExportPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.transfer.DefinitionTransferEntry;
import com.meldavex.rx.xmanager.model.transfer.ExportDefinitionFilePrompt;
import com.meldavex.rx.xmanager.model.transfer.ObjectTransferState;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;
import com.meldavex.rx.xmanager.worker.ExportSettingsWorker;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Inherited getters supply the strip-passwords, template-name and auto-import inputs and the list
 * of all pending transfers that the export command reads.
 */
public class OutputTransferPresentation extends TransferPresentation implements DialogPresentation
{

    private final UserPromptManager userPromptManager;
    private final Bean<DefinitionExportPreferences> preferences;
    private final Command<BackgroundTask<Void>> exportCommand;
    private final Command<Void> closeCommand;
    /**
     * Holds the running export worker. ExportCommand sets it when an export starts and clears it
     * in done, and its enable condition requires it to be null, so a second export cannot start
     * while one is running.
     */
    private final MutableValue<BackgroundTask> exportTask;


    public OutputTransferPresentation(TaskExecutors executors, AWTBeanEditor editor, ModelRepository repository, Bean<DefinitionExportPreferences> preferences, Command<Void> closeCommand)
    {
        super(executors,
              repository.getMutableList(SessionDefinition.class),
              repository.getMutableList(ClientDefinition.class),
              repository.getMutableList(XDMCPDefinition.class),
              repository.getMutableList(LaunchGroupDefinition.class),
              repository.getMutableList(ColorScheme.class),
              repository.getMutableList(KeyboardMap.class),
              repository.getMutableList(FontCollectionDefinition.class),
              repository.getMutableList(TrustedHost.class),
              repository.getMutableList(UserKeyPair.class),
              repository.getMutableList(SocksProxyDefinition.class),
              ObjectTransferState.EXCLUDED);
        // The same instance is handed to ExportCommand as its UserPrompter, so both the file
        // prompt and error messages go through the factories registered on it below.
        this.userPromptManager = new UserPromptManagerImpl(executors);
        this.preferences = preferences;
        exportTask = ValueHolder.create(BackgroundTask.class);
        // The command gets the input values and the closeCommand parameter directly rather than
        // this presentation's fields, so it does not depend on the closeCommand field, which is
        // assigned only afterwards.
        exportCommand = new ExportCommand(executors, editor,
                                              userPromptManager,
                                              getStripPasswordsCheckBox(),
                                              getTemplateNameField(),
                                              getAutoImportTemplateCheckBox(),
                                              getAllPendingTransfers(),
                                              exportTask,
                                              preferences,
                                              closeCommand);
        this.closeCommand = closeCommand;

        // Registers the file-chooser factory that displays the ExportDefinitionFilePrompt raised
        // by ExportCommand.executeImpl.
        this.userPromptManager.addFactory(ExportDefinitionFilePrompt.class, ExportDefinitionFileChooserPresentation.getFactory());
    }

    @Override
    public UserPromptManager getUserPromptManager()
    {
        return userPromptManager;
    }

    public Bean<DefinitionExportPreferences> getPreferences()
    {
        return preferences;
    }

    public Command<BackgroundTask<Void>> getExportCommand()
    {
        return exportCommand;
    }

    @Override
    public Command<?> getCloseCommand()
    {
        return closeCommand;
    }

    /**
     * This presentation holds nothing of its own to release.
     */
    @Override
    public void dispose()
    {
    }

    /**
     * Runs one export as a background task. The worker returned by executeImpl is what the
     * succeeded, failed and done hooks below react to.
     */
    private static class ExportCommand extends BackgroundTaskCommand<Void>
    {
        /**
         * Passed to FileChooserUtil.prepExtension for the file the user picks.
         */
        private static final String FILE_EXTENSION = "rxd";
        private final TaskExecutors executors;
        private final AWTBeanEditor editor;
        private final UserPrompter prompter;
        private final Value<Boolean> stripPasswords;
        private final Value<String> templateName;
        private final Value<Boolean> autoImportOnFirstRun;
        private final ObservableList<DefinitionTransferEntry> pendingTransfers;
        private final MutableValue<BackgroundTask> exportTask;
        private final Bean<DefinitionExportPreferences> preferences;
        private final Command<Void> closeCommand;

        private ExportCommand(TaskExecutors executors, AWTBeanEditor editor, UserPrompter prompter,
                              Value<Boolean> stripPasswords, Value<String> templateName, Value<Boolean> autoImportOnFirstRun,
                              ObservableList<DefinitionTransferEntry> pendingTransfers, MutableValue<BackgroundTask> exportTask,
                              Bean<DefinitionExportPreferences> preferences, Command<Void> closeCommand)
        {
            // Enabled only while exportTask is null and pendingTransfers has at least one entry.
            // Setting exportTask on start therefore disables the command until done clears it
            // again.
            super(Expression.and(
                  Expression.isNull(exportTask),
                  Expression.isNotEmptyList(pendingTransfers)));
            this.executors = executors;
            this.editor = editor;
            this.prompter = prompter;
            this.stripPasswords = stripPasswords;
            this.templateName = templateName;
            this.autoImportOnFirstRun = autoImportOnFirstRun;
            this.pendingTransfers = pendingTransfers;
            this.exportTask = exportTask;
            this.preferences = preferences;
            this.closeCommand = closeCommand;
        }

        /**
         * Returns the started worker, or null when the user does not confirm the prompt or when an
         * RXException is raised before the worker starts.
         */
        @Override
        protected BackgroundTask<Void> executeImpl()
        {
            ExportDefinitionFilePrompt prompt = new ExportDefinitionFilePrompt();
            // Seeds the prompt with the directory stored by the last successful path update, so
            // the chooser opens where the previous export went.
            String lastExport = preferences.getProperty(DefinitionExportPreferences.EXPORT_DIRECTORY).getValue();
            prompt.setFile(new File(lastExport));
            // Any result other than OK skips the export and falls through to return null.
            if (prompter.prompt(prompt) == PromptResult.OK)
            {
                File selectedFile = prompt.getFile().getAbsoluteFile();
                try
                {
                    // An RXException from the path check, the extension handling, the directory
                    // update or the worker start is caught below and shown to the user; nothing is
                    // exported in that case.
                    FileChooserUtil.checkFilePath(selectedFile);
                    selectedFile = FileChooserUtil.prepExtension(selectedFile, FILE_EXTENSION);
                    // The directory is recorded before the worker starts, so it is kept even if
                    // the export itself later fails.
                    FileChooserUtil.updateDirectoryPathValue(selectedFile, preferences.getMutableProperty(DefinitionExportPreferences.EXPORT_DIRECTORY));
                    Boolean stripPasswordsVal = stripPasswords.getValue();
                    // An unset checkbox value counts as false; the auto-import flag below is
                    // treated the same way.
                    boolean stripPwd = stripPasswordsVal != null && stripPasswordsVal.booleanValue();
                    Boolean autoImportVal = autoImportOnFirstRun.getValue();
                    boolean doAutoImport = autoImportVal != null && autoImportVal.booleanValue();
                    // Only the CategorizedId of each pending entry is passed to the worker, in the
                    // pending list's order.
                    ArrayList<CategorizedId> items = new IdentityArrayList<>();
                    for (DefinitionTransferEntry entry : pendingTransfers)
                    {
                        items.add(entry.getCategorizedId());
                    }
                    // Takes the first RxUserPrincipal of the editor's subject; if the subject
                    // holds none, next() throws NoSuchElementException.
                    RxUserPrincipal principal = editor.getSubject().getPrincipals(RxUserPrincipal.class).iterator().next();
                    ExportSettingsWorker worker = ExportSettingsWorker.execute(executors, editor, items, stripPwd,
                                                                               templateName.getValue(), doAutoImport,
                                                                               selectedFile, principal);
                    // Marks the export as running, which makes the enable expression false.
                    exportTask.setValue(worker);
                    return worker;
                }
                catch (RXException e)
                {
                    prompter.prompt(new MessagePrompt(e.getError()));
                }
            }
            // Null tells the caller that no task was started.
            return null;
        }

        @Override
        protected void succeeded(Void result)
        {
            // A finished export closes the dialog.
            closeCommand.execute();
        }

        @Override
        protected void failed(RXError error)
        {
            // Shows the worker's error in a message prompt; the dialog stays open so the user can
            // retry.
            prompter.prompt(new MessagePrompt(error));
        }

        @Override
        protected void done(@Nullable BackgroundTask<Void> worker)
        {
            // Runs on both outcomes and re-enables the command as long as transfers are still
            // pending.
            exportTask.setValue(null);
        }
    }

}

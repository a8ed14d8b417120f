/*
 * Drives the dialog for importing definitions from a settings file, in two steps. First the load
 * command asks the user for a file and reads it in the background. On success it keeps the parsed
 * file and adds every entry to the repository. Then the import command matches each selected
 * pending transfer to a file entry by id and hands the matches to an import worker. When that
 * worker succeeds, the command can also remove existing sessions and clients whose names appear in
 * the file. The two steps share the parsed-file holder, and each has a task holder whose non-null
 * value marks it as running; the import can only start once a file has loaded and no load is
 * running.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.command.BackgroundTaskCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.TextLabel;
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
import com.meldavex.rx.identifiable.definition.ColorSchemeEntry;
import com.meldavex.rx.identifiable.definition.FontCollectionEntry;
import com.meldavex.rx.identifiable.definition.KeyboardMapEntry;
import com.meldavex.rx.identifiable.definition.LaunchGroupEntry;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.SettingsFileEntryNamed;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigEntry;
import com.meldavex.rx.identifiable.definition.TrustedHostEntry;
import com.meldavex.rx.identifiable.definition.UserKeyPairEntry;
import com.meldavex.rx.identifiable.definition.XClientEntry;
import com.meldavex.rx.identifiable.definition.XDMCPConnectionEntry;
import com.meldavex.rx.identifiable.definition.XSessionEntry;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.prefs.DefinitionImportPreferences;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.repository.ModelSerializers;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.transfer.DefinitionTransferEntry;
import com.meldavex.rx.xmanager.model.transfer.ImportConflictPrompt;
import com.meldavex.rx.xmanager.model.transfer.ImportDefinitionFilePrompt;
import com.meldavex.rx.xmanager.model.transfer.ObjectTransferState;
import com.meldavex.rx.xmanager.model.transfer.TransferHolder;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;
import com.meldavex.rx.xmanager.present.IDefinitionRemover;
import com.meldavex.rx.xmanager.present.file.FileChooserUtil;
import com.meldavex.rx.xmanager.worker.ImportSettingsWorker;
import com.meldavex.rx.xmanager.worker.LoadSettingsFileWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A presentation for Importing settings from a settings file.
 */
@SuppressWarnings("TypeMayBeWeakened")
public class InputTransferPresentation extends TransferPresentation implements DialogPresentation
{
    /**
     * Created in the constructor and passed to both commands as their UserPrompter, so the file
     * chooser, conflict and error prompts all go through it.
     */
    private final UserPromptManager userPromptManager;
    private final Bean<DefinitionImportPreferences> preferences;

    /**
     * True while the load task holder is non-null, that is, from the moment LoadImportFileCommand
     * stores its worker until its done() clears it; the negation is one of ImportCommand's enable
     * conditions.
     */
    private final Value<Boolean> loadingFile;

    private final Command<BackgroundTask<SettingsFile>> loadFileCommand;
    private final TextLabel importFileLabel;

    private final Command<BackgroundTask<Void>> importCommand;

    private final Command<Void> closeCommand;

    /**
     * Both boxes start unticked; ImportCommand reads them when it collects the names to remove and
     * passes them again to the import worker.
     */
    private final CheckComponent delDupClientsCheckBox;
    private final CheckComponent delDupSessionsCheckBox;


    InputTransferPresentation(ApplicationType applicationType, TaskExecutors executors, AWTBeanEditor editor, ModelRepository repository,
                              ModelSerializers serializers, Bean<DefinitionImportPreferences> preferences, Command<Void> closeCommand,
                              IDefinitionRemover clientRemover, IDefinitionRemover sessionRemover)
    {
        // Passes the repository's mutable list for each of the ten definition types handled here,
        // along with ObjectTransferState.INCLUDED.
        super(executors, repository.getMutableList(SessionDefinition.class),
              repository.getMutableList(ClientDefinition.class),
              repository.getMutableList(XDMCPDefinition.class),
              repository.getMutableList(LaunchGroupDefinition.class),
              repository.getMutableList(ColorScheme.class),
              repository.getMutableList(KeyboardMap.class),
              repository.getMutableList(FontCollectionDefinition.class),
              repository.getMutableList(TrustedHost.class),
              repository.getMutableList(UserKeyPair.class),
              repository.getMutableList(SocksProxyDefinition.class),
              ObjectTransferState.INCLUDED);

        userPromptManager = new UserPromptManagerImpl(executors);
        this.preferences = preferences;

        delDupClientsCheckBox=CheckComponent.create(ValueHolder.create(false));
        delDupSessionsCheckBox=CheckComponent.create(ValueHolder.create(false));

        // Holds the running load worker. LoadImportFileCommand receives it as its importTask
        // parameter, so its importTask field refers to this holder and not to the one
        // ImportCommand uses.
        final MutableValue<BackgroundTask> loadTask = ValueHolder.create(BackgroundTask.class);

        loadingFile = Expression.isNotNull(loadTask);

        // Starts as the empty string and is shown through importFileLabel; it is set to the chosen
        // file's absolute path once the user confirms the chooser.
        final ValueHolder<String> importFile = ValueHolder.create("");

        // Kept apart from loadTask; ImportCommand is disabled while this holds its worker, so a
        // second import cannot start until done() clears it.
        final MutableValue<BackgroundTask> importTask = ValueHolder.create(BackgroundTask.class);

        // Stays null until a load succeeds, which keeps ImportCommand disabled; each later
        // successful load replaces the value.
        final MutableValue<SettingsFile> settingsFile = ValueHolder.create(SettingsFile.class);

        // Takes the first RxUserPrincipal of the editor's subject; if the subject has none,
        // Iterator.next() throws NoSuchElementException and construction fails.
        final RxUserPrincipal principal = editor.getSubject().getPrincipals(RxUserPrincipal.class).iterator().next();

        importFileLabel = TextLabel.create(importFile);

        loadFileCommand = new LoadImportFileCommand(applicationType,executors, userPromptManager, importFile, settingsFile, loadTask, preferences,
                                                    repository,  serializers, principal);

        // The transfer list comes from the superclass's getAllPendingTransfers(), and the
        // not(loadingFile) expression blocks import while a file is being read.
        importCommand = new ImportCommand( executors, editor, userPromptManager, settingsFile, getAllPendingTransfers(), importTask, closeCommand,
                                           Expression.not(loadingFile), delDupClientsCheckBox, delDupSessionsCheckBox,
                                           clientRemover, sessionRemover);

        this.closeCommand = closeCommand;

        // Maps each prompt class to the factory of the presentation that displays it; both
        // commands issue these prompt types through userPromptManager.
        userPromptManager.addFactory( ImportDefinitionFilePrompt.class, ImportDefinitionFileChooserPresentation.getFactory());
        userPromptManager.addFactory( ImportConflictPrompt.class, ImportConflictPresentation.getFactory());
    }


    @Override
    public UserPromptManager getUserPromptManager()
    {
        return userPromptManager;
    }


    public Bean<DefinitionImportPreferences> getPreferences()
    {
        return preferences;
    }


    public TextLabel getImportFileLabel()
    {
        return importFileLabel;
    }


    public Command<BackgroundTask<Void>> getImportCommand()
    {
        return importCommand;
    }


    public CheckComponent getDelDupClientsCheckBox()
    {
        return(delDupClientsCheckBox);
    }


    public CheckComponent getDelDupSessionsCheckBox()
    {
        return(delDupSessionsCheckBox);
    }


    public Command<BackgroundTask<SettingsFile>> getLoadFileCommand()
    {
        return loadFileCommand;
    }


    @Override
    public Command<?> getCloseCommand()
    {
        return closeCommand;
    }


    @Override
    public void dispose()
    {
    }


    public Value<Boolean> getLoadingFile()
    {
        return loadingFile;
    }


    /**
     * Shows the file chooser, starts a LoadSettingsFileWorker for the chosen file, and on success
     * publishes the parsed file and adds its entries to the repository.
     */
    private static class LoadImportFileCommand extends BackgroundTaskCommand<SettingsFile>
    {

        private final ApplicationType applicationType;
        private final TaskExecutors executors;
        private final UserPrompter prompter;
        private final MutableValue<String> importFile;
        private final MutableValue<SettingsFile> settingsFile;
        private final MutableValue<BackgroundTask> importTask;
        private final Bean<DefinitionImportPreferences> preferences;
        private final ModelRepository repository;
        private final ModelSerializers serializers;
        private final RxUserPrincipal principal;


        private LoadImportFileCommand( ApplicationType applicationType, TaskExecutors executors, UserPrompter prompter, MutableValue<String> importFile,
                                       MutableValue<SettingsFile> settingsFile, MutableValue<BackgroundTask> importTask,
                                       Bean<DefinitionImportPreferences> preferences, ModelRepository repository,
                                       ModelSerializers serializers, RxUserPrincipal principal)
        {
            // Enabled unconditionally, unlike ImportCommand, whose enabled state depends on
            // several values.
            super(Expression.TRUE);
            this.applicationType=applicationType;
            this.executors = executors;
            this.prompter = prompter;
            this.importFile = importFile;
            this.settingsFile = settingsFile;
            this.importTask = importTask;
            this.preferences = preferences;
            this.repository = repository;
            this.serializers = serializers;
            this.principal = principal;
        }


        /**
         * The chooser is seeded with the last import directory from preferences. On OK it records
         * the path, updates that directory preference, starts the worker and stores it in the
         * holder. Any other result returns null and starts no worker.
         */
        @Override
        protected BackgroundTask<SettingsFile> executeImpl()

        {
            final ImportDefinitionFilePrompt prompt = new ImportDefinitionFilePrompt();

            final String lastImport = preferences.getProperty(DefinitionImportPreferences.IMPORT_DIRECTORY).getValue();

            prompt.setFile(new File(lastImport));

            if (prompter.prompt(prompt) == PromptResult.OK) {
                final File selectedFile = prompt.getFile();
                importFile.setValue(selectedFile.getAbsolutePath());

                // Stores the chosen file's directory back into the preferences so that the next
                // load opens there.
                FileChooserUtil.updateDirectoryPathValue(selectedFile,
                                                         preferences.getMutableProperty(DefinitionImportPreferences.IMPORT_DIRECTORY));

                final LoadSettingsFileWorker worker = LoadSettingsFileWorker.execute(executors, selectedFile);

                // Setting the holder turns loadingFile true, which disables ImportCommand until
                // done() runs.
                importTask.setValue(worker);

                return worker;
            }
            else {
                return null;
            }
        }


        /**
         * Load errors are shown to the user as a message prompt; settingsFile keeps its previous
         * value.
         */
        @Override
        protected void failed(RXError error)
        {
            prompter.prompt(new MessagePrompt(error));
        }


        /**
         * Publishes the result before the loops run, so ImportCommand's settingsFile condition
         * becomes true. Each entry of every kind is then added to the repository with the
         * principal from the constructor, except that sessions and XDMCP connections are skipped
         * when the application type is in Rweb mode.
         */
        @Override
        protected void succeeded(SettingsFile result)
        {
            settingsFile.setValue(result);
            for (XClientEntry entry : result.getXClients()) {
                entry.addEntryToRepository(repository, serializers, principal);
            }
            if (!applicationType.isRwebMode()) {
                for (XSessionEntry entry : result.getXSessions()) {
                    entry.addEntryToRepository(repository, serializers, principal);
                }
            }
            if (!applicationType.isRwebMode()) {
                for (XDMCPConnectionEntry entry : result.getXdmcpConnections()) {
                    entry.addEntryToRepository(repository, serializers, principal);
                }
            }
            for (LaunchGroupEntry entry : result.getLaunchGroups()) {
                entry.addEntryToRepository(repository, serializers, principal);
            }
            for (ColorSchemeEntry entry : result.getColorSchemes()) {
                entry.addEntryToRepository(repository, serializers, principal);
            }
            for (KeyboardMapEntry entry : result.getKeyboardMaps()) {
                entry.addEntryToRepository(repository, serializers, principal);
            }
            for (FontCollectionEntry entry : result.getFontCollections()) {
                entry.addEntryToRepository(repository, serializers, principal);
            }
            for (TrustedHostEntry entry : result.getTrustedHosts()) {
                entry.addEntryToRepository(repository, serializers, principal);
            }
            for (UserKeyPairEntry entry : result.getUserKeyPairs()) {
                entry.addEntryToRepository(repository, serializers, principal);
            }
            for (SocksProxyConfigEntry entry : result.getSocksProxyConfs()) {
                entry.addEntryToRepository(repository, serializers, principal);
            }
        }


        /**
         * Clears the load task holder, so loadingFile becomes false again and ImportCommand can
         * become enabled.
         */
        @Override
        protected void done(@Nullable BackgroundTask<SettingsFile> worker)
        {
            importTask.setValue(null);
        }
    }

    /**
     * Builds the list of file entries that match the selected transfers and runs an
     * ImportSettingsWorker on them. After success it closes the dialog and deletes any existing
     * sessions or clients gathered for removal before the import.
     */
    private static class ImportCommand extends BackgroundTaskCommand<Void>
    {
        private final TaskExecutors executors;

        private final AWTBeanEditor editor;
        private final UserPrompter prompter;
        private final Value<SettingsFile> settingsFile;
        private final ObservableList<DefinitionTransferEntry> transfers;

        private final MutableValue<BackgroundTask> importTask;
        private final Command<Void> closeCommand;
        private final CheckComponent delDupClientsCheckBox;
        private final CheckComponent delDupSessionsCheckBox;

        /**
         * Either remover may be null; executeImpl checks for null before using it, and succeeded
         * only uses a remover whose node list was filled.
         */
        private IDefinitionRemover clientRemover;
        private IDefinitionRemover sessionRemover;
        /**
         * Filled in executeImpl before the worker starts and consumed in succeeded; null means
         * nothing is to be removed.
         */
        private List<Object> sessionNodesToRemove;
        private List<Object> clientNodesToRemove;


        private ImportCommand( TaskExecutors executors, AWTBeanEditor editor, UserPrompter prompter,
                               Value<SettingsFile> settingsFile, ObservableList<DefinitionTransferEntry> transfers,
                               MutableValue<BackgroundTask> importTask, Command<Void> closeCommand, Value<Boolean> enabled,
                               CheckComponent delDupClientsCheckBox, CheckComponent delDupSessionsCheckBox, IDefinitionRemover clientRemover,
                               IDefinitionRemover sessionRemover)
        {
            // All four conditions must hold. For example, once a file has loaded but no transfer
            // is selected, isNotEmptyList fails and the command stays disabled.
            super(Expression.and(enabled, Expression.isNull(importTask), Expression.isNotNull(settingsFile),
                                 Expression.isNotEmptyList(transfers)));

            this.executors = executors;
            this.editor = editor;
            this.prompter = prompter;
            this.settingsFile = settingsFile;
            this.transfers = transfers;
            this.importTask = importTask;
            this.closeCommand = closeCommand;
            this.delDupClientsCheckBox=delDupClientsCheckBox;
            this.delDupSessionsCheckBox=delDupSessionsCheckBox;
            this.clientRemover=clientRemover;
            this.sessionRemover=sessionRemover;
        }


        @Override
        protected BackgroundTask<Void> executeImpl()
        {
            final SettingsFile file = settingsFile.getValue();
            final List<TransferHolder> pendingTransfers = new ArrayList<>();
            // Reset on every run so that a list left over from an earlier run is not acted on
            // after this one.
            sessionNodesToRemove=null;
            clientNodesToRemove=null;

            // Collects the names of every session in the file, not only the selected ones. For
            // example, if the file has sessions "a" and "b" and only "a" is selected, both names
            // still go to getDefinitionsToRemove.
            if (sessionRemover!=null && delDupSessionsCheckBox.getValue()) {
                List<String> namesToDelete=new ArrayList<>();
                for (SettingsFileEntryNamed element : file.getXSessions())
                    namesToDelete.add(element.getElement().getName());
                sessionNodesToRemove=sessionRemover.getDefinitionsToRemove(namesToDelete);
            }

            // Same rule as for sessions, using the client entries of the file and the client
            // remover.
            if (clientRemover!=null && delDupClientsCheckBox.getValue()) {
                List<String> namesToDelete=new ArrayList<>();
                for (SettingsFileEntryNamed element : file.getXClients())
                    namesToDelete.add(element.getElement().getName());
                clientNodesToRemove=clientRemover.getDefinitionsToRemove(namesToDelete);
            }

            // Each selected transfer is resolved against the file list for its kind; a kind with
            // no case here adds nothing.
            for (DefinitionTransferEntry entry : transfers) {
                switch (entry.getKind()) {

                    case SessionDefinition:
                        addTransferItem(pendingTransfers, entry, file.getXSessions());
                        break;

                    case ClientDefinition:
                        addTransferItem(pendingTransfers, entry, file.getXClients());
                        break;

                    case XDMCPConnectionDefinition:
                        addTransferItem(pendingTransfers, entry, file.getXdmcpConnections());
                        break;

                    case LaunchGroupDefinition:
                        addTransferItem(pendingTransfers, entry, file.getLaunchGroups());
                        break;

                    case ColorScheme:
                        addTransferItem(pendingTransfers, entry, file.getColorSchemes());
                        break;

                    case KeyboardMap:
                        addTransferItem(pendingTransfers, entry, file.getKeyboardMaps());
                        break;

                    case FontCollection:
                        addTransferItem(pendingTransfers, entry, file.getFontCollections());
                        break;

                    case SshHostKey:
                        addTransferItem(pendingTransfers, entry, file.getTrustedHosts());
                        break;

                    case SshUserKey:
                        addTransferItem(pendingTransfers, entry, file.getUserKeyPairs());
                        break;

                    case SocksProxy:
                        addTransferItem(pendingTransfers, entry, file.getSocksProxyConfs());
                        break;
                }
            }

            // Both check box values are passed to the worker as well, in addition to their use
            // above for gathering names.
            final ImportSettingsWorker worker = ImportSettingsWorker.execute(executors, editor, prompter, pendingTransfers,
                                                                             delDupClientsCheckBox.getValue(),
                                                                             delDupSessionsCheckBox.getValue());

            // Marks the import as running, which disables this command until done() clears the
            // holder.
            importTask.setValue(worker);

            return worker;
        }


        /**
         * The close command runs first, if it is enabled. Then the nodes gathered in executeImpl
         * are removed, so existing duplicates are deleted only after the import has succeeded.
         * Each list is cleared and nulled so that a later success cannot remove the same nodes
         * again.
         */
        @Override
        protected void succeeded(Void result)
        {
            if (closeCommand.isEnabled()) {
                closeCommand.execute();
            }
            if (sessionNodesToRemove!=null) {
                sessionRemover.removeDefinitions(sessionNodesToRemove);
                sessionNodesToRemove.clear();
                sessionNodesToRemove=null;
            }
            if (clientNodesToRemove!=null) {
                clientRemover.removeDefinitions(clientNodesToRemove);
                clientNodesToRemove.clear();
                clientNodesToRemove=null;
            }
        }


        /**
         * Import errors are shown as a message prompt; the removal lists are left as they are and
         * are reset at the next executeImpl.
         */
        @Override
        protected void failed(RXError error)
        {
            prompter.prompt(new MessagePrompt(error));
        }


        /**
         * Clearing the holder re-enables the command once its other conditions still hold.
         */
        @Override
        protected void done(@Nullable BackgroundTask<Void> worker)
        {
            importTask.setValue(null);
        }


        /**
         * Does a linear search for the first file element whose id equals the transfer's id and
         * wraps it with the transfer's categorized id. For example, with a transfer id "x" and
         * elements with ids "y" and "x", only the second is added; if no id matches, the transfer
         * adds nothing.
         */
        private void addTransferItem(List<TransferHolder> pendingTransfers, DefinitionTransferEntry entry,
                                     List<? extends SettingsFileEntryNamed> allElements)
        {
            for (SettingsFileEntryNamed element : allElements) {
                if (element.getElement().getId().equals(entry.getId())) {
                    pendingTransfers.add(new TransferHolder(entry.getCategorizedId(), element));
                    break;
                }
            }
        }
    }
}

/*
 * Builds the view model for choosing which definitions to transfer. Ten observable model lists
 * (sessions, clients, XDMCP connections, launch groups, color schemes, keyboard maps, font
 * collections, trusted hosts, user key pairs and SOCKS proxies) are each mirrored into a list of
 * DefinitionTransferEntry objects. Each of those entry lists is mirrored again into check list
 * elements, one check list per type. The same ten entry lists also feed a PendingTransferList
 * shown in a table, and they feed the per-type commands, so the check lists, the table and the
 * commands all work on the same entry objects. The per-type commands write transfer states
 * straight onto the entries, while the global commands set the check flags on the check list
 * elements instead; both kinds then wait for the foreground executor to go idle.
 */
package com.meldavex.rx.xmanager.present.transfer;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.CheckComponent;
import com.meldavex.rx.bind.presentation.component.PropertyColumn;
import com.meldavex.rx.bind.presentation.component.TableComponent;
import com.meldavex.rx.bind.presentation.component.TextField;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.BasicListSelection;
import com.meldavex.rx.bind.presentation.list.CheckListComponent;
import com.meldavex.rx.bind.presentation.list.CheckListElement;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.BeanHolder;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.client.ClientDefinition;
import com.meldavex.rx.xmanager.model.color.ColorScheme;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.hostkey.TrustedHost;
import com.meldavex.rx.xmanager.model.keyboard.KeyboardMap;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;
import com.meldavex.rx.xmanager.model.launchgroup.LaunchGroupDefinition;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;
import com.meldavex.rx.xmanager.model.transfer.DefinitionTransferEntry;
import com.meldavex.rx.xmanager.model.transfer.ObjectTransferState;
import com.meldavex.rx.xmanager.model.xdmcp.XDMCPDefinition;

/**
 * Presentation for a definition transfer.
 */
public class TransferPresentation {
    /**
     * Passed to PendingTransferList in the constructor and read by both command classes, which
     * block on its foreground executor after changing states.
     */
    private final TaskExecutors executors;
    /**
     * Shows allPendingTransfers as rows with three columns. It is built after the pending list
     * because that list is its row source.
     */
    private final TableComponent<DefinitionTransferEntry> allPendingTransfersTable;
    /**
     * Combined list over all ten entry lists that also takes the add-references check box as an
     * input. Subclasses reach it only through getAllPendingTransfers.
     */
    private final PendingTransferList allPendingTransfers;
    /**
     * Each check list wraps a mirror of the matching entry list, so its elements are built around
     * the same DefinitionTransferEntry objects that the per-type commands change.
     */
    private final CheckListComponent<DefinitionTransferEntry> sessionList;
    private final CheckListComponent<DefinitionTransferEntry> clientList;
    private final CheckListComponent<DefinitionTransferEntry> xdmcpConnectionList;
    private final CheckListComponent<DefinitionTransferEntry> launchGroupList;
    private final CheckListComponent<DefinitionTransferEntry> colorSchemeList;
    private final CheckListComponent<DefinitionTransferEntry> keyboardMapList;
    private final CheckListComponent<DefinitionTransferEntry> fontCollectionList;
    private final CheckListComponent<DefinitionTransferEntry> hostKeyList;
    private final CheckListComponent<DefinitionTransferEntry> userKeyList;
    private final CheckListComponent<DefinitionTransferEntry> socksProxyList;
    /**
     * Starts checked and is handed to PendingTransferList, so its value is an input to the pending
     * list and not only an option for the view.
     */
    private final CheckComponent addReferencesCheckBox;
    /**
     * Starts checked. It is exposed only through its getter.
     */
    private final CheckComponent stripPasswordsCheckBox;
    private final TextField templateName;
    /**
     * Starts unchecked, unlike the add-references and strip-passwords check boxes.
     */
    private final CheckComponent autoImportTemplateCheckBox;
    /**
     * Global pair acting on every check list at once; the per-type pairs below each act on a
     * single entry list.
     */
    private final Command<Void> allCommand;
    private final Command<Void> noneCommand;
    private final Command<Void> allSessionsCommand;
    private final Command<Void> noSessionsCommand;
    private final Command<Void> allClientsCommand;
    private final Command<Void> noClientsCommand;
    private final Command<Void> allXdmcpConnectionsCommand;
    private final Command<Void> noXdmcpConnectionsCommand;
    private final Command<Void> allLaunchGroupsCommand;
    private final Command<Void> noLaunchGroupsCommand;
    private final Command<Void> allColorSchemesCommand;
    private final Command<Void> noColorSchemesCommand;
    private final Command<Void> allKeyboardMapsCommand;
    private final Command<Void> noKeyboardMapsCommand;
    private final Command<Void> allFontCollectionsCommand;
    private final Command<Void> noFontCollectionsCommand;
    private final Command<Void> allHostKeysCommand;
    private final Command<Void> noHostKeysCommand;
    private final Command<Void> allUserKeysCommand;
    private final Command<Void> noUserKeysCommand;
    private final Command<Void> allSocksProxiesCommand;
    private final Command<Void> noSocksProxiesCommand;

    /**
     * Constructor - creates the check lists, the pending transfer table and the commands
     * and connects them to the pending transfer list as well as the actual choices.
     *
     * @param executors Executors to use
     * @param sessions Session definitions to choose from
     * @param clients Client definitions
     * @param xdmcpConnections List of XDMCP connections
     * @param launchGroups List of launchGroups
     * @param colorSchemes List of ColorSchemes available
     * @param keyboardMaps List of KeyboardMaps available
     * @param fontCollections List of FontCollections available
     * @param trustedHosts List of Trusted hosts available
     * @param userKeyPairs User key pairs
     * @param socksProxies Collection of socks proxies
     * @param defaultTransferState Default transfer state to apply to the items
     */
    public TransferPresentation(TaskExecutors executors, ObservableList<SessionDefinition> sessions, ObservableList<ClientDefinition> clients, ObservableList<XDMCPDefinition> xdmcpConnections, ObservableList<LaunchGroupDefinition> launchGroups,
                                ObservableList<ColorScheme> colorSchemes, ObservableList<KeyboardMap> keyboardMaps, ObservableList<FontCollectionDefinition> fontCollections, ObservableList<TrustedHost> trustedHosts, ObservableList<UserKeyPair> userKeyPairs,
                                ObservableList<SocksProxyDefinition> socksProxies, ObjectTransferState defaultTransferState) {
        this.executors = executors;

        // Convert all the model classes of sessions, clients, etc. into their transferred equivalents.
        ObservableList<DefinitionTransferEntry> sessionTransferList = MirroredList.create(sessions, new DefinitionTransferEntryFactory<SessionDefinition>(DefinitionType.SessionDefinition,
                                                                                                                                                           defaultTransferState));
        ObservableList<DefinitionTransferEntry> clientTransferList = MirroredList.create(clients, new DefinitionTransferEntryFactory<ClientDefinition>(DefinitionType.ClientDefinition,
                                                                                                                                                           defaultTransferState));
        ObservableList<DefinitionTransferEntry> xdmcpTransferList = MirroredList.create(xdmcpConnections, new DefinitionTransferEntryFactory<XDMCPDefinition>(
                DefinitionType.XDMCPConnectionDefinition, defaultTransferState));
        ObservableList<DefinitionTransferEntry> launchGroupTransferList = MirroredList.create(launchGroups,
                                                                                              new DefinitionTransferEntryFactory<LaunchGroupDefinition>(DefinitionType.LaunchGroupDefinition, defaultTransferState));
        ObservableList<DefinitionTransferEntry> colorTransferList = MirroredList.create(colorSchemes, new DefinitionTransferEntryFactory<ColorScheme>(DefinitionType.ColorScheme,
                                                                                                                                                     defaultTransferState));
        ObservableList<DefinitionTransferEntry> keyboardMapTransferList = MirroredList.create(keyboardMaps, new DefinitionTransferEntryFactory<KeyboardMap>(DefinitionType.KeyboardMap,
                                                                                                                                                           defaultTransferState));
        ObservableList<DefinitionTransferEntry> fontTransferList = MirroredList.create(fontCollections, new DefinitionTransferEntryFactory<FontCollectionDefinition>(
                DefinitionType.FontCollection, defaultTransferState));
        // Trusted hosts are tagged SshHostKey and user key pairs SshUserKey; the kind given here
        // is stored in each entry the factory creates.
        ObservableList<DefinitionTransferEntry> hostKeyTransferList = MirroredList.create(trustedHosts, new DefinitionTransferEntryFactory<TrustedHost>(DefinitionType.SshHostKey,
                                                                                                                                                        defaultTransferState));
        ObservableList<DefinitionTransferEntry> userKeyTransferList = MirroredList.create(userKeyPairs, new DefinitionTransferEntryFactory<UserKeyPair>(DefinitionType.SshUserKey,
                                                                                                                                                       defaultTransferState));
        ObservableList<DefinitionTransferEntry> socksProxyTransferList = MirroredList.create(socksProxies, new DefinitionTransferEntryFactory<SocksProxyDefinition>(
                DefinitionType.SocksProxy, defaultTransferState));


        // Mirror the transfer entries into check list elements so that the transfer state
        // can be toggled through the check lists
        CheckListElementFactory factory = new CheckListElementFactory();
        // BasicListSelection wraps the mirrored check elements before CheckListComponent wraps the
        // selection; the component's value is the element list that GlobalTransferAdjustCommand
        // iterates.
        sessionList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(sessionTransferList, factory)));
        clientList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(clientTransferList, factory)));
        xdmcpConnectionList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(xdmcpTransferList, factory)));
        launchGroupList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(launchGroupTransferList, factory)));
        colorSchemeList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(colorTransferList, factory)));
        keyboardMapList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(keyboardMapTransferList, factory)));
        fontCollectionList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(fontTransferList, factory)));
        hostKeyList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(hostKeyTransferList, factory)));
        userKeyList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(userKeyTransferList, factory)));
        socksProxyList = CheckListComponent.create(BasicListSelection.create(MirroredList.create(socksProxyTransferList, factory)));

        // Defaults are add references checked, strip passwords checked, auto import unchecked and
        // an empty template name.
        addReferencesCheckBox = CheckComponent.create(ValueHolder.create(true));
        stripPasswordsCheckBox = CheckComponent.create(ValueHolder.create(true));
        autoImportTemplateCheckBox = CheckComponent.create(ValueHolder.create(false));
        templateName = TextField.create(ValueHolder.create(""));

        // Construct the pending transfers list from all the transfer lists and assign it to the table
        allPendingTransfers = PendingTransferList.create(executors, sessionTransferList, clientTransferList, xdmcpTransferList,
                                                         launchGroupTransferList, colorTransferList, keyboardMapTransferList, fontTransferList,
                                                         hostKeyTransferList, userKeyTransferList, socksProxyTransferList, addReferencesCheckBox);

        // The first column is created from the entry class itself, and the other two from the KIND
        // and TRANSFER_STATE properties, each with false as the second argument.
        allPendingTransfersTable = TableComponent.create(DefinitionTransferEntry.class,
                                                         new PropertyColumn[]{PropertyColumn.create(DefinitionTransferEntry.class),
                                                                              PropertyColumn.create(DefinitionTransferEntry.KIND, false),
                                                                              PropertyColumn.create(DefinitionTransferEntry.TRANSFER_STATE, false)},
                                                                                BasicListSelection.create(allPendingTransfers), Expression.TRUE);

        // Each per-type pair targets one entry list: its all command sets INCLUDED on every entry
        // and its none command sets EXCLUDED.
        allSessionsCommand = new TypeTransferAdjustCommand(sessionTransferList, ObjectTransferState.INCLUDED);
        noSessionsCommand = new TypeTransferAdjustCommand(sessionTransferList, ObjectTransferState.EXCLUDED);
        allClientsCommand = new TypeTransferAdjustCommand(clientTransferList, ObjectTransferState.INCLUDED);
        noClientsCommand = new TypeTransferAdjustCommand(clientTransferList, ObjectTransferState.EXCLUDED);
        allXdmcpConnectionsCommand = new TypeTransferAdjustCommand(xdmcpTransferList, ObjectTransferState.INCLUDED);
        noXdmcpConnectionsCommand = new TypeTransferAdjustCommand(xdmcpTransferList, ObjectTransferState.EXCLUDED);
        allLaunchGroupsCommand = new TypeTransferAdjustCommand(launchGroupTransferList, ObjectTransferState.INCLUDED);
        noLaunchGroupsCommand = new TypeTransferAdjustCommand(launchGroupTransferList, ObjectTransferState.EXCLUDED);
        allColorSchemesCommand = new TypeTransferAdjustCommand(colorTransferList, ObjectTransferState.INCLUDED);
        noColorSchemesCommand = new TypeTransferAdjustCommand(colorTransferList, ObjectTransferState.EXCLUDED);
        allKeyboardMapsCommand = new TypeTransferAdjustCommand(keyboardMapTransferList, ObjectTransferState.INCLUDED);
        noKeyboardMapsCommand = new TypeTransferAdjustCommand(keyboardMapTransferList, ObjectTransferState.EXCLUDED);
        allFontCollectionsCommand = new TypeTransferAdjustCommand(fontTransferList, ObjectTransferState.INCLUDED);
        noFontCollectionsCommand = new TypeTransferAdjustCommand(fontTransferList, ObjectTransferState.EXCLUDED);
        allHostKeysCommand = new TypeTransferAdjustCommand(hostKeyTransferList, ObjectTransferState.INCLUDED);
        noHostKeysCommand = new TypeTransferAdjustCommand(hostKeyTransferList, ObjectTransferState.EXCLUDED);
        allUserKeysCommand = new TypeTransferAdjustCommand(userKeyTransferList, ObjectTransferState.INCLUDED);
        noUserKeysCommand = new TypeTransferAdjustCommand(userKeyTransferList, ObjectTransferState.EXCLUDED);
        allSocksProxiesCommand = new TypeTransferAdjustCommand(socksProxyTransferList, ObjectTransferState.INCLUDED);
        noSocksProxiesCommand = new TypeTransferAdjustCommand(socksProxyTransferList, ObjectTransferState.EXCLUDED);
        // The global commands read the ten check list fields when they run, not when they are
        // built. All ten lists are assigned by this point.
        allCommand = new GlobalTransferAdjustCommand(ObjectTransferState.INCLUDED);
        noneCommand = new GlobalTransferAdjustCommand(ObjectTransferState.EXCLUDED);
    }

    /**
     * Each getter returns the component built once in the constructor, so every call gives back
     * the same instance.
     */
    public CheckListComponent<DefinitionTransferEntry> getSessionList() {
        return sessionList;
    }

    public CheckListComponent<DefinitionTransferEntry> getClientList() {
        return clientList;
    }

    public CheckListComponent<DefinitionTransferEntry> getXdmcpConnectionList() {
        return xdmcpConnectionList;
    }

    public CheckListComponent<DefinitionTransferEntry> getLaunchGroupList() {
        return launchGroupList;
    }

    public CheckListComponent<DefinitionTransferEntry> getColorSchemeList() {
        return colorSchemeList;
    }

    public CheckListComponent<DefinitionTransferEntry> getKeyboardMapList() {
        return keyboardMapList;
    }

    public CheckListComponent<DefinitionTransferEntry> getFontCollectionList() {
        return fontCollectionList;
    }

    public CheckListComponent<DefinitionTransferEntry> getHostKeyList() {
        return hostKeyList;
    }

    public CheckListComponent<DefinitionTransferEntry> getUserKeyList() {
        return userKeyList;
    }

    public CheckListComponent<DefinitionTransferEntry> getSocksProxyList() {
        return socksProxyList;
    }

    public CheckComponent getStripPasswordsCheckBox() {
        return stripPasswordsCheckBox;
    }

    public CheckComponent getAddReferencesCheckBox() {
        return addReferencesCheckBox;
    }

    public TextField getTemplateNameField() {
        return templateName;
    }

    public CheckComponent getAutoImportTemplateCheckBox() {
        return autoImportTemplateCheckBox;
    }

    /**
     * Protected, so only subclasses and this package see the raw pending list; other callers get
     * it through the table.
     */
    protected ObservableList<DefinitionTransferEntry> getAllPendingTransfers() {
        return allPendingTransfers;
    }

    public TableComponent<DefinitionTransferEntry> getAllPendingTransfersTable() {
        return allPendingTransfersTable;
    }

    /**
     * Runs GlobalTransferAdjustCommand with INCLUDED, which checks every element in all ten check
     * lists.
     */
    public Command<Void> getAllCommand() {
        return allCommand;
    }

    public Command<Void> getAllClientsCommand() {
        return allClientsCommand;
    }

    public Command<Void> getAllXdmcpConnectionsCommand() {
        return allXdmcpConnectionsCommand;
    }

    public Command<Void> getAllLaunchGroupsCommand() {
        return allLaunchGroupsCommand;
    }

    public Command<Void> getAllColorSchemesCommand() {
        return allColorSchemesCommand;
    }

    public Command<Void> getAllKeyboardMapsCommand() {
        return allKeyboardMapsCommand;
    }

    public Command<Void> getAllFontCollectionsCommand() {
        return allFontCollectionsCommand;
    }

    public Command<Void> getAllHostKeysCommand() {
        return allHostKeysCommand;
    }

    public Command<Void> getAllSessionsCommand() {
        return allSessionsCommand;
    }

    public Command<Void> getAllUserKeysCommand() {
        return allUserKeysCommand;
    }

    public Command<Void> getAllSocksProxiesCommand() {
        return allSocksProxiesCommand;
    }

    public Command<Void> getNoClientsCommand() {
        return noClientsCommand;
    }

    public Command<Void> getNoXdmcpConnectionsCommand() {
        return noXdmcpConnectionsCommand;
    }

    public Command<Void> getNoLaunchGroupsCommand() {
        return noLaunchGroupsCommand;
    }

    public Command<Void> getNoColorSchemesCommand() {
        return noColorSchemesCommand;
    }

    public Command<Void> getNoKeyboardMapsCommand() {
        return noKeyboardMapsCommand;
    }

    /**
     * Counterpart of getAllCommand: it unchecks every element in all ten check lists.
     */
    public Command<Void> getNoneCommand() {
        return noneCommand;
    }

    public Command<Void> getNoFontCollectionsCommand() {
        return noFontCollectionsCommand;
    }

    public Command<Void> getNoHostKeysCommand() {
        return noHostKeysCommand;
    }

    public Command<Void> getNoSessionsCommand() {
        return noSessionsCommand;
    }

    public Command<Void> getNoUserKeysCommand() {
        return noUserKeysCommand;
    }

    public Command<Void> getNoSocksProxiesCommand() {
        return noSocksProxiesCommand;
    }

    /**
     * Sets one transfer state on every entry of a single type's list. It writes to the entries
     * directly, without going through the check list elements.
     */
    private class TypeTransferAdjustCommand extends AbstractVoidCommand {
        private final ObjectTransferState adjustValue;
        private final ObservableList<DefinitionTransferEntry> list;

        private TypeTransferAdjustCommand(ObservableList<DefinitionTransferEntry> items, ObjectTransferState value) {
            // Expression.TRUE is passed as the command's condition, so it does not depend on any
            // other state.
            super(Expression.TRUE);

            list = items;
            adjustValue = value;
        }

        @Override
        protected void executeImpl() {
            // An empty list makes the loop a no-op, and only the wait below still runs.
            for (DefinitionTransferEntry entry : list) {
                entry.setTransferState(adjustValue);
            }
            // Blocks until the foreground executor reports idle, so the command returns only after
            // that executor has no queued work left.
            executors.getForegroundExecutor().waitForIdle();
        }
    }

    /**
     * Applies one state to all ten types at once by setting check flags on the check list elements
     * rather than states on the entries.
     */
    private class GlobalTransferAdjustCommand extends AbstractVoidCommand {
        private final ObjectTransferState adjustValue;

        private GlobalTransferAdjustCommand(ObjectTransferState value) {
            super(Expression.TRUE);

            adjustValue = value;
        }

        @Override
        protected void executeImpl() {
            // Maps the state to a check flag: INCLUDED gives true, and EXCLUDED or any other state
            // gives false.
            boolean checked = (adjustValue == ObjectTransferState.INCLUDED);

            setCheckedState(sessionList, checked);
            setCheckedState(clientList, checked);
            setCheckedState(xdmcpConnectionList, checked);
            setCheckedState(launchGroupList, checked);
            setCheckedState(colorSchemeList, checked);
            setCheckedState(keyboardMapList, checked);
            setCheckedState(fontCollectionList, checked);
            setCheckedState(hostKeyList, checked);
            setCheckedState(userKeyList, checked);
            setCheckedState(socksProxyList, checked);
            // Waits once, after all ten lists have been updated, rather than after each list.
            executors.getForegroundExecutor().waitForIdle();
        }

        /**
         * Walks the elements held in the component's value and sets each flag. The wildcard type
         * lets one helper serve all ten lists.
         */
        private void setCheckedState(CheckListComponent<?> checkListComponent, boolean checked) {
            for (CheckListElement<?> entry : checkListComponent.getValue()) {
                entry.setChecked(checked);
            }
        }
    }

    /**
     * Turns one model object into an entry tagged with this factory's kind. One instance is made
     * per type, and each carries the default state given to its constructor.
     */
    private static class DefinitionTransferEntryFactory<Type extends AbstractIdentifiableModel> implements MirroredElementFactory<Type, DefinitionTransferEntry> {
        private final DefinitionType kind;
        private final ObjectTransferState defaultTransferState;

        private DefinitionTransferEntryFactory(DefinitionType kind, ObjectTransferState defaultTransferState) {
            this.kind = kind;
            this.defaultTransferState = defaultTransferState;
        }

        @Override
        public DefinitionTransferEntry create(Type element) {
            // Copies the id, name and public flag when the entry is created and passes the model
            // object itself as the last argument. The state is the shared default, not one derived
            // from the element.
            return new DefinitionTransferEntry(element.getId(), kind, element.getName(), element.isPublic(), defaultTransferState, element);
        }
    }

    /**
     * Builds the check element for an entry from two parts, a bean wrapping the entry and an
     * IncludeDefinitionTransferEntry built on the bean's TRANSFER_STATE property.
     */
    private static class CheckListElementFactory implements MirroredElementFactory<DefinitionTransferEntry, CheckListElement<DefinitionTransferEntry>> {
        @Override
        public CheckListElement<DefinitionTransferEntry> create(DefinitionTransferEntry element) {

            // The bean is built around the entry object taken from the transfer list, not a copy
            // of it, so the pending list and the per-type commands hold that same object.
            Bean<DefinitionTransferEntry> bean = BeanHolder.create(element);

            IncludeDefinitionTransferEntry included = new IncludeDefinitionTransferEntry(bean.getMutableProperty(DefinitionTransferEntry.TRANSFER_STATE));
            return new DefinitionTransferEntryCheckListElement(bean, included);
        }
    }
}

package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.IdentifiableCollection;
import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.definition.DatabaseFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionEntry;
import com.meldavex.rx.identifiable.definition.FontDataElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapEntry;
import com.meldavex.rx.identifiable.definition.LaunchGroupEntry;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.SettingsFileEntry;
import com.meldavex.rx.identifiable.definition.SocksProxyConfigEntry;
import com.meldavex.rx.identifiable.definition.UserKeyPairEntry;
import com.meldavex.rx.identifiable.definition.XClientEntry;
import com.meldavex.rx.identifiable.definition.XDMCPConnectionEntry;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.identifiable.definition.XSessionEntry;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

/**
 * General command for importing a settings file into the repository.
 */
public class ImportSettingsCommand extends RepositoryCommand {

    /**
     * Settings to import into the repository.
     */
    private @NotNull final SettingsFile settingsFile;

    /**
     * Boolean flag indicating the all duplicate client definitions should be deleted from the repository
     * when this command is executed.
     */
    private final boolean delDupClients;

    /**
     * Boolean flag indicating the all duplicate session definitions should be deleted from the repository
     * when this command is executed.
     */
    private final boolean delDupSessions;

    /**
     * Keyboard maps collected while the state entry is updated, so that imported sessions can be
     * matched to them by name. Entries are only ever appended.
     */
    private @NotNull List<KeyboardMapEntry> importedKeyboardMaps;

    /**
     * Constructor.
     *
     * @param settingsFile Settings to import into the repository.
     */
    public ImportSettingsCommand(@NotNull SettingsFile settingsFile) {
        // Both flags are false, so execute imports without removing any duplicates first.
        this(settingsFile, false, false);
    }

    /**
     * Constructor.
     *
     * @param settingsFile Settings to import into the repository.
     * @param delDupClients If true, then delete all duplicate client definitions from the repository
     *                      during import.
     * @param delDupSessions If true, then delete all duplicate session definitions from the repository
     *                      during import.
     */
    public ImportSettingsCommand(@NotNull SettingsFile settingsFile, boolean delDupClients, boolean delDupSessions) {
        this.settingsFile = settingsFile;
        this.delDupClients = delDupClients;
        this.delDupSessions = delDupSessions;
        importedKeyboardMaps = new ArrayList<>();
    }

    /**
     * Equal when the settings file and both flags match and both commands hold the same keyboard
     * map list instance. The lists are compared by reference, not by content.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImportSettingsCommand that = (ImportSettingsCommand) o;

        return settingsFile.equals(that.settingsFile) &&
                this.delDupClients == that.delDupClients &&
                this.delDupSessions == that.delDupSessions &&
                this.importedKeyboardMaps == that.importedKeyboardMaps;
    }

    /**
     * Each flag adds 0 or 1. For example, with both flags true and an empty list: settingsFile
     * hash + 2 + 1, since an empty List hashes to 1. The value changes once keyboard maps are
     * appended.
     */
    @Override
    public int hashCode() {
        return settingsFile.hashCode() + (delDupClients ? 1 : 0) + (delDupSessions ? 1 : 0) + importedKeyboardMaps.hashCode();
    }

    /**
     * Only font collections with a database configuration are visited. Each hash result is
     * discarded; the call is made so that the hashes are computed before execute runs.
     */
    @Override
    public void preExecute() throws RXException {
        // Preload the hash of the font data of every font collection with a database configuration.
        for (FontCollectionEntry entry : settingsFile.getFontCollections()) {
            DatabaseFontCollectionElement config = entry.getElement().getDatabaseConfig();
            if (config != null) {
                for (FontDataElement fontDataElement : entry.getFontData()) {
                    fontDataElement.getHash();
                }
            }
        }
    }

    /**
     * Executes this command in the repository transaction.
     *
     * @param transaction Repository transaction in which to execute.
     * @throws RXException Thrown if an error occurs.
     */
    @Override public void execute(RepositoryTransaction transaction) throws RXException {
        /*
         * The following code can run in parallel, so we need a memory barrier.
         */
        synchronized (ImportSettingsCommand.class) {
            // Must run before the import loop. Removal is by name, so running it afterwards could
            // also remove the entries just imported.
            removeDuplicates(transaction);

            // Entries are imported in the settings file's iteration order, all under the
            // class-wide lock.
            for (SettingsFileEntry entry : settingsFile) {
                entry.importEntry(transaction);
            }
        }

        /*
         * Add the imported objects (clients, sessions, font collections, etc) to the
         * x-manager state entry.
         */
        updateXManagerStateEntry(transaction);
    }

    /**
     * Remove duplicate session and/or client entries if requested.
     *
     * @param transaction Repository transaction.
     */
    private void removeDuplicates(RepositoryTransaction transaction) {
        // With both flags off there is nothing to collect, so the scan is skipped.
        if (!delDupClients && !delDupSessions) {
            return;
        }

        // Names to remove, each listed at most once. Only the kinds whose flag is set are
        // gathered; other entry types are ignored.
        List<String> clientsToDelete = new ArrayList<>();
        List<String> sessionsToDelete = new ArrayList<>();

        for (SettingsFileEntry entry : settingsFile) {
            if (delDupSessions && entry instanceof XSessionEntry) {
                XSessionEntry xse = (XSessionEntry) entry;
                String name = xse.getElement().getName();
                if (!sessionsToDelete.contains(name)) {
                    // if the name is not already in the list, then add it.
                    sessionsToDelete.add(name);
                }
            } else if (delDupClients && entry instanceof XClientEntry) {
                XClientEntry xce = (XClientEntry) entry;
                String name = xce.getElement().getName();
                if (!clientsToDelete.contains(name)) {
                    // if the name is not already in the list, then add it.
                    clientsToDelete.add(name);
                }
            }
        }

        // The removal command is built only when at least one name was gathered.
        if (clientsToDelete.size() != 0 || sessionsToDelete.size() != 0) {
            RemoveSettingsCommand command = new RemoveSettingsCommand(clientsToDelete, sessionsToDelete);
            try {
                command.execute(transaction);
            } catch (RXException e) {
                // A failed removal is only logged. The import still proceeds, and the caller never
                // sees the error.
                LogManager.getLogger().error(e.getMessage());
            }
        }
    }


    /**
     * Adds the objects defined in the settings file to the X Manager state entry of the
     * current subject, keeping the other data of that entry.
     */
    private void updateXManagerStateEntry(RepositoryTransaction transaction) throws RXException {
        // The current subject's state entries get the ids of every imported object.
        // addIfNotPresent keeps re-imports from adding duplicates.
        IdentifiableCollection<XManagerStateSettings> collection = transaction.getSession().getRepository().getCollection(XManagerStateSettings.class);
        try {
            collection.visitBySubject(transaction.getSession().getSubject(), new IdentifiableVisitor<XManagerStateSettings>() {
                @Override
                public void visit(XManagerStateSettings object) {
                    for (XClientEntry client : settingsFile.getXClients()) {
                        addIfNotPresent(object.getElement().getXClients(), client.getId());
                    }

                    /*
                     * First add all the keyboard maps to an internal list which will be later iterated over when adding any session entries.
                     */
                    for (KeyboardMapEntry entry : settingsFile.getKeyboardMaps()) {
                        // All keyboard maps are gathered before the session loop, so each session
                        // is matched against every imported map regardless of file order.
                        importedKeyboardMaps.add(entry);
                    }

                    for (XSessionEntry session : settingsFile.getXSessions()) {
                        // Point the session's keyboard map reference at the imported keyboard map
                        // with the same name.
                        for (KeyboardMapEntry entry : importedKeyboardMaps) {
                            // Matching is by name. If several maps share a name, the last one
                            // wins; if none match, the reference keeps its id. A null reference or
                            // null name throws NullPointerException here.
                            if (session.getElement().getKeyboardMapRef().getName().equals(entry.getName())) {
                                session.getElement().getKeyboardMapRef().setId(entry.getId());
                            }
                        }

                        addIfNotPresent(object.getElement().getSessions(), session.getId());
                    }

                    for (XDMCPConnectionEntry xdmcp : settingsFile.getXdmcpConnections()) {
                        addIfNotPresent(object.getElement().getXdmcpConnections(), xdmcp.getId());
                    }

                    for (LaunchGroupEntry launchGroup : settingsFile.getLaunchGroups()) {
                        addIfNotPresent(object.getElement().getLaunchGroups(), launchGroup.getId());
                    }

                    for (FontCollectionEntry entry : settingsFile.getFontCollections()) {
                        // Built-in font collections are imported but never listed in the state
                        // entry.
                        if (!entry.getElement().isBuiltInObject()) {
                            /*
                             * Only add user defined font sets to the list of font collections
                             * referenced by final x manager. The built in globals are not
                             * added to this list.
                             */
                            addIfNotPresent(object.getElement().getFontCollections(), entry.getId());
                        }
                    }

                    for (UserKeyPairEntry entry : settingsFile.getUserKeyPairs()) {
                        addIfNotPresent(object.getElement().getUserKeys(), entry.getId());
                    }

                    for (SocksProxyConfigEntry entry : settingsFile.getSocksProxyConfs()) {
                        addIfNotPresent(object.getElement().getSocksProxies(), entry.getId());
                    }

                    try {
                        transaction.update(object, false);
                    } catch (RXException e) {
                        // visit declares no checked exceptions, so repository errors escape as
                        // RuntimeException.
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (CollectionException e) {
            // Collection errors are also rethrown unchecked rather than as RXException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Linear search that keeps each id in the list at most once.
     */
    private void addIfNotPresent(List<UUID> list, UUID id) {
        if (!list.contains(id)) {
            list.add(id);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + settingsFile + "]";
    }
}

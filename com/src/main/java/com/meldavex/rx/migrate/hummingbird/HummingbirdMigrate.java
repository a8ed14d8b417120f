/*
 * Converts Hummingbird server, session and client settings into a single settings file. migrate()
 * fills the fields in a fixed order: server settings first (which also captures the font
 * collections), then sessions merged with the server sessions, then clients. Each later step reads
 * what the earlier steps stored, so the helpers depend on that call order. Clients are then linked
 * to sessions. Entries for clients, sessions with their XDMCP or launch group configs, and font
 * collections are added with one shared timestamp before the file is written.
 */
package com.meldavex.rx.migrate.hummingbird;

import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.reflection.MigrationCommandLineHandler;
import com.meldavex.rx.migrate.util.Migrator;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class HummingbirdMigrate extends Migrator {

    /**
     * These fields stay null until migrate() assigns them.
     */
    private List<CommonXClientElement> clientSettings;
    private List<HumXSessionElement> sessionSettings;
    private Map<String, HumXSessionElement> serverSettings;
    private List<FontCollectionElement> fontCollectionElements;

    public HummingbirdMigrate(MigrationCommandLineHandler handler) {
        super(handler, new HumRegistryHandler());
    }

    @Override
    public void migrate() {
        // Migrate the three Hummingbird resources we work from (servers, sessions, clients)
        serverSettings = getServerSettings();
        // Must run after getServerSettings, because it passes serverSettings on and iterates over
        // its keys.
        sessionSettings = getSessionSettings();
        // Must run after serverSettings is set, because the default session reference is looked up
        // there.
        clientSettings = getClientSettings();

        // Associate the clients with the sessions they belong to
        HumSessionClientAssociator assoc = new HumSessionClientAssociator(clientSettings, sessionSettings);
        assoc.associateSessionsAndClients();

        SettingsFile settingsFile = SettingsFile.create();
        // All entries written in this run share this single timestamp.
        long lastModified = System.currentTimeMillis();

        for (CommonXClientElement xClientElement : clientSettings) {
            xClientElement.clientElement.addEntry(settingsFile, lastModified);
        }

        for (HumXSessionElement humSesssionElement : sessionSettings) {
            if (humSesssionElement.getXdmcpType() == XDMCPType.NONE) {
                // Not an XDMCP element, just add the session and continue
                humSesssionElement.sessionElement.addEntry(settingsFile, lastModified);
                // A launch group is written only when it holds more than one item; with zero or
                // one item, only the session is written.
                if (humSesssionElement.getLaunchGroupConfigElement().getLaunchItems().size() > 1) {
                    humSesssionElement.getLaunchGroupConfigElement().addEntry(settingsFile, lastModified);
                }
                continue;
            }

            XDMCPConfigElement xdmcpConfigElement = humSesssionElement.getXdmcpConfigElement();
            XSessionElement sessionElement = humSesssionElement.sessionElement;

            // xdmcp sessions use single window mode
            if (!sessionElement.isSingleWindowMode()) {
                // The session is forced into single window mode even if the source settings had it
                // off.
                sessionElement.setSingleWindowMode(true);
            }

            // update ref from xdmcp to session
            xdmcpConfigElement.setDefaultSessionRef(new DefinitionRefElement(sessionElement.getId(), sessionElement.getName()));

            // The session entry is added before the XDMCP config that refers to it.
            sessionElement.addEntry(settingsFile, lastModified);
            humSesssionElement.getXdmcpConfigElement().addEntry(settingsFile, lastModified);
        }

        // write the font collections, then the settings file
        for (FontCollectionElement fce : fontCollectionElements) {
            // These collections were captured as a side effect of getServerSettings.
            fce.addEntry(settingsFile, lastModified);
        }
        writeToFile(settingsFile);
    }

    /**
     * If server settings include Exceed.xcfg, clients are associated with that session.
     * Otherwise a fixed reference named "Exceed" is used.
     *
     * @return The reference to the default X session
     */
    @NotNull
    private DefinitionRefElement getDefaultXSessionRefId() {
        if (serverSettings.containsKey("Exceed.xcfg")) {
            // This is the default session, return associated ref id
            XSessionElement sessionElement = serverSettings.get("Exceed.xcfg").sessionElement;
            return new DefinitionRefElement(sessionElement.getId(), sessionElement.getName());
        }

        // Use a fixed reference named "Exceed"
        return new DefinitionRefElement(UUID.fromString("67038131-483b-4f80-9336-a37715e02f99"), "Exceed");
    }

    @NotNull
    private List<CommonXClientElement> getClientSettings() {

        // The cast relies on the constructor having passed a HumRegistryHandler to the superclass.
        HumMigrateClientSetting msc = new HumMigrateClientSetting(handler, (HumRegistryHandler) registryHandler, getDefaultXSessionRefId());
        // The file list must be set before migrateClientSettings runs.
        msc.setClientFileList();
        msc.migrateClientSettings();
        List<CommonXClientElement> xClientElementList = msc.getXClientElementList();
        return xClientElementList;
    }

    @NotNull
    private List<HumXSessionElement> getSessionSettings() {
        HumMigrateSessionSetting mss = new HumMigrateSessionSetting(handler, (HumRegistryHandler) registryHandler);
        mss.setSessionFileList();
        // serverSettings must already be assigned here.
        mss.migrateSessionSettings(serverSettings);
        List<HumXSessionElement> xSessionElementList = mss.getXSessionElementList();

        // ensure that server sessions are in list
        for (String key : serverSettings.keySet()) {
            // Server sessions are appended after the file-based sessions, so the list returned by
            // mss must be mutable.
            xSessionElementList.add(serverSettings.get(key));
        }

        return xSessionElementList;
    }

    @NotNull
    private Map<String, HumXSessionElement> getServerSettings() {
        HumMigrateServerSetting mss = new HumMigrateServerSetting(handler, (HumRegistryHandler) registryHandler);
        mss.setServerFileList();
        mss.migrateServerSettings();
        // Stores the font collections as a side effect; migrate() later writes them from this
        // field.
        fontCollectionElements = mss.getFontCollectionElements();
        Map<String, HumXSessionElement> xServerFileMap = mss.getXServerFileMap();
        return xServerFileMap;
    }

}

/*
 * Opens the persisted settings database at one path, runs migrations first and caches the opened
 * collection factory. The migration manager is built lazily on the first upgrade unless one was
 * injected through the protected constructor. open returns the same collection factory on every
 * call after the first.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.collection.CollectionUtils;
import com.meldavex.rx.identifiable.collection.PersistedSettingsCollectionFactory;
import com.meldavex.rx.identifiable.collection.SettingsCollectionFactory;
import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.jni.rxnative.DirectoryFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.migrate.persistence.PersistedSettingsMigrationManager;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseFactoryImpl implements DatabaseFactory {
    protected final Logger logger = LogManager.getLogger();
    
    private final File dbPath;
    private final DirectoryFactory directoryFactory;
    
    private SettingsCollectionFactory collectionFactory;
    private PersistedSettingsMigrationManager migrationManager;
    
    public DatabaseFactoryImpl(File dbPath, DirectoryFactory directoryFactory) {
        this.dbPath = dbPath;
        this.directoryFactory = directoryFactory;
    }
    
    /**
     * Lets subclasses supply a migration manager, which upgrade then uses instead of building its
     * own.
     */
    protected DatabaseFactoryImpl(File dbPath, DirectoryFactory directoryFactory, PersistedSettingsMigrationManager migrationManager) {
        this(dbPath, directoryFactory);
        this.migrationManager = migrationManager;
    }
    
    @Override
    public void upgrade() throws RXException {
        logger.trace("Checking if database upgrade is necessary.");
        // A manager is created only on the first upgrade, and later upgrades reuse it.
        if (migrationManager == null) {
            migrationManager = new PersistedSettingsMigrationManager(dbPath, directoryFactory);
        }
        migrationManager.upgradeAsNecessary();
    }
    
    @Override
    public SettingsCollectionFactory open() throws RXException {
        // setupDBHome runs only on the first open; later calls from any caller reuse the first
        // factory.
        if (collectionFactory == null) {
            logger.debug("Initializing database located at: {}", dbPath);
            // The directory returned here, not dbPath itself, is where the persisted collections
            // are created.
            File dbOutputPath = CollectionUtils.setupDBHome(dbPath, directoryFactory);
            collectionFactory = new PersistedSettingsCollectionFactory(dbOutputPath, Context.get());
        }
        return collectionFactory;
    }
    
    @Override
    public void close(SettingsCollectionFactory database) {
        // Closes whichever factory is passed in; the cached collectionFactory field is left set.
        database.close();
    }
}

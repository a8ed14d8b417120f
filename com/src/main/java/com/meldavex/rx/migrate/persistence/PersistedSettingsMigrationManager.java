/*
 * upgradeAsNecessary is the single entry point. It returns early when the current schema's file
 * exists or when no older candidate is found. Otherwise it reads the newest eligible older file
 * and writes it to the location that setupDBHome prepares for the current version. Once that file
 * exists, later calls stop at the first check, so the copy happens at most once per schema
 * version.
 */
package com.meldavex.rx.migrate.persistence;

import com.meldavex.rx.identifiable.collection.CollectionUtils;
import com.meldavex.rx.identifiable.definition.Namespace;
import com.meldavex.rx.identifiable.definition.PersistedSettingsFile;
import com.meldavex.rx.identifiable.schema.SchemaVersion;
import com.meldavex.rx.identifiable.xml.PersistedSettingsFileWriter;
import com.meldavex.rx.identifiable.xml.PersistenceFileReader;
import com.meldavex.rx.jni.rxnative.DirectoryFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.migrate.db.DBVersionFileFilter;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;
import java.util.regex.Matcher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Brings the persisted settings up to the current schema version. Each schema version keeps its
 * settings file in its own "rx-major.minor.schema" directory under the database root. When the
 * current version has none yet, the file of the newest older version is read (the reader
 * transforms it to the current schema) and written into the current version's directory. Older
 * directories are left as they are.
 */
public class PersistedSettingsMigrationManager
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Root directory holding one subdirectory per schema version.
     */
    private final File dbPath;
    private final DirectoryFactory directoryFactory;

    public PersistedSettingsMigrationManager(File dbPath, DirectoryFactory directoryFactory)
    {
        this.dbPath = dbPath;
        this.directoryFactory = directoryFactory;
    }

    public void upgradeAsNecessary() throws RXException
    {
        final SchemaVersion currentVersion = Namespace.RX.getCurrentVersion();
        final File currentFile = getDatabaseFile(currentVersion);
        // The settings file itself, not its directory, marks the current version as done.
        if (currentFile.exists())
        {
            logger.trace("Settings database {} is current.", currentFile);
            return;
        }

        final File sourceFile = findNewestOlderDatabase(currentVersion);
        if (sourceFile == null)
        {
            logger.debug("No earlier settings database found under {}.", dbPath);
            return;
        }

        logger.info("Migrating settings database {} to schema version {}.", sourceFile, currentVersion);
        // The source is read before setupDBHome runs, so nothing is created for the current
        // version until the read has returned.
        final PersistedSettingsFile settings = new PersistenceFileReader().readFromFile(sourceFile);
        // The writer is given the file that setupDBHome returns rather than the path built by
        // getDatabaseFile.
        final File targetFile = CollectionUtils.setupDBHome(dbPath, directoryFactory, currentVersion);
        new PersistedSettingsFileWriter().writeToFile(settings, targetFile);
    }

    private File getDatabaseFile(SchemaVersion version)
    {
        // The path is dbPath, then the version's database directory name, then the default
        // database file name.
        return new File(new File(dbPath, CollectionUtils.getDatabaseName(version)),
                        PathPolicy.getInstance().getDefaultDatabaseFileName());
    }

    /**
     * Versions up to CollectionUtils.LAST_EXIST_VERSION kept their settings in a different kind of
     * database, so only versions from POST_EXIST_VERSION on are candidates.
     */
    @Nullable
    private File findNewestOlderDatabase(SchemaVersion currentVersion)
    {
        // listFiles returns null when dbPath is not a readable directory, which here means there
        // is nothing to migrate.
        final File[] versionDirectories = dbPath.listFiles(new DBVersionFileFilter());
        if (versionDirectories == null)
        {
            return null;
        }

        final SchemaVersion oldestReadable = new SchemaVersion(CollectionUtils.POST_EXIST_VERSION);
        SchemaVersion newestVersion = null;
        File newestFile = null;
        for (File directory : versionDirectories)
        {
            // The filter's pattern is matched again to get at its groups; a name that does not
            // match is skipped.
            final Matcher matcher = DBVersionFileFilter.pattern.matcher(directory.getName());
            if (!matcher.matches())
            {
                continue;
            }
            // Groups 1 to 3 become the three numbers of the version.
            final SchemaVersion version = new SchemaVersion(Integer.parseInt(matcher.group(1)),
                                                            Integer.parseInt(matcher.group(2)),
                                                            Integer.parseInt(matcher.group(3)));
            // The current version and anything newer are skipped, as is anything older than
            // POST_EXIST_VERSION; only versions inside that range are candidates.
            if (version.compareTo(currentVersion) >= 0 || version.compareTo(oldestReadable) < 0)
            {
                continue;
            }
            final File file = getDatabaseFile(version);
            // A version directory without a settings file is ignored and does not hide older ones.
            // The strict > keeps the first directory found when two map to the same version.
            if (file.isFile() && (newestVersion == null || version.compareTo(newestVersion) > 0))
            {
                newestVersion = version;
                newestFile = file;
            }
        }
        return newestFile;
    }
}

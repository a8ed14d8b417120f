/*
 * Builds settings collections backed by one file, creating them lazily. The constructor stores the
 * file and takes the category classes from a fresh PersistedSettingsFile. The first create call
 * that completes reads the file and builds one collection per category into a shared map. Every
 * later create call returns the mapped instance for its type, or adds an empty one when the type
 * is missing. The superclass wraps these results in validating decorators, and closing the factory
 * closes whatever persistor was set on it.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.identifiable.definition.PersistedSettingsFile;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.definition.UserStatusSettings;
import com.meldavex.rx.identifiable.xml.PersistenceFileReader;
import com.meldavex.rx.messages.RXException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PersistedSettingsCollectionFactory extends SettingsCollectionFactory
{
    private final Logger logger = LogManager.getLogger();

    @NotNull
    private final Map<Class, IdentifiableCollection> collectionMap = new HashMap<>();

    private final File persistenceFile;

    /**
     * Fixed in the constructor; populateCollections builds exactly these categories, in this
     * list's order.
     */
    private List<Class> settingsClasses;

    private boolean initialized = false;
    /**
     * Constructor.
     *
     * @param persistenceFile Repository in which to create the tables.
     * @param context         Required to perform validation on settings while changes are made.
     */
    public PersistedSettingsCollectionFactory(File persistenceFile, JAXBContext context)
    {
        super(persistenceFile.getAbsolutePath(), context, true);

        this.persistenceFile = persistenceFile;

        populateSettingsClasses();
    }

    private void populateSettingsClasses()
    {
        PersistedSettingsFile tempSettingsFile = new PersistedSettingsFile();

        settingsClasses = tempSettingsFile.getPersistedCategories();
    }

    /**
     * The flag is set only after populateCollections returns, so a read that throws leaves it
     * false and the next create call reads the file again.
     */
    private void initialize() throws RXException {
        populateCollections();

        initialized = true;
    }

    private void populateCollections() throws RXException
    {
        logger.debug("Populating collection from settings file.");

        PersistenceFileReader reader = new PersistenceFileReader();

        // With no file, nothing is built here and the map stays empty; each create method then
        // adds an empty collection for its own type on first request.
        if (persistenceFile.exists()) {
            // The file element may be null; in that case empty collections will be generated.

            PersistedSettingsFile fileElement = reader.readFromFile(persistenceFile);

            for (Class category : settingsClasses) {
                PersistedCollection collection = populateCollection(category, fileElement);
                // A duplicate class in settingsClasses would overwrite the earlier entry with a
                // second collection built from the same file data.
                collectionMap.put(category, collection);
            }
        }
    }

    private PersistedCollection populateCollection(Class category, PersistedSettingsFile fileElement)
    {
        // UserSettings, UserStatusSettings and FontDataSettings get subclasses that build extra
        // lookup maps from the list; any other category gets a plain PersistedCollection. The
        // unchecked casts assume getSettings returns elements of the requested class.
        if (category == UserSettings.class) {
            List<UserSettings> settings = null;
            if (fileElement != null) {
                settings = (List<UserSettings>) fileElement.getSettings(category);
            }

            return new PersistedUserCollection(settings);

        } else if (category == UserStatusSettings.class) {
            List<UserStatusSettings> settings = null;
            if (fileElement != null) {
                settings = (List<UserStatusSettings>) fileElement.getSettings(category);
            }

            return new PersistedUserStatusCollection(settings);

        } else if (category == FontDataSettings.class) {
            List<FontDataSettings> settings = null;
            if (fileElement != null) {
                settings = (List<FontDataSettings>) fileElement.getSettings(category);
            }

            return new PersistedFontDataCollection(settings);

        } else {
            List<? extends Identifiable> settings = null;
            if (fileElement != null) {
                settings = fileElement.getSettings(category);
            }

            return new PersistedCollection(category, settings);
        }
    }

    @Override
    protected <T extends Identifiable> IdentifiableCollection<T> createCollection(Class<T> type) throws RXException
    {
        if (!initialized) {
            initialize();
        }

        // Example: a type that is not among the file's categories, or any type when the file is
        // absent, gets an empty collection stored here, so repeated calls return the same object.
        if (!collectionMap.containsKey(type)) {
            collectionMap.put(type, new PersistedCollection<>(type, null));
        }

        return collectionMap.get(type);
    }

    @Override
    protected UserCollection createUserCollection() throws RXException
    {
        if (!initialized) {
            initialize();
        }

        if (!collectionMap.containsKey(UserSettings.class)) {
            collectionMap.put(UserSettings.class, new PersistedUserCollection(null)) ;
        }

        // This cast holds because every path that stores under UserSettings.class (here or in
        // populateCollection) stores a PersistedUserCollection.
        return (UserCollection) collectionMap.get(UserSettings.class);
    }

    @Override
    protected UserStatusCollection createUserStatusCollection() throws RXException
    {
        if (!initialized) {
            initialize();
        }

        if (!collectionMap.containsKey(UserStatusSettings.class)) {
            collectionMap.put(UserStatusSettings.class, new PersistedUserStatusCollection(null));
        }

        return (UserStatusCollection) collectionMap.get(UserStatusSettings.class);
    }

    @Override
    protected FontDataCollection createFontDataCollection() throws RXException
    {
        if (!initialized) {
            initialize();
        }

        if (!collectionMap.containsKey(FontDataSettings.class)) {
            collectionMap.put(FontDataSettings.class, new PersistedFontDataCollection(null));
        }

        return (FontDataCollection) collectionMap.get(FontDataSettings.class);
    }

    @Override
    protected void closed()
    {
        // persistor is null unless setPersistor was called; the base close() calls this hook at
        // most once.
        if (persistor != null) {
            persistor.close();
        } else {
            logger.error("No persistor was set for this collection factory.");
        }
    }
}

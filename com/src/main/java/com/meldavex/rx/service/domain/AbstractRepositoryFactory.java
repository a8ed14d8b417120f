/*
 * Opens the settings database through a DatabaseFactory, builds a Repository over it and records
 * the pair so that shutdown can close the matching database. Building a repository registers
 * persistent collections from the database and volatile runtime-only collections. It seeds
 * defaults once, when no default domain is stored, and then synchronizes built-in data on every
 * start. Subclasses customise seeding and synchronizing through the protected hooks, several of
 * which are empty here. When the database is persistable, a persistor is attached that writes the
 * persistent categories on a timer.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.IdentifiableCollection;
import com.meldavex.rx.identifiable.collection.SettingsCollectionFactory;
import com.meldavex.rx.identifiable.collection.VolatileCollection;
import com.meldavex.rx.identifiable.definition.ColorSchemeSettings;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.FontCollectionSettings;
import com.meldavex.rx.identifiable.definition.FontCollectionType;
import com.meldavex.rx.identifiable.definition.HostTypeSettings;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapSettings;
import com.meldavex.rx.identifiable.definition.PersistedSettingsFile;
import com.meldavex.rx.identifiable.definition.RxAclFactory;
import com.meldavex.rx.identifiable.definition.RxGroupSettings;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.RepositoryImpl;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.identifiable.repository.SettingsCollectionPersistorImpl;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RemoveObjectCommand;
import com.meldavex.rx.identifiable.status.ClientConnectorStatusBean;
import com.meldavex.rx.identifiable.status.ClientStarterStatusBean;
import com.meldavex.rx.identifiable.status.FontCollectionStatusBean;
import com.meldavex.rx.identifiable.status.NodeStatusBean;
import com.meldavex.rx.identifiable.status.ServerStatusBean;
import com.meldavex.rx.identifiable.status.SessionPropertiesBean;
import com.meldavex.rx.identifiable.status.SessionStatusBean;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.database.DatabaseInitializationError;
import com.meldavex.rx.messages.database.DatabaseSynchronizationError;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.util.path.PathResolver;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractRepositoryFactory implements RepositoryFactory {
    private final static Logger logger = LogManager.getLogger();
    
    /**
     * The map is static and synchronized, so it is shared by every factory instance and can be
     * touched from several threads. start adds entries and shutdown removes them.
     */
    protected final static Map<Repository, SettingsCollectionFactory> databases = Collections.synchronizedMap(new HashMap<>());
    
    private final DatabaseFactory databaseFactory;
    
    protected AbstractRepositoryFactory(DatabaseFactory databaseFactory) {
        this.databaseFactory = databaseFactory;
    }
    
    @Override
    @NotNull
    public Repository start() throws RXException {
        // Upgrade runs before open, so any migration finishes before collections are read from the
        // database.
        this.databaseFactory.upgrade();
        SettingsCollectionFactory database = this.databaseFactory.open();
        
        try {
            // createRepository also runs seeding and synchronization, so failures in those steps
            // land in the catch below as well.
            Repository repository = createRepository(database);
            // The entry is recorded only after the repository is fully built, so a failed start
            // leaves nothing in the map.
            databases.put(repository, database);
            return repository;
        }
        catch (RXException | RuntimeException | Error e) {
            this.databaseFactory.close(database);
            throw e;
        }
    }
    
    @Override
    public void shutdown(Repository repository) {
        // Removing rather than reading makes a second shutdown of the same repository, or a
        // shutdown for an unknown repository, do nothing.
        SettingsCollectionFactory database = databases.remove(repository);
        if (database != null) {
            this.databaseFactory.close(database);
        }
    }
    
    /**
     * Order matters here. Collections must be registered before the default-domain check reads
     * DomainSettings, and any seeding finishes before synchronize, so synchronize always sees the
     * seeded objects.
     */
    private Repository createRepository(@NotNull SettingsCollectionFactory database) throws RXException {
        Repository repository = new RepositoryImpl();
        
        List<Class> persistentCategories = getPersistentCategories();
        for (Class category : persistentCategories) {
            repository.addCollection(database.getCollection(category, true));
        }
        
        // These collections persist only during this runtime.
        repository.addCollection(new VolatileCollection<>(ClientConnectorStatusBean.class));
        repository.addCollection(new VolatileCollection<>(ClientStarterStatusBean.class));
        // HostTypeSettings is kept volatile even though it is a settings type, so it starts empty
        // on each run and is refilled by synchronizeHostTypes.
        repository.addCollection(new VolatileCollection<>(HostTypeSettings.class));
        repository.addCollection(new VolatileCollection<>(FontCollectionStatusBean.class));
        repository.addCollection(new VolatileCollection<>(NodeStatusBean.class));
        repository.addCollection(new VolatileCollection<>(ServerStatusBean.class));
        repository.addCollection(new VolatileCollection<>(SessionPropertiesBean.class));
        repository.addCollection(new VolatileCollection<>(SessionStatusBean.class));
        
        try {
            IdentifiableCollection<DomainSettings> domainSettings = repository.getCollection(DomainSettings.class);
            // The default domain acts as the marker of a seeded database. When it is absent the
            // whole initialize sequence runs; when it is present seeding is skipped, so defaults
            // are added at most once per stored database.
            if (domainSettings.get(DomainElement.DEFAULT_UUID) == null) {
                initialize(repository);
            }
        }
        catch (CollectionException | RXException e) {
            // CollectionException and RXException are both wrapped, so callers see a single
            // DatabaseInitializationError that names the database location.
            throw new RXException(new DatabaseInitializationError(database.getLocation()), e);
        }
        
        try {
            // Unlike initialize, synchronize runs on every start, so its hooks meet objects that
            // earlier runs may already have stored.
            synchronize(repository);
        }
        catch (RXException e) {
            throw new RXException(new DatabaseSynchronizationError(database.getLocation()), e);
        }
        
        // Only a persistable database gets a persistor. The persistor receives the same persistent
        // category list used for registration, with its timing values given in seconds.
        if (database.isPersistable()) {
            String dbLocation = database.getLocation();
            Subject subject = RepositorySessionFactoryForSystem.createSystemSubject();
            SettingsCollectionPersistorImpl persistor = new SettingsCollectionPersistorImpl(repository, subject, dbLocation, persistentCategories);
            persistor.setToPersist(10L, 5L, TimeUnit.SECONDS);
            database.setPersistor(persistor);
        }
        
        return repository;
    }
    
    /**
     * A fresh PersistedSettingsFile is built on each call. createRepository calls this once and
     * reuses the list for both collection registration and the persistor.
     */
    private List<Class> getPersistentCategories() {
        //  Calling the PersistSettingsFile constructor and calling its getPersistedCategories method to provide a list of Settings to persist.
        return new PersistedSettingsFile().getPersistedCategories();
    }
    
    /**
     * All seeding hooks share one session built for the system subject, so every object they add
     * is created under that subject.
     */
    protected void initialize(Repository repository) throws RXException {
        Subject subjectForSystem = RepositorySessionFactoryForSystem.createSystemSubject();
        RepositorySession sessionForSystem = new RepositorySession(subjectForSystem, repository);
        
        initializeDomainBootstraps(sessionForSystem);
        initializeDomains(sessionForSystem);
        initializeColorSchemes(sessionForSystem);
        initializeKeyboardMaps(sessionForSystem);
        initializeUsers(sessionForSystem);
        initializeGroups(sessionForSystem);
    }
    
    /**
     * Empty hook that subclasses can override. It runs first, before any domain is added.
     */
    protected void initializeDomainBootstraps(RepositorySession sessionForSystem) throws RXException {
    
    }
    
    /**
     * Adds one domain built from a fresh DomainElement. Later starts skip seeding only if the
     * stored domain carries DomainElement.DEFAULT_UUID.
     */
    protected void initializeDomains(RepositorySession sessionForSystem) throws RXException {
        DomainElement domainElement = DomainElement.create();
        DomainSettings domainSetting = DomainSettings.create(domainElement);
        sessionForSystem.execute(new AddObjectCommand(domainSetting));
    }
    
    protected void initializeColorSchemes(RepositorySession sessionForSystem) throws RXException {
        ColorSchemeSettings colorSchemeSettings = ColorSchemeSettings.createDefault();
        sessionForSystem.execute(new AddObjectCommand(colorSchemeSettings));
    }
    
    protected void initializeKeyboardMaps(RepositorySession sessionForSystem) throws RXException {
        // One default keyboard map is added per DefaultKeyboardType constant. A newly added
        // constant therefore reaches new databases only, because existing databases are not seeded
        // again.
        for (KeyboardMapElement.DefaultKeyboardType type : KeyboardMapElement.DefaultKeyboardType.values()) {
            KeyboardMapSettings keyboardMapSettings = KeyboardMapSettings.createDefault(type);
            sessionForSystem.execute(new AddObjectCommand(keyboardMapSettings));
        }
    }
    
    protected void initializeUsers(RepositorySession sessionForSystem) throws RXException {
    
    }
    
    /**
     * Only the admin group is seeded; the user hook adds nothing here.
     */
    protected void initializeGroups(RepositorySession sessionForSystem) throws RXException {
        RxGroupSettings adminGroup = RxGroupSettings.createAdminGroup();
        sessionForSystem.execute(new AddObjectCommand(adminGroup));
    }
    
    /**
     * Builds its own system-subject session, separate from the one initialize used.
     */
    private void synchronize(Repository repository) throws RXException {
        Subject subjectForSystem = RepositorySessionFactoryForSystem.createSystemSubject();
        RepositorySession sessionForSystem = new RepositorySession(subjectForSystem, repository);
    
        synchronizeDomains(sessionForSystem);
        synchronizeHostTypes(sessionForSystem);
        synchronizeFontCollections(sessionForSystem);
        synchronizeUsers(sessionForSystem);
        synchronizeGroups(sessionForSystem);
    }
    
    protected void synchronizeDomains(RepositorySession sessionForSystem) throws RXException {
    
    }
    
    /**
     * Because HostTypeSettings is volatile, its collection is empty on each start, and the
     * defaults are added again with no leftovers from earlier runs.
     */
    protected void synchronizeHostTypes(RepositorySession sessionForSystem) throws RXException {
        List<HostTypeSettings> defaultHostTypes = HostTypeSettings.createDefaults();
        
        for (HostTypeSettings defaultHostType : defaultHostTypes) {
            sessionForSystem.execute(new AddObjectCommand(defaultHostType));
        }
    }
    
    protected void synchronizeFontCollections(RepositorySession sessionForSystem) throws RXException {
        // The fontDirectoryResolver uses the font directory from PathPolicy.
        PathResolver fontDirectoryResolver = new PathResolver(PathPolicy.getInstance().getFontDirectory());

        // The built-in font collections currently come from createDefaults().
        List<FontCollectionSettings> builtInFontCollections = FontCollectionSettings.createDefaults();
        
        // Iterate over all the built-in font collections and compare to the database.
        for (FontCollectionSettings builtInFontCollection : builtInFontCollections) {
            UUID id = builtInFontCollection.getId();
            String name = builtInFontCollection.getElement().getName();
            
            // The built in font collection is based on a directory so collect the directory name
            // relative to the font directory specified by PathPolicy.
            if (builtInFontCollection.getElement().getType() == FontCollectionType.DIRECTORY) {
                String directoryName = builtInFontCollection.getElement().getDirectoryConfig().getDirectory();
                
                // Use a resolver to get the fully qualified directory name to check if it exists.
                File directory = fontDirectoryResolver.getAbsolutePath(new File(directoryName));
                // Installed means only that the resolved directory exists; the files inside it are
                // not checked.
                boolean installed = directory.exists();
                
                // Find the built-in font collection in the database.
                FontCollectionSettings dbFontCollection = sessionForSystem.getObject(FontCollectionSettings.class, builtInFontCollection.getId());
                
                // Use the following cases:
                //      Built-in Font in DB        Installed              Actions
                //           yes                      no                 Remove from DB
                //           yes                      yes                Update DB if different
                //           no                       yes                Add to DB
                //           no                       no                 No action
                
                if (dbFontCollection == null) {
                    // If built-in font collection is not in the database, add it if the font files are installed.
                    if (installed) {
                        logger.debug("Found built-in font installed but not in the database, adding: " + name + " (" + id + ")");
                        sessionForSystem.execute(new AddObjectCommand(builtInFontCollection));
                    }
                }
                else {
                    // The collection is in the database; remove it if not installed, otherwise check its path.
                    if (!installed) {
                        logger.info("Found built-in font in the database but not installed, removing: " + name + " (" + id + ")");
                        sessionForSystem.execute(new RemoveObjectCommand(id, FontCollectionSettings.class));
                    }
                    else {
                        String dbDirectoryName = dbFontCollection.getElement().getDirectoryConfig().getDirectory();
                        // Only the directory name is compared, so other differences between the
                        // built-in and the stored collection do not cause an update.
                        if (!dbDirectoryName.equals(directoryName)) {
                            logger.info("Found built-in font installed and in the database, but with invalid path; updating: " + name + " (" + id + ")");
                            sessionForSystem.execute(new ChangeObjectCommand(builtInFontCollection));
                        }
                    }
                }
            }
            else {
                // A built-in collection that is not directory-based is only logged; nothing is
                // added or removed for it.
                logger.error("Built-in font collection is not a directory based collection: " + name + " (" + id + ")");
            }
        }
    }
    
    protected void synchronizeUsers(RepositorySession sessionForSystem) throws RXException {
    
    }
    
    protected void synchronizeGroups(RepositorySession sessionForSystem) throws RXException {
    
    }
    
    protected void initializeDefaults(RepositorySession sessionForAdmin, RxAclFactory factory) throws RXException {
    
    }
}

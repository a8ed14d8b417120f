package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.identifiable.definition.UserKeyPairSettings;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.definition.UserStatusSettings;
import com.meldavex.rx.identifiable.repository.SettingsCollectionPersistor;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.database.DatabaseClosedError;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds and caches one validating collection per settings type. Subclasses supply the underlying
 * storage through the create methods.
 */
public abstract class SettingsCollectionFactory implements Closeable
{
    private final String location;

    protected final JAXBContext context;

    private final boolean persistable;

    /**
     * Validating wrappers by type, filled only by getCollection with create set.
     */
    @NotNull
    private final Map<Class, IdentifiableCollection> collections = new HashMap<>();

    /**
     * Set only through setPersistor; null until then.
     */
    protected SettingsCollectionPersistor persistor;

    private boolean closed;

    /**
     * Constructor.
     *
     * @param location        Location in which to create collections.
     * @param context         Required to perform validation on settings while changes are made.
     * @param persistable     True if the factory supports persisting settings.
     */
    protected SettingsCollectionFactory(String location, JAXBContext context, boolean persistable)
    {
        this.location = location;
        this.context = context;
        this.persistable = persistable;
    }

    /**
     * Returns the location in which collections are created.
     *
     * @return Location in which collections are created.
     */
    public final String getLocation()
    {
        return location;
    }

    /**
     * Returns a collection for the given type.  This method will return null if the collection doesn't exist.
     *
     * @param type Type of collection to return.
     * @return Collection of objects associated with the given type.
     * @throws RXException If an error occurs while creating the collection.
     */
    @Nullable
    public final <T extends Identifiable> IdentifiableCollection<T> getCollection(Class<T> type) throws RXException {
        return getCollection(type, false);
    }

    /**
     * Returns a collection for the type.
     *
     * If the collection doesn't exist and create is false, a null will be returned.
     *
     * @param type   Type of collection to return.
     * @param create  Whether or not to create a new collection if one doesn't exist.
     * @return Collection associated with the given type and create flag.
     * @throws RXException If an error occurs while creating the collection.
     */
    @Nullable
    public final <T extends Identifiable> IdentifiableCollection<T> getCollection(Class<T> type, boolean create)
            throws RXException {
        // This is checked before the cache, so once closed, even types returned earlier can no
        // longer be fetched.
        if (closed) {
            throw new RXException(new DatabaseClosedError(getLocation()));
        }

        IdentifiableCollection<T> collection = collections.get(type);
        if (collection != null) {
            return collection;
        }
        // Only non-null results are cached; after a null result, the next call tries to create
        // again.
        if (create) {
            collection = createValidatingCollection(type);
            if (collection != null) {
                collections.put(type, collection);
            }
        }
        return collection;
    }

    /**
     * Creates a validating collection for the given type.
     *
     * @param type   Type of collection to create.
     * @return Validating collection for given type.
     * @throws RXException If an error occurs while creating the collection.
     */
    private <T extends Identifiable> IdentifiableCollection<T> createValidatingCollection(Class<T> type) throws RXException
    {
        IdentifiableCollection<T> collection;

        // Each type with its own lookup methods gets a matching validating wrapper, so those
        // methods stay reachable. The double casts are needed because each wrapper's type is fixed
        // while T is generic.
        if (type == UserSettings.class) {
            UserCollection userCollection = createUserCollection();
            collection = (IdentifiableCollection<T>) (IdentifiableCollection) new ValidatingUserCollection(userCollection, context);
        } else if (type == UserStatusSettings.class) {
            UserStatusCollection userStatusCollection = createUserStatusCollection();
            collection = (IdentifiableCollection<T>) (IdentifiableCollection) new ValidatingUserStatusCollection(userStatusCollection, context);
        } else if (type == UserKeyPairSettings.class) {
            // Key pairs use the generic create method but still get a wrapper that keeps private
            // keys in step.
            IdentifiableCollection<UserKeyPairSettings> keyPairCollection = createCollection(UserKeyPairSettings.class);
            collection = (IdentifiableCollection<T>) (IdentifiableCollection) new ValidatingUserKeyPairCollection(keyPairCollection, context);
        } else if (type == FontDataSettings.class) {
            FontDataCollection fontDataCollection = createFontDataCollection();
            collection = (IdentifiableCollection<T>) (IdentifiableCollection) new ValidatingFontDataCollection(fontDataCollection, context);
        } else {
            IdentifiableCollection<T> singleCollection = createCollection(type);

            // All other types only get the generic schema validation.
            collection = new ValidatingCollection<>(singleCollection, context);
        }

        return collection;
    }

    /**
     * Creates a collection of the given type using the implementation-specific method.
     *
     * @param type Type of collection to create.
     * @return New collection of the given type.
     * @throws RXException If an error occurs while creating the collection.
     */
    protected abstract <T extends Identifiable> IdentifiableCollection<T> createCollection(Class<T> type) throws RXException;

    /**
     * Creates a collection to store user information using the implementation-specific method.
     *
     * @return User collection.
     * @throws RXException If an error occurs while creating the collection.
     */
    protected abstract UserCollection createUserCollection() throws RXException;

    /**
     * Creates a collection to store user status information using the implementation-specific method.
     *
     * @return User status collection.
     * @throws RXException If an error occurs while creating the collection.
     */
    protected abstract UserStatusCollection createUserStatusCollection() throws RXException;

    /**
     * Creates a collection to store font data information using the implementation-specific method.
     *
     * @return Font data collection.
     * @throws RXException If an error occurs while creating the collection.
     */
    protected abstract FontDataCollection createFontDataCollection() throws RXException;

    /**
     * Closes the factory; only the first call has an effect.
     */
    @Override
    public final void close()
    {
        // The flag is set before the callback runs, so a callback that calls close again does
        // nothing more.
        if (!closed) {
            closed = true;
            closed();
        }
    }

    /**
     * Callback so implementations can take action after the factory is closed.
     */
    protected void closed()
    {
    }

    /**
     * Determines if the factory supports persisting settings.
     *
     * @return True if the factory supports persisting settings.
     */
    public boolean isPersistable()
    {
        return persistable;
    }

    /**
     * Set the persistor to be used by the factory.
     *
     * @param persistor The persistor to be used by the factory.
     */
    public void setPersistor(SettingsCollectionPersistor persistor)
    {
        this.persistor = persistor;
    }
}

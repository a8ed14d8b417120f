package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.repository.ModelRepository;
import com.meldavex.rx.xmanager.model.repository.ModelSerializers;

import java.io.Serializable;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * The entry element contains a single element such as an X session or X client.
 *
 */
@SuppressWarnings({"SpellCheckingInspection", "JavaDoc"})
@XmlType(name = "settings-file-entry")
public abstract class SettingsFileEntry<SettingsType extends Settings, ElementType extends IdentifiableElement>
        implements Serializable {

    /** The last modified time as a UTC */
    @XmlElement(name = "last-modified", required = true)
    private long lastModified;

    /** @return the time this was last modified */
    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(final long lastModified) {
        this.lastModified = lastModified;
    }

    /** @return the fixed UUID for this element */
    public UUID getId() {
        // The id lives on the element; this entry keeps no copy of it.
        return getElement().getId();
    }

    /**
     * Sets the fixed UUID for this element.
     */
    public void setId(final UUID id) {
        getElement().setId(id);
    }

    /** Helper abstract method to get the specific element. */
    public abstract ElementType getElement();
    
    /** Helper abstract method to set the elements specific element. */
    public abstract void setElement(ElementType element);

    /**
     * A routine to determine if the session settings in this entry are
     * built-in.  Built-in settings are not imported.
     *
     * @return {@code true} if built-in.  {@code false} otherwise.
     */
    public boolean isBuiltInObject() {
        return getElement().isBuiltInObject();
    }

    /** @return a type token that is going to be used if we need to decode this */
    public abstract SettingsFileEntryType getEntryType();

    /**
     * Creates the proper entry and adds it to the list of entries
     *
     * @param sessionFile the session file in which to add this
     */
    public void addEntry(final SettingsFile sessionFile) {
        // The base version always throws, naming the runtime class; a subclass that is to be
        // placed in a file must override it.
        throw new IllegalArgumentException("Unrecognized category: " + getClass());
    }

    /** @return the settings that corresponds to this file setting */
    protected abstract SettingsType createSettingFromEntryElement(final RxPrincipal principal);

    /**
     * Updates a setting with information from the file.  This needs to be
     * updated by subclasses
     *
     * @param setting the setting to be updated
     */
    protected abstract void updateSettingFromEntryElement(final SettingsType setting);

    /** @return the main class type for this setting */
    protected abstract Class<SettingsType> getSettingsTypeClass();

    /**
     * Perform actions on an existing setting after it has been imported
     *
     * @param transaction the transaction for the import.  This may be used to do cascading
     * @param setting the setting
     * @throws com.meldavex.rx.messages.RXException if there is an issue
     */
    protected void existingSettingPostProcessing(final RepositoryTransaction transaction, final SettingsType setting)
            throws com.meldavex.rx.messages.RXException {
        // Nothing by default.
    }
    
    /**
     * Perform actions on a new setting after it is created and the import of the settings done,
     * but before the transaction is committed.  By default, nothing is done.
     *
     * @param transaction the save transaction
     * @param setting the setting
     * @throws com.meldavex.rx.messages.RXException if there is an issue with the post processing
     */
    protected void newSettingPostProcessing(final RepositoryTransaction transaction, final SettingsType setting)
            throws com.meldavex.rx.messages.RXException {
        // By default, do nothing.
    }

    /**
     * Imports the entry.  There are three possibilities
     * <ol>
     *     <li>The object is built-in and should not be imported</li>
     *     <li>A preexisting object exists and that should be updated.</li>
     *     <li>A new object needs to be created for the session's principal.</li>
     * </ol>
     * @param transaction the repository transaction used for the import
     * @throws RXException if thrown by access to the repository
     */
    public void importEntry(final RepositoryTransaction transaction) throws RXException {
        // Built-in objects will be ignored.
        if(!isBuiltInObject()) {
            // Check to see if we have a match.
            SettingsType setting = transaction.getAsSystem(getSettingsTypeClass(), getId());
            // A match means this id already exists, so it is updated in place instead of added.
            if(setting != null) {
                // In this case, we found an existing object.  In this case we
                // update the values in the existing object.
                updateSettingFromEntryElement(setting);

                // Update the last modified time and tag the object as not deleted.
                setting.setLastModified(getLastModified());
                // Clearing the deleted flag lets an import bring back a setting that had been
                // marked deleted.
                setting.setDeleted(false);
                // This runs after updateSettingFromEntryElement, so a name copied in from the file
                // is translated before it is saved.
                setting.getElement().deTokenizeName();

                // Update the setting
                transaction.update(setting, false);

                // Do post processing.
                existingSettingPostProcessing(transaction, setting);
            }
            else {
                // In this case, we must add a new settings object created
                // for the principal of the transaction's session.
                final RxPrincipal principal = transaction.getSession().getPrincipal();
                // A new setting belongs to the principal of the transaction's session, not to the
                // system user.
                setting = createSettingFromEntryElement(principal);
                
                // Set the last modified time
                setting.setLastModified(getLastModified());
                // As in the update branch, the name is translated after the element is filled and
                // before the add.
                setting.getElement().deTokenizeName();

                // Add the setting
                transaction.add(setting, false);

                // Do post processing.
                newSettingPostProcessing(transaction, setting);
            }
        }
    }

    /**
     * Adds the entry to the repository.  Entries that are not built-in have their
     * UUID munged with the id of the given principal.
     *
     * @param repository the repository in which the UUIDs will be saved
     * @param serializers the serializer
     * @param principal the user principal
     */
    public void addEntryToRepository(final ModelRepository repository, final ModelSerializers serializers, final RxUserPrincipal principal) {
        // The setting is always created for the system user; the given principal only feeds the
        // munge. Built-in objects keep their ids, so they are the same for every user.
        final SettingsType setting = createSettingFromEntryElement(RxUserPrincipal.SYSTEM_USER_PRINCIPAL);
        if(!isBuiltInObject()) {
            setting.getElement().mungeUUID(principal.getId());
        }

        // Set the last modified time
        setting.setLastModified(getLastModified());

        /* Take care of the element-specific template data. */
        setting.getElement().deTokenizeName();

        // The model is stored under its own id, which for entries that are not built-in is the
        // munged one.
        final AbstractIdentifiableModel setting2 = serializers.deserialize(setting);
        repository.getMap().put(setting2.getId(), setting2);
    }

    /**
     * Performs mungeUUID.
     *
     * @param principalUUID the UUID
     */
    public void mungeUUID(final UUID principalUUID) {
        // There is no built-in check here; any element is munged.
        getElement().mungeUUID(principalUUID);
    }

    /**
     * The equals method compares the classes and the last modified times.
     */
    @Override
    public boolean equals(final @Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SettingsFileEntry that = (SettingsFileEntry) o;
        // Only the class and the last modified time count, so two entries of the same class with
        // equal times are equal whatever their elements hold. SettingsFile list equality rests on
        // this.
        return lastModified == that.lastModified;
    }

    @Override
    public int hashCode() {
        // The upper and lower 32 bits are folded together. For example, 0x1_00000002 gives 1 ^ 2 =
        // 3.
        return (int) (lastModified ^ (lastModified >>> 32));
    }
}

package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.util.ResourceBundle;

/**
 * {@code PKCS11UserKeySource} defines a source of user keys where
 * the keys are stored on a device that is accessed via a
 * PKCS#11 compatible library.
 *
 */
public class PKCS11UserKeySource extends UserKeySource {

    /**
     * Identifies the description property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<PKCS11UserKeySource, String> DESCRIPTION =
            Property.get(PKCS11UserKeySource.class, String.class, "description");

    /**
     * Identifies the library property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<PKCS11UserKeySource, String> LIBRARY =
            Property.get(PKCS11UserKeySource.class, String.class, "library");

    /**
     * Identifies the slot property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<PKCS11UserKeySource, String> SLOTID =
            Property.get(PKCS11UserKeySource.class, String.class, "slot");

    /**
     * Returns the type of this source.
     *
     * @return the type of this source
     */
    @Override
    public UserKeySourceType getType() {

        return UserKeySourceType.PKCS11;

    }

    /**
     * Returns the name of this source.
     *
     * @return the name of this source
     */
    @Override
    public String getName() {

        // Check if there is a description
        String name = getDescription();

        // Falls back to the localized default label when the description is null or empty. The
        // library and slot are never used for the name.
        if (name != null && !name.isEmpty())
            return name;

        // Use default name
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        return resources.getString("LABEL_PKCS11Provider");

    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public final String getDescription() {
        // Values live in the inherited property list under these string keys. They match the names
        // of DESCRIPTION, LIBRARY and SLOTID, so listeners of those properties receive the change
        // events.
        return getProperty("description");
    }

    /**
     * Sets the description.
     *
     * @param description the description
     */
    public final void setDescription(String description) {
        // Because getName reads the description, replacing an existing description entry also
        // fires a "name" change. The first assignment adds the entry without a name event.
        setProperty("description",description);
    }

    /**
     * Gets the PKCS11 library.
     *
     * @return the PKCS11 library
     */
    public final String getLibrary() {
        return getProperty("library");
    }

    /**
     * Sets the PKCS11 library
     *
     * @param library the PKCS11 library
     */
    public final void setLibrary(String library) {
        setProperty("library",library);
    }

    /**
     * Gets the PKCS11 slot ID.
     *
     * @return the PKCS11 slot ID
     */
    public final String getSlot() {
        // The slot ID is kept as a string; it is neither parsed nor checked here.
        return getProperty("slot");
    }

    /**
     * Sets the PKCS11 slot ID.
     *
     * @param slotID the PKCS11 slot ID
     */
    public final void setSlot(String slotID) {
        setProperty("slot",slotID);
    }

    /**
     * Returns a string representation of the entry that
     * reflects the entry in a UI (for example, in a ListCellRenderer).
     * <p>
     * The string identifies the entry's name to the user
     * distinctly.
     *
     * @return a labeled string
     */
    @Override
    public String toString() {
        return getName();
    }

}

package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.util.ResourceBundle;

/**
 * {@code DirectoryUserKeySource} defines a source of user keys where
 * the keys are stored in a directory in the local file system.
 *
 */
public class DirectoryUserKeySource extends UserKeySource {

    /**
     * Identifies the directory property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<DirectoryUserKeySource,String> DIRECTORY = Property.get(DirectoryUserKeySource.class,String.class,"directory");

    /**
     * Returns the type of this source.
     *
     * @return the type of this source
     */
    @Override
    public UserKeySourceType getType() {

        return UserKeySourceType.DIRECTORY;

    }

    /**
     * Returns the name of this source.
     *
     * @return the name of this source
     */
    @Override
    public String getName() {

        // Check if there is a directory name
        String name = getDirectory();

        // An empty directory counts as unset, just like null, so the localized default label is
        // shown instead of a blank name.
        if (name != null && !name.isEmpty())
            return name;

        // Use default name
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        return resources.getString("LABEL_DirectorySource");

    }

    /**
     * Gets the directory name.
     *
     * @return the directory name
     */
    public final String getDirectory() {
        // The directory is stored as an entry in the inherited property list, not in a field. The
        // key "directory" matches the DIRECTORY property name, so change events reach listeners of
        // that property.
        return getProperty("directory");
    }

    /**
     * Sets the directory name
     *
     * @param library the directory name
     */
    public final void setDirectory(String library) {
        setProperty("directory",library);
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
        // Delegates to getName so list renderers show the same label, including the default when
        // no directory is set.
        return getName();
    }

}

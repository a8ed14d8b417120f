package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.identifiable.definition.UserKeySourceType;

import java.util.ResourceBundle;

/**
 * {@code RXAUserKeySource} retrieves user keys from RXA.
 *
 */
public class RXAUserKeySource extends UserKeySource {

    /**
     * Returns the type of this source.
     *
     * @return the type of this source
     */
    @Override
    public UserKeySourceType getType() {

        // This source reports the REFLECTION type, so code that selects sources by type must use
        // that constant.
        return UserKeySourceType.REFLECTION;

    }

    /**
     * Returns the name of this source.
     *
     * @return the name of this source
     */
    @Override
    public String getName() {
        // No per-instance value feeds the name, so every instance shows the same localized label.
        ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
        return resources.getString("LABEL_RXASource");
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

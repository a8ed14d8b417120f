package com.meldavex.rx.xmanager.present.keyboardmap;

import com.meldavex.rx.xserver.dix.device.KeySymCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * This class is used for filter keysym category list. Simply wraps usual {@link KeySymCategory} for purpose to add
 * possibility to have 'null' filter with non-null string value in combo. So the main reason to have this class is
 * 'null' object pattern implementation.
 */
public class KeySymCategoryFilter {

    private final KeySymCategory filterValue;

    /**
     * Returns key sym category filters.
     * @return filters array.
     */
    public static KeySymCategoryFilter[] getKeySymCategoryFilters() {
        List<KeySymCategoryFilter> list = new ArrayList<KeySymCategoryFilter>();
        // The null "Any" filter is added first, so index 0 of the returned array never filters.
        // Every KeySymCategory constant then follows in declaration order.
        list.add(new KeySymCategoryFilter(null));
        for (KeySymCategory keySymCategory : KeySymCategory.values()) {
            list.add(new KeySymCategoryFilter(keySymCategory));
        }
        return list.toArray(new KeySymCategoryFilter[list.size()]);
    }

    public KeySymCategoryFilter(KeySymCategory filterValue) {
        this.filterValue = filterValue;
    }

    /**
     * Returns filter value - key sym category or null if no filtering is requested
     * @return key sym category or null.
     */
    public KeySymCategory getFilterValue() {
        return filterValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        KeySymCategoryFilter that = (KeySymCategoryFilter) o;
        // Identity comparison is enough because KeySymCategory constants are enum values. Two
        // "Any" filters compare equal because both hold null.
        return filterValue == that.filterValue;
    }

    @Override
    public int hashCode() {
        // The "Any" filter hashes to 0, which keeps hashCode consistent with equals for two
        // null-valued filters.
        return filterValue != null ? filterValue.hashCode() : 0;
    }

    @Override
    public String toString() {
        if (filterValue == null) {
            // The bundle is looked up on every call, so the "Any" label follows the current
            // default locale.
            return ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager")
                    .getString("KeyboardMapDLG_KeySymCategory_LIST_Any");
        } else {
            return filterValue.getLocalizedName();
        }
    }

}

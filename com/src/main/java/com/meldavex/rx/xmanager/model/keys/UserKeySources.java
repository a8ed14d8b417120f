package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableList;

/**
 * {@code UserKeySources} represents the list of user key sources.
 *
 */
public class UserKeySources extends AbstractBean {

    /**
     * Identifies the key sources property.
     */
    public static final Property<UserKeySources, MutableList<UserKeySource>> SOURCES =
        Property.get(UserKeySources.class, MutableList.class, "sources");

    private final MutableList<UserKeySource> sources;

    /**
     * Constructs a new {@code UserKeySources} list.
     *
     * @param sources the user key source list
     */
    public UserKeySources(MutableList<UserKeySource> sources) {
        // The list is stored by reference and this class makes no copy, so the caller and this
        // bean share one list.
        this.sources = sources;
    }

    /**
     * Returns the user key source list.
     *
     * @return the user key source list
     */
    public final MutableList<UserKeySource> getSources() {
        // Callers edit the shared list directly. This bean fires no SOURCES event for such edits,
        // so observers must watch the list itself.
        return sources;
    }
}

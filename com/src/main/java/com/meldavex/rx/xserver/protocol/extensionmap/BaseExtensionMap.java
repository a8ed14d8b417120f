/*
 * Holds extension data keyed by extension name in a HashMap, and answers name lookups and
 * iteration by delegating to an inner BaseExtensionMapUtil whose getNameMap returns that same map.
 * Subclasses fill the map through set. Equality and hashing depend only on the map contents and
 * the concrete class.
 */
package com.meldavex.rx.xserver.protocol.extensionmap;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseExtensionMap implements IExtensionMap {
    @NotNull
    protected final Map<String, ExtensionData> map;

    /**
     * The helper reads map through the enclosing instance on every call, so it keeps no copy and
     * adds nothing to equality.
     */
    @OmitFromEqualsAndHashCode
    private final BaseExtensionMapUtil util = new BaseExtensionMapUtil() {
        @Override
        protected Map<String, ExtensionData> getNameMap() {
            return map;
        }
    };

    public BaseExtensionMap() {
        this.map = new HashMap<>();
    }

    @Override
    public Iterator<String> iterator() {
        return util.iterator();
    }

    @Override
    public boolean isExtensionDefined(String name) {
        return util.isExtensionDefined(name);
    }

    @Override
    @Nullable
    public ExtensionData getData(String name) {
        return util.getData(name);
    }

    /**
     * Replaces any earlier entry stored under the same name, so the last call for a name wins.
     */
    protected void set(String name, ExtensionData data) {
        map.put(name, data);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BaseExtensionMap that = (BaseExtensionMap) obj;

        return map.equals(that.map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}

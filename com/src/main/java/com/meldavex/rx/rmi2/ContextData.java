/*
 * String key-value context that can chain to a parent. Lookups fall back to the parent, writes go
 * only to this level, and toString and equality cover the whole chain.
 */
package com.meldavex.rx.rmi2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContextData implements Serializable{
    @Nullable
    private final ContextData parentContext;

    @NotNull
    private final HashMap<String,String> properties = new HashMap<String,String>();

    public ContextData() {
        this(null);
    }

    public ContextData(@Nullable final ContextData parentContext) {
        this.parentContext = parentContext;
    }

    public String getProperty(final String key) {
        final String result = properties.get(key);
        // A key that is missing here, or mapped to null, is looked up in the parent, recursively
        // up the chain.
        return result == null && parentContext != null ? parentContext.getProperty(key) : result;
    }

    public String setProperty(final String key, final String value) {
        // Returns the previous value at this level only; a parent's value for the key is neither
        // changed nor returned.
        return properties.put(key, value);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(1024);
        appendProperties(sb);
        return sb.toString();
    }

    private void appendProperties(final StringBuilder stringBuilder) {
        // Parents print first. The first entry overall is prefixed with '; Context: ' and later
        // ones with ', ', so an empty chain prints an empty string.
        if (parentContext != null) {
            parentContext.appendProperties(stringBuilder);
        }

        for(final Map.Entry<String, String> entry : properties.entrySet()) {
            if (stringBuilder.length() == 0) {
                stringBuilder.append("; Context: ");
            }
            else {
                stringBuilder.append(", ");
            }

            stringBuilder.append(entry.getKey()).append('=').append(entry.getValue());
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ContextData that = (ContextData)o;

        // Equal only when the properties match at every level, each parent compared against the
        // other's parent.
        return properties.equals(that.properties)
            && (parentContext != null ? parentContext.equals(that.parentContext) : that.parentContext == null);

    }

    @Override
    public int hashCode() {
        int result = parentContext != null ? parentContext.hashCode() : 0;
        result = 31 * result + properties.hashCode();
        return result;
    }
}

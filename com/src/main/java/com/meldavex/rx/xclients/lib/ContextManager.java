/*
 * Keeps arbitrary values under a two-level key: a display string, then a resource ID paired with a
 * UUID. saveContext creates each display's inner map on first use, findContext and deleteContext
 * only read or remove entries, and createUniqueContext supplies fresh UUIDs to use as keys.
 */
package com.meldavex.rx.xclients.lib;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContextManager {
    /**
     * The outer key is the display string, and each inner map is keyed by the resource ID and UUID
     * pair, so the same pair under two displays gives two separate entries.
     */
    @NotNull
    private final Map<String,Map<ResourceContext,Object>> contexts = new HashMap<>();

    public void saveContext(String display, int resourceID,@NotNull UUID context, Object dataValue ) {
        Map<ResourceContext, Object> displayContexts = contexts.get(display);
        if( displayContexts == null ) {
            displayContexts = new HashMap<>();
            contexts.put(display, displayContexts);
        }
        // Saving the same display, ID and UUID again replaces the earlier value.
        displayContexts.put( new ResourceContext(resourceID,context), dataValue);
    }

    @Nullable
    public Object findContext(String display, int resourceID, UUID context ) {
        // A null result means either no entry or a stored null, and the two look the same to the
        // caller.
        Object data = null;
        Map<ResourceContext,Object> displayContexts = contexts.get(display);
        if( displayContexts != null ) {
            data = displayContexts.get(new ResourceContext(resourceID,context));
        }
        return data;
    }

    public void deleteContext(String display, int resourceID, UUID context ) {
        Map<ResourceContext,Object> displayContexts = contexts.get(display);
        // An unknown display is ignored, and an inner map stays in place after its last entry is
        // removed.
        if( displayContexts != null ) {
            displayContexts.remove( new ResourceContext( resourceID,context) );
        }
    }

    /**
     * The UUID is not recorded here until it is passed to saveContext.
     */
    public UUID createUniqueContext() {
        return UUID.randomUUID();
    }

    /**
     * Compound key for context
     */
    private static class ResourceContext {
        @NotNull
        private final Integer resourceID;
        @NotNull
        private final UUID    context;

        ResourceContext( @NotNull Integer resourceID, @NotNull UUID context) {
            this.resourceID = resourceID;
            this.context    = context;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ResourceContext that = (ResourceContext) o;

            return context.equals(that.context) && resourceID.equals(that.resourceID);

        }

        /**
         * Hashes both fields the same way equals compares them, so a key built fresh for each
         * lookup finds the stored entry.
         */
        @Override
        public int hashCode() {
            int result = resourceID.hashCode();
            result = 31 * result + context.hashCode();
            return result;
        }
    }

}

package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the lazily created JAXBContext for the definition elements.
 */

public class Context {
    @Nullable
    private static JAXBContext context = null;

    private Context() {
    }

    /**
     * Get the JAXB Context to understand variable structures.
     */
    public static synchronized JAXBContext get() {
        // The method is synchronized, so concurrent first calls create one context. A failed
        // creation is not cached, so the next call tries again.
        if (context == null) {
            try {
                final ClassLoader loader = Context.class.getClassLoader();
                // Loads with this class's loader. JAXB needs an ObjectFactory or jaxb.index in
                // this package to resolve the context path.
                context = JAXBContext.newInstance("com.meldavex.rx.identifiable.definition", loader);
            } catch (final JAXBException e) {
                throw new RuntimeException("Unable to create JAXB context", e);
            }
        }
        return context;
    }
}

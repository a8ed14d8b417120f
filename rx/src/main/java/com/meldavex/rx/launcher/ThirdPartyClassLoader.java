package com.meldavex.rx.launcher;

import java.net.URL;
import java.net.URLClassLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ThirdPartyClassLoader is a URLClassLoader that logs whether each class
 * it is asked to find was found.
 * <p/>
 * This class loader extends URLClassLoader, but does not alter the search strategy of the
 * URL class loader.
 *
 */
class ThirdPartyClassLoader extends URLClassLoader {
    private final static Logger logger = LogManager.getLogger();

    ThirdPartyClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
        logger.trace("ThirdPartyClassLoader created with {} URLs", urls.length);
    }

    /**
     * loadClass reaches findClass only after the parent has failed, so only lookups in this
     * loader's own URLs are traced.
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            Class<?> result = super.findClass(name);
            assert (result != null);

            logResult(name, true);

            return result;
        } catch (ClassNotFoundException e) {
            logResult(name, false);
            throw e;
        }
    }

    private void logResult(String name, boolean result) {
        // The identity hash tells loader instances apart in the log.
        logger.trace("Loader {}: Class '{}' was {}found.",
                "@" + Integer.toHexString(hashCode()),
                name,
                (result) ? "" : "not ");
    }

}

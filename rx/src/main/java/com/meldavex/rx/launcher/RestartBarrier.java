/*
 * Captures the current and supported versions from the versioned class loader at construction,
 * then lets await block until the native libraries held by that loader and the third-party loader
 * have been garbage collected. await takes a phantom reference to each entry of each loader's
 * native library list and drops its own fields pointing at the loaders. It then repeats cleanup,
 * garbage collection and finalization until every reference is enqueued. Calling cancel from
 * another thread ends the wait with false. getInstalledVersion reads the loader, so it must be
 * called before await.
 */
package com.meldavex.rx.launcher;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The restart barrier reports the versions known to the current class loader and
 * waits until the class loaders have been garbage collected.
 */
class RestartBarrier {
    private static final Logger logger = LogManager.getLogger();

    private final List<String> supportedVersions;
    private final String currentVersion;

    // These are nulled out in await() so the class loaders can be collected.
    private ClassLoader thirdPartyLoader;
    private RXJarClassLoader classLoader;

    /**
     * Volatile because cancel is called from a thread other than the one looping in await.
     */
    private volatile boolean canceled;


    RestartBarrier(ClassLoader thirdPartyLoader, RXJarClassLoader classLoader) {
        this.thirdPartyLoader = thirdPartyLoader;
        this.classLoader = classLoader;
        // The versions are copied out here so they stay readable after await drops the loader.
        this.supportedVersions = Arrays.asList(classLoader.getSupportedVersions());
        this.currentVersion = classLoader.getVersion();
    }

    public List<String> getSupportedVersions() {
        return supportedVersions;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getInstalledVersion() {
        return classLoader.getInstalledVersion();
    }

    public void cancel() {
        canceled = true;
    }

    public boolean await() {
        ReferenceQueue<Object> refQueue = new ReferenceQueue<>();
        // The list keeps each PhantomReference reachable, which it must be in order to be
        // enqueued, and tracks which libraries are still alive.
        List<Reference> refs = new ArrayList<>();

        // The references are taken before the fields are nulled, since afterwards the loaders can
        // no longer be reached from here.
        createNativeLibraryReferences(refQueue, refs, classLoader, "versioned");
        createNativeLibraryReferences(refQueue, refs, thirdPartyLoader, "third-party");

        // Drop our own references so the class loaders can be collected; the
        // PhantomReferences tell when their native libraries are gone.
        thirdPartyLoader = null;
        classLoader = null;

        logger.info("Waiting for classloader to be collected...");
        final long start = System.currentTimeMillis();

        // Only the two returns below leave this loop; if a library is never collected and cancel
        // is never called, it runs indefinitely.
        while(true) {
            ClassLoaderCleanup.clearAWT();
            ClassLoaderCleanup.clearActionPropertyChangeListenerRefQueue();

            System.gc();
            System.runFinalization();

            try {
                while (!refs.isEmpty()) {
                    // Waits up to 500 ms for each reference; a timeout ends this drain and starts
                    // another cleanup and collection round.
                    Reference ref = refQueue.remove(500);
                    if (ref == null) {
                        break;
                    }

                    // Removal matches by identity, so a reference not created in this call is only
                    // logged.
                    if (!refs.remove(ref)) {
                        logger.warn("Expected reference enqueued: " + ref);
                    }
                }
            } catch (InterruptedException e) {
                // Ignored
            }


            // Checked before canceled, so a wait that completes in the same round as a cancel
            // still reports success; when no native libraries were found, the first round returns
            // true.
            if (refs.isEmpty()) {
                long elapsed = System.currentTimeMillis() - start;
                logger.info("Classloader garbage collected after " + elapsed + "ms");
                return true;
            }

            if (canceled) {
                long elapsed = System.currentTimeMillis() - start;
                logger.info("Gave up waiting for classloader to be garbage collected after " + elapsed + "ms");
                return false;
            }
        }
    }

    private void createNativeLibraryReferences(ReferenceQueue<Object> refQueue, List<Reference> refs, @Nullable ClassLoader loader, String classLoaderName) {
        if (loader == null) {
            return;
        }

        try {
            // Reads the JDK's private nativeLibraries field by reflection; if the field is
            // missing, a warning is logged, nothing is added, and await does not wait on that
            // loader.
            Field field = ClassLoader.class.getDeclaredField("nativeLibraries");
            field.setAccessible(true);

            Vector libraries = (Vector) field.get(loader);
            for ( Object library : libraries) {
                refs.add(new PhantomReference(library, refQueue));
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            logger.warn("Unable to obtain list of native libraries loaded by the " + classLoaderName + " classloader", e);
        }
    }
}

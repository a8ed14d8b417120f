/*
 * Loads classes and resources from a single jar that holds several application versions, each
 * under a directory named by its version string. The constructor reads the version list from the
 * jar's "index" entry in file order. setVersion marks versions as searchable from the first entry
 * up to the chosen one and runs init, which reads each version's list of deleted classes.
 * findClass and findResource then walk the searchable versions from newest to oldest. A deletion
 * marker ends the search, and the first matching entry is used. setVersion must be called before
 * loading, since no version is searchable until then.
 */
package com.meldavex.rx.launcher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class loader for a jar file holding several versions of an application, each stored under a directory
 * named after its version string.  The versions are listed in the jar's "index" entry; classes and resources
 * are looked up from the selected version back through the older ones.
 */
public class RXJarClassLoader extends SecureClassLoader {
    private static final Logger logger = LogManager.getLogger();
    /**
     * The order comes straight from the index entry; nothing in this class sorts it.
     */
    private final List<SupportedVersion> supportedVersions = new ArrayList<SupportedVersion>();    //ordered from archaic (first) to latest (last)
    private final JarFile jarFile;
    private final ProtectionDomain protectionDomain;
    private String latestVersion;

    /**
     * Parses "major.minor.build", e.g. "2.10.3" gives 2, 10 and 3. Any parts beyond the third are
     * ignored, fewer than three throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException.
     */
    public static class SupportedVersion implements Comparable<SupportedVersion> {
        private final int majorVersion;
        private final int minorVersion;
        private final int buildVersion;
        public SupportedVersion(String versionString) {
            this.versionString = versionString;
            String[] parts = versionString.split("\\.");
            majorVersion = Integer.parseInt(parts[0]);
            minorVersion = Integer.parseInt(parts[1]);
            buildVersion = Integer.parseInt(parts[2]);
        }

        /**
         * Compares the parts as numbers, so "2.10.0" ranks above "2.9.5", unlike a string
         * comparison.
         */
        @Override
        public int compareTo(@NotNull SupportedVersion o) {
            if (this.majorVersion > o.majorVersion) return 1;
            if (this.majorVersion < o.majorVersion) return -1;

            if (this.minorVersion > o.minorVersion) return 1;
            if (this.minorVersion < o.minorVersion) return -1;

            if (this.buildVersion > o.buildVersion) return 1;
            if (this.buildVersion < o.buildVersion) return -1;

            return 0;
        }

        /**
         * Dotted class names listed as deleted for this version, refilled by init on each
         * setVersion.
         */
        private final Set<String> deletedClasses = new HashSet<String>();
        private final String versionString;
        private boolean includeInPath;
    }

    RXJarClassLoader(File file) throws IOException {
        // Uses the parent of the loader that loaded this class, so delegation skips that loader
        // itself.
        this(new JarFile(file), RXJarClassLoader.class.getClassLoader().getParent());
    }

    RXJarClassLoader(JarFile jarFile, ClassLoader parent) throws IOException {
        super(parent);

        this.jarFile = jarFile;

        // Each line of the index becomes one version in file order; any line that is not a
        // three-part number fails the constructor.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(jarFile.getInputStream(new JarEntry("index")))); ) {
            while (true) {
                final String s = reader.readLine();
                if (s == null) {
                    break;
                }
                supportedVersions.add(new SupportedVersion(s));
            }
        }

        // Every class this loader defines is given the protection domain of the parent loader's
        // own class.
        protectionDomain = parent.getClass().getProtectionDomain();
    }

    public String[] getSupportedVersions() {
        String[] result = new String[supportedVersions.size()];

        for (int i = 0; i < supportedVersions.size(); i++) {
            result[i] = supportedVersions.get(i).versionString;
        }

        return result;
    }

    public String getInstalledVersion() {
        // The last index entry; an empty index throws IndexOutOfBoundsException.
        return supportedVersions.get(supportedVersions.size() -1).versionString;
    }

    /**
     * For example, with index 1.0.0, 1.1.0, 2.0.0, setVersion("1.1.0") makes the first two
     * searchable and excludes 2.0.0. A version not in the index throws before init runs.
     */
    public void setVersion(@Nullable String latestVersion) throws IOException {
        if (latestVersion != null) {
            this.latestVersion = latestVersion;
            for (SupportedVersion sv : supportedVersions) {
                sv.includeInPath = false;
            }
            boolean foundMatchingVersion = false;
            for (SupportedVersion sv : supportedVersions) {
                sv.includeInPath = true;
                if (sv.versionString.equals(latestVersion)) {
                    foundMatchingVersion = true;
                    break;
                }
            }
            if (!foundMatchingVersion) throw new RuntimeException("version " + latestVersion + " not found in jar file " + jarFile.getName());
        } else {
            // With null, every version is searchable and latestVersion ends as the last index
            // entry.
            for (SupportedVersion sv : supportedVersions) {
                sv.includeInPath = true;
                this.latestVersion = sv.versionString;  // set latest
            }
        }

        init();
    }

    public String getVersion() {
        return latestVersion;
    }

    private void init() throws IOException {
        for (SupportedVersion supportedVersion : supportedVersions) {
            supportedVersion.deletedClasses.clear();
            // The entry name is the version string with "deleted" appended directly, e.g.
            // "1.1.0deleted". It is read for every version, searchable or not.
            final ZipEntry entry = jarFile.getEntry(supportedVersion.versionString + "deleted");
            // no deleted file is OK
            if (entry != null) {
                final InputStream deletedStream = jarFile.getInputStream(entry);
                if (deletedStream != null) {
                    try (BufferedReader deletedReader = new BufferedReader(new InputStreamReader(deletedStream));) {
                        while (true) {
                            final String s = deletedReader.readLine();
                            if (s == null) {
                                break;
                            }
                            // Only class file lines count; "com/x/Foo.class" becomes "com.x.Foo".
                            if (!s.endsWith(".class")) {
                                continue;
                            }
                            supportedVersion.deletedClasses.add(s.substring(0, s.indexOf(".class"))
                                    .replaceAll("/", "."));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // look back through the list of paths to find the class, first from the latest forward
        final ListIterator<SupportedVersion> iterator = supportedVersions.listIterator(supportedVersions.size());
        while (iterator.hasPrevious()) {
            final SupportedVersion supportedVersion = iterator.previous();
            if (supportedVersion.includeInPath) {
                // A deletion in a newer searchable version hides older copies. With 2.0.0 selected
                // and Foo deleted there, 1.0.0's Foo is never reached.
                if (supportedVersion.deletedClasses.contains(name)) {
                    throw new ClassNotFoundException("class " + name + " deleted in version " + supportedVersion.versionString);
                }
                // With 1.1.0 selected, com.x.Foo is looked up as "1.1.0/com/x/Foo.class".
                final ZipEntry entry = jarFile.getEntry(supportedVersion.versionString + "/" + name.replaceAll("\\.", "/") + ".class");
                if (entry != null) {
                    try (final InputStream is = jarFile.getInputStream(entry); BufferedInputStream bis = new BufferedInputStream(is);) {
                        // The buffer is sized from the entry's recorded size and filled by one
                        // read; a short read raises a RuntimeException.
                        final int entrySize = (int) entry.getSize();
                        final byte[] classByte = new byte[entrySize];
                        final int lengthRead = bis.read(classByte, 0, entrySize);
                        if (lengthRead != entrySize) {
                            throw new RuntimeException("unexpected number of bytes read: " + lengthRead + ", expected " + entrySize);
                        }
                        final Class<?> result = myDefineClass(name, classByte);
                        if (result != null) {
                            return result;
                        }
                    } catch (IOException ignore) {
                        //try another path
                    }
                }
            }
        }

        // Reached when no searchable version holds the class.
        throw new ClassNotFoundException("no class:" + name + " supported in version " + latestVersion);
    }

    /**
     * The package is defined with no manifest attributes when its first class is loaded, so
     * getPackage works for it. Classes in the default package skip this step.
     */
    public Class<?> myDefineClass(String name, byte[] classByte) {
        int index = name.lastIndexOf('.');
        if (index != -1) {
            String packageName = name.substring(0, index);
            Package pkg = getPackage(packageName);
            if (pkg == null) {
                definePackage(packageName, null,null,null,null,null,null,null);
            }
        }
        return defineClass(name, classByte, 0, classByte.length, protectionDomain);
    }

    @Override
    protected URL findResource(String name) {
        // look back through the list of paths to find the resource, first from the latest forward
        final ListIterator<SupportedVersion> iterator = supportedVersions.listIterator(supportedVersions.size());
        while (iterator.hasPrevious()) {
            final SupportedVersion supportedVersion = iterator.previous();
            if (supportedVersion.includeInPath) {
                // A listed name ends the search with no result instead of falling back to older
                // versions.
                if (supportedVersion.deletedClasses.contains(name)) {
                    return null;    // no match
                }
                final ZipEntry entry = jarFile.getEntry(supportedVersion.versionString + "/" + name);
                if (entry != null) {
                    try {
                        final File temp = new File(jarFile.getName());
                        final URI uri = temp.toURI();
                        // Builds a "jar:" URL of the jar file ending in "!/" and resolves the
                        // entry against it, e.g. jar:file:/opt/a.jar!/1.1.0/img/logo.png.
                        final URL context = new URL("jar", "", -1, uri.toString() + "!/");
                        return new URL(context, entry.getName());
                    }
                    catch (MalformedURLException ignore) {
                        return null;
                    }
                }
            }
        }
        // No searchable version contains the resource.
        return null;
    }
}

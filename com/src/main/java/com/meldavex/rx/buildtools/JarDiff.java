package com.meldavex.rx.buildtools;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * Produces a patch list of the difference between two jar files.
 * Diffs at jar entry level (it does not know about embedded jars at the byte code entry level)
 */
public class JarDiff {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private final File original;
    private final File updated;
    private final JarOutputStream patched;
    private final String buildPrefix;

    /**
     *
     * @param original is the older jar
     * @param updated is the newer jar
     * @param patched is the resulting output jar
     * @param buildPrefix is the version string that identifies this patch
     * @throws IOException
     */
    public JarDiff(File original, File updated, JarOutputStream patched, String buildPrefix) throws IOException {
        this.original = original;
        this.updated = updated;
        this.patched = patched;
        this.buildPrefix = buildPrefix;
    }

    /**
     * Diffs two jar files
     * @throws IOException
     */
    public void performDiff() throws IOException {
        if (!original.exists()) {
            System.out.println("missing original jar file:" + original.getAbsolutePath());
            // Returning early writes no deleted list for this version.
            return;
        }

        if (!updated.exists()) {
            System.out.println("missing updated jar file:" + updated.getAbsolutePath());
            return;
        }

        // false turns off signature verification when the jars are opened.
        try (JarFile originalJar = new JarFile(original, false);
             JarFile updatedJar = new JarFile(updated, false)) {
            System.out.println("Diffing " + original.getAbsolutePath() + " to " + updated.getAbsolutePath());
            Enumeration<JarEntry> entries = updatedJar.entries();

            // Any file in the updated jar that is not in the original or is different will be written to the patched jar
            while (entries.hasMoreElements()) {
                JarEntry updatedEntry = entries.nextElement();
                if (updatedEntry.getName().startsWith("META-INF/")) continue;
                if (updatedEntry.getName().startsWith("appstarterexe/")) continue;
                JarEntry originalEntry = originalJar.getJarEntry(updatedEntry.getName());
                if (originalEntry == null) {
                    copy(updatedEntry, buildPrefix, updatedJar, patched);
                } else {
                    // same file name, do a deep compare
                    boolean equal = false;
                    // A size difference marks the entry as changed without reading any content.
                    if (updatedEntry.getSize() == originalEntry.getSize()) {
                        equal = true;
                        // same size, do a deep slow compare
                        final byte[] updatedBytes = new byte[1024];
                        final byte[] originalBytes = new byte[1024];
                        java.io.InputStream updatedEntryInput = updatedJar.getInputStream(updatedEntry);
                        java.io.InputStream originalEntryInput = originalJar.getInputStream(originalEntry);
                        int length = 0;
                        int totalBytesRead = 0;
                        while (equal) {
                            length = updatedEntryInput.read(updatedBytes);
                            if (length < 0) {
                                // Reading must yield exactly the declared size; otherwise the
                                // RuntimeException aborts the whole run.
                                if (totalBytesRead != updatedEntry.getSize()) {
                                    throw new RuntimeException("read " + totalBytesRead + " but expected " + updatedEntry.getSize());
                                }
                                break;
                            }
                            totalBytesRead += length;
                            int origLength = originalEntryInput.read(originalBytes);
                            // Two streams count as equal only if every pair of reads returns the
                            // same length. A length mismatch marks the entry as changed, and it is
                            // copied again.
                            if (length != origLength) {
                                equal = false;
                            } else if (length != 1024) {
                                for (int i = 0; i < length; i++) {
                                    if (updatedBytes[i] != originalBytes[i]) {
                                        equal = false;
                                        break;
                                    }
                                }
                            } else if (!java.util.Arrays.equals(updatedBytes, originalBytes)) {
                                equal = false;
                            }
                        }

                        updatedEntryInput.close();
                        originalEntryInput.close();
                    }
                    if (!equal) {
                        copy(updatedEntry, buildPrefix, updatedJar, patched);
                    }
                }
            }

            // Create list of deleted files
            List<JarEntry> deletedEntries = new LinkedList<>();
            entries = originalJar.entries();
            while (entries.hasMoreElements()) {
                JarEntry originalEntry = entries.nextElement();
                // Only META-INF is skipped here, so removed appstarterexe entries do appear in the
                // deleted list.
                if (originalEntry.getName().startsWith("META-INF/")) continue;
                JarEntry updatedEntry = updatedJar.getJarEntry(originalEntry.getName());
                if (updatedEntry == null) {
                    deletedEntries.add(originalEntry);
                }
            }

            // Write out the list of deleted files in the patch
            JarEntry deletedEntry = new JarEntry(buildPrefix + "deleted");
            // This entry is written even when the list is empty.
            patched.putNextEntry(deletedEntry);
            for (JarEntry entry : deletedEntries) {
                patched.write(entry.getName().getBytes());
                patched.write(LINE_SEPARATOR.getBytes());
            }
            patched.closeEntry();
        }
    }

    /**
     * Copies a jar entry to another jar
     * @param updatedEntry is the entry to write to the destination jar
     * @param version is the version identifier that indicates the patch version that contains this entry
     * @param sourceJar is the source jar that contains the entry to copy
     * @param patched is the destination jar output stream
     * @throws IOException
     */
    public static void copy(JarEntry updatedEntry, String version, JarFile sourceJar, JarOutputStream patched) throws IOException {
        // A new entry carries only the name, not the source entry's time or other attributes. With
        // an empty version, as in main, the name becomes "/" plus the original name.
        JarEntry newEntry = new JarEntry(version + "/" + updatedEntry.getName());
        patched.putNextEntry(newEntry);
        BufferedInputStream in = new BufferedInputStream(sourceJar.getInputStream(updatedEntry));
        byte[] buffer = new byte[4096];
        while (true) {
            int count = in.read(buffer);
            if (count == -1)
                break;
            patched.write(buffer, 0, count);
        }
        patched.closeEntry();
        in.close();
    }

    /**
     * Execution entry point
     * @param args the old jar filename, the new jar filename, the patch jar filename to create
     */
    public static void main(String[] args) {
        if (args.length != 3) {
            System.out.println("usage: <original jar filename> <updated jar filename> <output patch jar filename>");
            System.exit(1);
        }

        File original = new File(args[0]);
        File updated = new File(args[1]);

        try (JarOutputStream patched = new JarOutputStream(new FileOutputStream(args[2]))) {
            // The empty prefix puts copied entries at "/name" and the deleted list at "deleted".
            JarDiff jarDiff = new JarDiff(original, updated, patched, "");
            jarDiff.performDiff();
        } catch (IOException e) {
            System.out.println(e);
            System.exit(1);
        }
    }

    // Convenience method to minimize exception handling
    public static void close(Closeable obj) {
        if (obj != null) {
            try {
                // Any IOException from close is ignored.
                obj.close();
                System.gc();
            } catch (IOException e) {
            }
        }
    }
}

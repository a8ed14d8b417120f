package com.meldavex.rx.buildtools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Combines jar files that represent different RX milestones and places the diffed output in a single jar file.
 */
public class JarAssembler {

    // Build properties file contents
    static public final String BUILD_PROPERTIES_FILE = "com.meldavex.rx.Build";
    static public final String MAJOR_VERSION_PROPERTY = "MajorVersion";
    static public final String MINOR_VERSION_PROPERTY = "MinorVersion";
    static public final String BUILD_NUMBER_PROPERTY = "BuildNumber";
    static public final String BUILD_DATE_PROPERTY = "BuildDate";

    /**
     * Execution entry point
     * @param args the list of milestone jar filenames, followed by the name of the resulting jar filename at the end.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.out.println("usage: <list of input milestone jar filenames> <output jar filename>");
            System.exit(1);
        }

        List<String> inputFiles = new ArrayList<>();
        // Every argument except the last is an input jar. With exactly two arguments, the output
        // holds one full version folder plus the index.
        inputFiles.addAll(Arrays.asList(args).subList(0, args.length - 1));
        String outputFile = args[args.length - 1];

        JarAssembler ja = new JarAssembler();
        try {
            ja.execute(inputFiles, outputFile);
            System.out.println("Created jar: " + outputFile);
        } catch (IOException e) {
            System.out.println(e);
            System.exit(1);
        }
    }

    // Each input jar file is represented by an instance of this class
    private static class InputJarFile {
        private String inputFileName;
        private File inputFile;
        private int majorVersion;
        private int minorVersion;
        private int buildVersion;
        private String versionString;
    }

    /**
     * Combines input jars together into a single output jar
     * @param inputFiles is the list of input jars
     * @param outputFile is the filename of the resulting jar
     * @throws IOException
     */
    private void execute(List<String> inputFiles, String outputFile) throws IOException {
        List<InputJarFile> inputJarFiles = new ArrayList<>(inputFiles.size());
        createInputJarFileList(inputFiles, inputJarFiles);
        // Sorting must come before both the diff and the index: each jar is diffed against the one
        // just before it in this list, and the index lists versions in this order.
        sortInputJarFileList(inputJarFiles);

        // Process the diffs in old-to-new order
        try (JarOutputStream jarOutputStream = new JarOutputStream(new FileOutputStream(outputFile), new Manifest())) {
            // The index entry is written after all version folders.
            diffJarFiles(jarOutputStream, inputJarFiles);
            writeIndex(jarOutputStream, inputJarFiles);
        }
    }

    /**
     * An "index" text file is written to the resulting jar. It contains the version numbers that are also used
     * as folder names.
     * @param jarOutputStream is the resulting output jar
     * @param inputJarFiles is the list of input jar files
     * @throws IOException
     */
    private void writeIndex(JarOutputStream jarOutputStream, List<InputJarFile> inputJarFiles) throws IOException {
        String lineSeparator = System.getProperty("line.separator");
        jarOutputStream.putNextEntry(new JarEntry("index"));
        for (InputJarFile inputJarFile : inputJarFiles) {
            // The text uses the platform default charset and line separator, so index line endings
            // depend on the OS that built the jar.
            jarOutputStream.write(inputJarFile.versionString.getBytes());
            jarOutputStream.write(lineSeparator.getBytes());
        }
        jarOutputStream.closeEntry();
    }

    /**
     * Diffs and copies jar files
     * @param jarOutputStream is the output jar
     * @param inputJarFiles is the list of input jar files
     * @throws IOException
     */
    private void diffJarFiles(JarOutputStream jarOutputStream, List<InputJarFile> inputJarFiles) throws IOException {
        // Copy the first jar file. It is the oldest one
        copyFirstJarToOutput(jarOutputStream, inputJarFiles);
        // Each jar is diffed against its predecessor, so a version folder holds only what changed
        // since the previous version. For inputs 1.0.5, 1.0.7 and 1.1.2, folder 1.0.5/ is a full
        // copy, 1.0.7/ holds changes from 1.0.5, and 1.1.2/ holds changes from 1.0.7.
        for (int i=1; i < inputJarFiles.size(); i++) {
            JarDiff jarDiff = new JarDiff(inputJarFiles.get(i-1).inputFile, inputJarFiles.get(i).inputFile, jarOutputStream, inputJarFiles.get(i).versionString);
            jarDiff.performDiff();
        }
    }

    /**
     * Copies the oldest jar into the output
     * @param jarOutputStream is the output jar
     * @param inputJarFiles is the list of input jar files
     * @throws IOException
     */
    private void copyFirstJarToOutput(JarOutputStream jarOutputStream, List<InputJarFile> inputJarFiles) throws IOException {
        JarFile firstJarFile = new JarFile(inputJarFiles.get(0).inputFile);
        try {
            Enumeration<JarEntry> entries = firstJarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry updatedEntry = entries.nextElement();
                // These two prefixes are skipped just as in JarDiff.performDiff, so neither
                // appears in any version folder.
                if (updatedEntry.getName().startsWith("META-INF/")) continue;
                if (updatedEntry.getName().startsWith("appstarterexe/")) continue;
                // Entry names gain the version as a folder, e.g. "1.0.5/com/x/Foo.class".
                JarDiff.copy(updatedEntry, inputJarFiles.get(0).versionString, firstJarFile, jarOutputStream);
            }
        } finally {
            JarDiff.close(firstJarFile);
        }
    }

    /**
     * Creates the list of input jar files
     * @param inputFiles is the list of the names of the input files
     * @param inputJarFiles is the resulting list of input jar files
     * @throws IOException
     */
    private void createInputJarFileList(List<String> inputFiles, List<InputJarFile> inputJarFiles) throws IOException {
        for (String inputFileName : inputFiles) {
            InputJarFile inputJarFile = new InputJarFile();
            inputJarFile.inputFileName = inputFileName;
            inputJarFile.inputFile = new File(inputFileName);
            // Exits with status 0 before the output jar is created, since execute opens the output
            // only after this list is built.
            if (!inputJarFile.inputFile.isFile()) {
                System.out.println("cannot locate " + inputJarFile.inputFileName);
                System.exit(0);
            }
            inputJarFiles.add(inputJarFile);

            try (JarFile myJarFile = new JarFile(inputJarFile.inputFile)) {
                java.util.jar.JarEntry originalEntry = myJarFile.getJarEntry("com/meldavex/rx/Build.properties");
                if (originalEntry == null) {
                    System.out.println("no entry for com/meldavex/rx/Build.properties in jar file " + inputJarFile.inputFile.getAbsolutePath());
                    System.exit(0);
                }
                Map<String, String> map = getMap(myJarFile, originalEntry);
                // A missing or non-numeric property makes parseInt throw NumberFormatException.
                // That is unchecked and not caught by main, so the run ends with a stack trace.
                inputJarFile.majorVersion = Integer.parseInt(map.get(MAJOR_VERSION_PROPERTY));
                inputJarFile.minorVersion = Integer.parseInt(map.get(MINOR_VERSION_PROPERTY));
                inputJarFile.buildVersion = Integer.parseInt(map.get(BUILD_NUMBER_PROPERTY));
                // For example, major 1, minor 0 and build 5 give "1.0.5". This string is the
                // folder prefix for copied entries and a line in the index.
                inputJarFile.versionString = inputJarFile.majorVersion + "." + inputJarFile.minorVersion + "." + inputJarFile.buildVersion;
            }
        }
    }

    /**
     * Sorts the input jar files such that they are ready to diff from oldest to newest
     * @param inputJarFiles is the list of input jar files
     */
    private void sortInputJarFileList(List<InputJarFile> inputJarFiles) {
        // This is an insertion sort: each element moves left until its predecessor is lower. Equal
        // versions stop the program with status 2, so no two jars ever share a version folder.
        for (int i=1; i < inputJarFiles.size(); i++) {
            for (int j=i; ; j--) {
                int comparison = compare(inputJarFiles.get(j-1), inputJarFiles.get(j));
                if (comparison == 0) {
                    System.out.println("two input jar files have the same version: " + inputJarFiles.get(j).inputFile.getName() + " and " + inputJarFiles.get(j-1).inputFile.getName());
                    System.exit(2);
                }
                if (comparison < 0) break;
                InputJarFile entry = inputJarFiles.remove(j);
                inputJarFiles.add(j-1, entry);
                // The element has reached index 0; going on would read index -1.
                if (j <= 1) break;
            }
        }
    }

    /**
     * Compares two RX milestones to determine which is higher
     * @param ij1 is the first milestone
     * @param ij2 is the second milestone
     * @return 0 if they are the same, -1 if ij1 < ij2, +1 if ij1 > ij2
     */
    private int compare(InputJarFile ij1, InputJarFile ij2) {
        // The comparison is numeric per field, so 1.10.0 sorts after 1.9.0, which a string
        // comparison would not do.
        if (ij1.majorVersion < ij2.majorVersion) return -1;
        if (ij1.majorVersion > ij2.majorVersion) return 1;

        if (ij1.minorVersion < ij2.minorVersion) return -1;
        if (ij1.minorVersion > ij2.minorVersion) return 1;

        if (ij1.buildVersion < ij2.buildVersion) return -1;
        if (ij1.buildVersion > ij2.buildVersion) return 1;
        return 0;
    }

    /**
     * Converts a properties file in string format to a Map of the name/value pairs
     * @param jarFile is the Jar file that contains the properties
     * @param record is the JarEntry in the input jar file that points to the properties file
     * @return the name/value pair map
     * @throws IOException
     */
    private Map<String,String> getMap(JarFile jarFile, JarEntry record) throws IOException {
        Map<String,String> map = new HashMap<>();
        // Unlike java.util.Properties, this reader does no trimming, escapes or comment handling,
        // and uses the default charset. A line "MajorVersion = 1" stores the key "MajorVersion "
        // (with a trailing space), so the lookup by MajorVersion finds nothing.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(jarFile.getInputStream(record)))) {
            String line = bufferedReader.readLine();
            while (line != null) {
                if (line.length() != 0) {
                    // separate out the property name from the value
                    int eqIndex = line.indexOf('=');
                    if (eqIndex == -1) {
                        // A line without '=' is kept as a key with a null value.
                        map.put(line, null);
                    } else {
                        // The line is split at the first '=', so a value may itself contain '=':
                        // "a=b=c" gives key "a" and value "b=c". A later duplicate key overwrites
                        // the earlier one.
                        map.put(line.substring(0, eqIndex), line.substring(eqIndex + 1));
                    }
                }
                line = bufferedReader.readLine();
            }
            return map;
        }
    }
}

/*
 * Opens the bytecode of one class from two versions stored in an assembled jar side by side in
 * windiff, where each version's classes sit under a folder named by its version string. main
 * checks the four arguments and builds the differ, then run drives the steps in order: each
 * version's .class entry is copied into the temp folder, javap -c disassembles each copy into a
 * text file, windiff compares the two text files, and all temp files are deleted even when a step
 * fails.
 */
package com.meldavex.rx.buildtools;

import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.ProcessStreamWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class JarAssemblyClassDiffer {
    private final File comboJarFile;
    private final String simpleName;
    private final String packageName;
    private final RXABuildVersion fromVersion;
    private final RXABuildVersion toVersion;
    private final File tempFolder;

    public JarAssemblyClassDiffer(File comboJarFile, String className, String simpleName, RXABuildVersion fromVersion, RXABuildVersion toVersion) {
        this.comboJarFile = comboJarFile;
        this.simpleName = simpleName;
        // The package prefix keeps its trailing dot: for "com.x.Foo.class" and simple name "Foo"
        // it is "com.x.", which extractClassFile turns into the path prefix "com/x/".
        this.packageName = className.substring(0, className.indexOf(simpleName));
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.tempFolder = new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * Arguments are the jar, a dotted class name ending in ".class", and the from and to versions
     * as major.minor.build. Any IllegalArgumentException thrown while run executes also lands in
     * the catch below, including a class missing from the jar, so it prints usage and exits with
     * status 1.
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        try {
            if (args.length != 4) {
                throw new IllegalArgumentException("Four arguments are required");
            }

            File comboJarFile = new File(args[0]);
            if (!comboJarFile.isFile() || !comboJarFile.canRead()) {
                throw new IllegalArgumentException("The specified jar file cannot be read: " + args[0]);
            }

            String className = args[1];
            String simpleName = getSimpleName(className);
            RXABuildVersion fromVersion = parseVersionString(args[2]);
            RXABuildVersion toVersion = parseVersionString(args[3]);
            new JarAssemblyClassDiffer(comboJarFile, className, simpleName, fromVersion, toVersion).run();
        } catch (IllegalArgumentException e) {
            System.out.println("Usage: <assembled jar file> <class name> <from version> <to version>");
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }

    private static String getSimpleName(String className) {
        if (!className.endsWith(".class")) {
            throw new IllegalArgumentException("Class name must end in '.class': " + className);
        }

        // For "com.x.Foo.class", suffixAt points at ".class" and the last dot before it sits just
        // ahead of "Foo", so "Foo" is returned; a name with no dot gives lastNodeAt -1 and the
        // whole stem.
        int suffixAt = className.length() - ".class".length();
        int lastNodeAt = className.substring(0, suffixAt).lastIndexOf('.');
        return className.substring(lastNodeAt + 1, suffixAt);
    }

    private static RXABuildVersion parseVersionString(String arg) {
        String[] pieces = arg.split("\\.");
        if (pieces.length != 3) {
            throw new IllegalArgumentException("Version must be in major.minor.build format: " + arg);
        }

        int major;
        int minor;
        int build;
        try {
            major = Integer.parseInt(pieces[0]);
            minor = Integer.parseInt(pieces[1]);
            build = Integer.parseInt(pieces[2]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not numeric:" + arg, e);
        }

        // The milestone is always empty, so RXABuildVersion.toString yields "2.1.57" for build 57,
        // but only "2.1" when the build is 0.
        return new RXABuildVersion(major, minor, build, "");
    }

    public void run() throws IOException, InterruptedException {
        File fromClass = null;
        File toClass = null;
        File fromText = null;
        File toText = null;
        try {
            fromClass = extractClassFile(fromVersion);
            toClass = extractClassFile(toVersion);
            fromText = convertClassToText(fromClass);
            toText = convertClassToText(toClass);
            // Both text files must exist before windiff starts, so the four steps run strictly in
            // this order.
            runProcess("windiff \"" + fromText.getAbsolutePath() + "\" \"" + toText.getAbsolutePath() + "\"");
        } catch (IOException | InterruptedException e) {
            // Errors are passed on to the caller; the temp files are still removed below
            throw e;
        } finally {
            // A null means that step threw before its file was created, and deleteTempFile skips
            // it.
            deleteTempFile(fromClass);
            deleteTempFile(toClass);
            deleteTempFile(fromText);
            deleteTempFile(toText);
        }
    }

    /**
     * Extracts the binary contents of a .class file
     *
     * @param version is the version corresponding to the .class as stored in an assembled jar file
     * @return the .class file
     * @throws IOException
     */
    private File extractClassFile(RXABuildVersion version) throws IOException, InterruptedException {
        JarFile jarFile = new JarFile(comboJarFile);
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            // For version 2.1.57 and "com.x.Foo.class" this is "2.1.57/com/x/Foo.class".
            String entryPath = version.toString() + "/" + packageName.replace('.', '/') + simpleName + ".class";
            JarEntry entry = jarFile.getJarEntry(entryPath);
            if (entry == null) {
                throw new IllegalArgumentException("Versioned class not found: " + entryPath);
            }

            inputStream = new BufferedInputStream(jarFile.getInputStream(entry));
            // The version prefix, with dots replaced by underscores, as in "2_1_57_Foo.class",
            // keeps the from and to copies apart in the shared temp folder when the versions
            // differ.
            File tempFile = new File(tempFolder, version.toString().replace('.', '_') + "_" + simpleName + ".class");
            outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
            // Copies one byte at a time; the buffered streams keep this from reaching the file or
            // jar per byte.
            int charRead = inputStream.read();
            while (charRead != -1) {
                outputStream.write(charRead);
                charRead = inputStream.read();
            }

            outputStream.flush();
            return tempFile;
        } finally {
            Closer.close(outputStream);
            Closer.close(inputStream);
            Closer.close(jarFile);
        }
    }


    /**
     * Converts a binary .class file to text assembly
     *
     * @param classFile is the .class file
     * @return a text file that contains the assembly
     * @throws IOException
     */
    private File convertClassToText(File classFile) throws IOException, InterruptedException {
        // The stem before ".class", such as "2_1_57_Foo", names both the text file and the class
        // that javap is asked to load from the temp folder.
        String classFileSimpleName = classFile.getName().substring(0, classFile.getName().indexOf(".class"));
        File tempFile = new File(tempFolder, classFileSimpleName + ".txt");
        // The bin folder is taken as a sibling of java.home, one level up.
        String jdkPath = System.getProperty("java.home") + File.separator + ".." + File.separator + "bin";
        runProcess(jdkPath + File.separator + "javap -classpath " + classFile.getParentFile().getAbsolutePath() + " -c " + classFileSimpleName, tempFile);
        return tempFile;
    }

    private static void runProcess(String command) throws IOException, InterruptedException {
        System.out.println("Running process: " + command);
        Process process = Runtime.getRuntime().exec(command);
        // Output is forwarded to the console, and only the process exit is awaited, not the
        // forwarding task.
        ProcessStreamWriter.plugTogetherPair(process.getInputStream(), System.out,
                process.getErrorStream(), System.err, "");
        process.waitFor();
    }

    private static void runProcess(String command, File redirectOut) throws IOException, InterruptedException {
        System.out.println("Running process: " + command);
        // The output file closes only after future.get(), so the forwarding task has finished
        // writing the disassembly before the stream closes and convertClassToText returns the
        // file.
        try (OutputStream outputStream = new FileOutputStream(redirectOut)) {
            Process process = Runtime.getRuntime().exec(command);
            Future<Void> future = ProcessStreamWriter.plugTogetherPair(process.getInputStream(), outputStream,
                    process.getErrorStream(), System.err, "");
            process.waitFor();
            future.get();  // wait for the stream crawler to exit
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a temp file if it exists
     * @param tempFile is the file to delete, or null if there is no file
     */
    private void deleteTempFile(File tempFile) {
        if (tempFile != null) {
            // The boolean result is ignored, so a file that cannot be deleted is left in place
            // without notice.
            tempFile.delete();
        }
    }
}

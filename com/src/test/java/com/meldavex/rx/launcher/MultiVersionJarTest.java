/*
 * Builds two small jars, each holding a compiled probe package and a Build.properties naming its
 * version, has JarAssembler merge them, and opens the result with two RXJarClassLoader instances.
 * One loader is set to the latest version and one to the older version, and each must load its own
 * Probe, whose static TEXT shows which build it came from. Only the older build has class Gone, so
 * the latest loader must refuse it with a message naming the version that deleted it.
 */
package com.meldavex.rx.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.buildtools.JarAssembler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build tool assembles one multi-version jar from two builds' jars, and the launcher's class loader, set to
 * each version as the launcher sets it, loads that version's class and no class the later version deleted.
 */
@Timeout(60)
class MultiVersionJarTest {

    @Test
    void assemblesTwoVersionsAndLoadsEach(@TempDir Path dir) throws Exception {
        Path older = build(dir, "5.1.10", "public class Probe { public static final String TEXT = \"old\"; }", "class Gone { }");
        Path newer = build(dir, "5.2.3", "public class Probe { public static final String TEXT = \"new\"; }");
        Path assembled = dir.resolve("assembled.jar");
        // Given newest first: the assembler orders the builds by version.
        JarAssembler.main(new String[] {newer.toString(), older.toString(), assembled.toString()});

        try (JarFile jar = new JarFile(assembled.toFile())) {
            RXJarClassLoader latest = new RXJarClassLoader(jar, getClass().getClassLoader());
            // Null selects the latest version in the jar, which getVersion then reports as 5.2.3.
            latest.setVersion(null);
            assertEquals("5.2.3", latest.getVersion());
            assertEquals("new", text(latest));
            // Gone exists only in the older build, so the latest loader refuses it.
            ClassNotFoundException deleted = assertThrows(ClassNotFoundException.class, () -> latest.loadClass("probe.Gone"));
            assertTrue(deleted.getMessage().contains("deleted in version 5.2.3"), deleted.getMessage());

            RXJarClassLoader previous = new RXJarClassLoader(jar, getClass().getClassLoader());
            previous.setVersion("5.1.10");
            assertEquals("old", text(previous));
            assertEquals("probe.Gone", previous.loadClass("probe.Gone").getName());
        }
    }

    private static String text(ClassLoader loader) throws Exception {
        Class<?> probe = loader.loadClass("probe.Probe");
        // Confirms that the class came from the jar through this loader and not from the parent
        // class path.
        assertEquals(loader, probe.getClassLoader());
        // TEXT is static, so the field is read with a null instance.
        return (String) probe.getField("TEXT").get(null);
    }

    /** A build's jar: its Build.properties and the given classes of package probe, compiled. */
    private static Path build(Path dir, String version, String... classes) throws Exception {
        Path sources = Files.createDirectories(dir.resolve(version).resolve("probe"));
        Path out = Files.createDirectories(dir.resolve(version + "-classes"));
        String[] args = new String[classes.length + 2];
        args[0] = "-d";
        args[1] = out.toString();
        for (int i = 0; i < classes.length; i++) {
            // The name is the word after the first "class ": for "class Gone { }" the split gives
            // "" and "Gone { }", and the second split then gives "Gone".
            String name = classes[i].split("class ")[1].split(" ")[0];
            Path source = sources.resolve(name + ".java");
            Files.writeString(source, "package probe; " + classes[i]);
            args[i + 2] = source.toString();
        }
        // Null streams mean the standard ones are used; 0 means every source compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
        // For 5.1.10 this gives 5, 1 and 10 as the major version, minor version and build number.
        String[] parts = version.split("\\.");
        Path jar = dir.resolve(version + ".jar");
        try (JarOutputStream stream = new JarOutputStream(Files.newOutputStream(jar))) {
            stream.putNextEntry(new ZipEntry("com/meldavex/rx/Build.properties"));
            stream.write(("MajorVersion=" + parts[0] + "\nMinorVersion=" + parts[1] + "\nBuildNumber=" + parts[2] + "\n").getBytes());
            try (var files = Files.list(out.resolve("probe"))) {
                // The cast lets a for-each loop walk the stream, which the try block closes.
                for (Path file : (Iterable<Path>) files::iterator) {
                    stream.putNextEntry(new ZipEntry("probe/" + file.getFileName()));
                    stream.write(Files.readAllBytes(file));
                }
            }
        }
        return jar;
    }
}

/*
 * Drives the Exceed migration classes directly. The two client tests parse a command line with
 * MigrationCommandLineHandler and call checkArguments. They then collect the client files with
 * setClientFileList before migrateClientSettings fills the client element list. The session test
 * changes a server session's screens and font path and checks that a derived session copies both.
 */
package com.meldavex.rx.migrate.hummingbird;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.migrate.reflection.MigrationCommandLineHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Exceed migration of Xstart files into clients, and of sessions derived from a server configuration.
 */
class HumMigrateClientSettingTest {

    @Test
    void keepsTheClientsCommands(@TempDir Path dir) throws Exception {
        Path xs = dir.resolve("xterms.xs");
        // One Command line holds two commands separated by a semicolon, and the second uses @d.
        Files.writeString(xs, "Command=xterm -ls;xclock -display @d\nConnect Method=1\nHost=localhost\nUserId=u\n");
        MigrationCommandLineHandler handler = new MigrationCommandLineHandler(
                new String[] {"-product", "exceed", "-c", xs.toString(), "-o", dir.resolve("out.rxd").toString()});
        // Validates and parses the arguments before the migration reads them.
        handler.checkArguments();

        HumMigrateClientSetting migration = new HumMigrateClientSetting(handler, null,
                new DefinitionRefElement(UUID.randomUUID(), "Exceed"));
        // Fills the list of client files from the -c argument before the migration reads them.
        migration.setClientFileList();
        migration.migrateClientSettings();

        assertEquals(1, migration.getXClientElementList().size());
        AppCommandsElement commands = migration.getXClientElementList().get(0).clientElement.getCommands();
        // The semicolon splits the commands, and @d becomes %IP#%.
        assertEquals(List.of("xterm -ls", "xclock -display %IP#%"),
                commands.getCommands().stream().map(ShellPromptElement::getResponse).collect(Collectors.toList()));
        assertFalse(commands.isSingleCommand());
    }

    @Test
    void takesAWildcardOfTheCurrentDirectory(@TempDir Path dir) throws Exception {
        // The pattern is resolved against the process's working directory, not the temporary
        // folder.
        MigrationCommandLineHandler handler = new MigrationCommandLineHandler(
                new String[] {"-product", "exceed", "-c", "*.xs", "-o", dir.resolve("out.rxd").toString()});
        handler.checkArguments();

        HumMigrateClientSetting migration = new HumMigrateClientSetting(handler, null,
                new DefinitionRefElement(UUID.randomUUID(), "Exceed"));
        migration.setClientFileList();
        migration.migrateClientSettings();

        try (Stream<Path> files = Files.list(Path.of("").toAbsolutePath())) {
            // Expects one client for each .xs file there; when there are none, both counts are
            // zero.
            assertEquals(files.filter(f -> f.toString().endsWith(".xs")).count(), migration.getXClientElementList().size());
        }
    }

    @Test
    void derivedSessionHasItsServersScreensAndFontPath() {
        HumXSessionElement server = new HumXSessionElement();
        XSessionElement serverSession = server.sessionElement;
        // One screen more and one font path element fewer than a new session has, so a derived
        // session built from defaults would differ.
        serverSession.getScreens().add(ScreenElement.create());
        serverSession.getFontPathElements().remove(0);

        XSessionElement derived = server.createDerivedSession().sessionElement;

        assertEquals(serverSession.getScreens(), derived.getScreens());
        assertEquals(serverSession.getFontPathElements(), derived.getFontPathElements());
    }
}

/*
 * Runs X Manager's command-line entry point three times against one temporary home directory, and
 * after each run looks in the user's database through ImporterAppTest.name. The invalid file is
 * tried first, while nothing is stored, then the valid template is imported, then its two
 * definitions are deleted by display name. Each launch goes through run, whose background thread
 * keeps dismissing showing dialogs so the launch does not wait on the notice.
 */
package com.meldavex.rx.xmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.importer.ImporterAppTest;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.template.util.TemplateGenerator;
import com.meldavex.rx.util.path.PathPolicy;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * X Manager's command line without its window: -import ... -nostart stores the file's definitions in the user's
 * database, -delclient and -delsession remove them, and a file that breaks the settings schema is refused. The
 * program's evaluation notice comes first, and is closed as a user closes it.
 */
@Timeout(120)
class XManagerCommandLineTest {

    @Test
    void importsDeletesAndRefusesInvalidFile(@TempDir Path dir) throws Exception {
        // Moving user.home into the temporary directory puts the default database there, as the
        // path assertion below checks; the property stays changed for the rest of the JVM.
        System.setProperty("user.home", dir.resolve("home").toString());
        // Writes generic_templates.rxd into dir, the file resolved next.
        TemplateGenerator.main(new String[] {dir.toString()});
        Path template = dir.resolve("generic_templates.rxd");
        Path invalid = dir.resolve("invalid.rxd");
        // The copy differs from the template by one swapped element only, so the schema is all it
        // breaks.
        Files.writeString(invalid, Files.readString(template).replace("<ns2:single-command>true</ns2:single-command>", "<ns2:bogus/>"));
        File db = PathPolicy.getInstance().getDefaultDatabaseDirectory();
        assertTrue(db.getPath().startsWith(dir.toString()), db.getPath());

        String out = run("-import", invalid.toString(), "-nostart");
        assertTrue(out.contains("Invalid settings file content"), out);
        // A refused import must store nothing, so no client settings exist under that id.
        assertNull(ImporterAppTest.name(db, XClientSettings.class, ImporterAppTest.GENERIC_XTERM));

        run("-import", template.toString(), "-nostart");
        assertEquals("Generic xterm", ImporterAppTest.name(db, XClientSettings.class, ImporterAppTest.GENERIC_XTERM));
        assertEquals("Default SWM session", ImporterAppTest.name(db, XSessionSettings.class, ImporterAppTest.SWM_SESSION));

        run("-delclient", "Generic xterm", "-delsession", "Default SWM session", "-nostart");
        assertNull(ImporterAppTest.name(db, XClientSettings.class, ImporterAppTest.GENERIC_XTERM));
        assertNull(ImporterAppTest.name(db, XSessionSettings.class, ImporterAppTest.SWM_SESSION));
    }

    /** Runs X Manager as its launcher does, closing the evaluation notice when it shows; returns what it printed. */
    private static String run(String... args) throws Exception {
        // Every 100 ms posts a sweep to the event thread that disposes each showing Dialog,
        // looping until interrupted.
        Thread closer = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(100);
                    EventQueue.invokeLater(() -> {
                        for (Window window : Window.getWindows())
                            if (window instanceof Dialog && window.isShowing())
                                window.dispose();
                    });
                }
            } catch (InterruptedException e) {
                // the run has ended
            }
        }, "notice closer");
        closer.start();
        try {
            // Standard output of the run is captured and returned; the refusal message is read
            // from it.
            return ImporterAppTest.stdout(() -> XManager.getInstance().execute(args, new NullDomainVersionListener()));
        } finally {
            // Interrupting and joining in finally stops the sweeper even when execute throws, so
            // it never outlives its run.
            closer.interrupt();
            closer.join();
        }
    }
}

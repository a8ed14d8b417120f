/*
 * Exercises the importer and the standalone repository it writes. The first test has the template
 * generator write its templates file and imports that file into a new database folder. It then
 * reads two definitions back by id with name, imports a missing path, and captures the message
 * through stdout. The second test opens a repository directly, adds a user, renames it, and adds
 * another user under the freed name. name and stdout are public static helpers, and each name call
 * starts and shuts down its own repository on the folder.
 */
package com.meldavex.rx.importer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.identifiable.definition.DefinitionElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.Settings;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.service.domain.RepositoryFactory;
import com.meldavex.rx.service.domain.RepositorySessionManager;
import com.meldavex.rx.service.domain.StandaloneRepositoryFactory;
import com.meldavex.rx.service.state.service.StaticReference;
import com.meldavex.rx.template.util.TemplateGenerator;
import com.meldavex.rx.xmanager.DemoLicenseManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.UUID;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The importer's command line on a template file written by the template generator, and on a file that is not there.
 */
@Timeout(60)
public class ImporterAppTest {
    /** The generic host's xterm client in the generator's table. */
    public static final UUID GENERIC_XTERM = UUID.fromString("2B4C901F-F0EC-401D-BCEB-479501B2039D");
    /**
     * Taken from the generator's own constant, so it follows whatever id the generator writes.
     */
    public static final UUID SWM_SESSION = UUID.fromString(TemplateGenerator.SWM_SESSION_UUID);

    @Test
    void importsTemplateFileAndReportsMissingFile(@TempDir Path dir) throws Exception {
        DemoLicenseManager licence = DemoLicenseManager.getInstance();
        // Fails early, with that message, when a time-limited demo licence has run out.
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        TemplateGenerator.main(new String[] {dir.toString()});
        File template = dir.resolve("generic_templates.rxd").toFile();
        assertTrue(template.isFile());
        File db = dir.resolve("db").toFile();

        // The arguments are the database folder, which does not exist before this call, and then
        // the file to import.
        ImporterApp.getInstance().execute(new String[] {db.getPath(), template.getPath()}, new NullDomainVersionListener());
        assertEquals("Generic xterm", name(db, XClientSettings.class, GENERIC_XTERM));
        assertEquals("Default SWM session", name(db, XSessionSettings.class, SWM_SESSION));

        File missing = dir.resolve("missing.rxd").toFile();
        // A missing file is reported on standard output rather than thrown, so the output is
        // captured and searched.
        String out = stdout(() -> ImporterApp.getInstance().execute(new String[] {db.getPath(), missing.getPath()}, new NullDomainVersionListener()));
        assertTrue(out.contains("File does not exist: " + missing.getPath()), out);
    }

    @Test
    void renamedUserFreesItsOldName(@TempDir Path dir) throws Exception {
        RepositoryFactory factory = StandaloneRepositoryFactory.getInstance(dir.resolve("db").toFile(), false);
        Repository repository = factory.start();
        // The session manager reaches the repository through a fixed reference and is started
        // before any session is created from it.
        RepositorySessionManager manager = RepositorySessionManager.create(new StaticReference(repository));
        manager.start();
        IRepositorySession session = null;
        try {
            Subject subject = new Subject();
            subject.getPrincipals().add(RxUserPrincipal.ADMIN_USER_PRINCIPAL);
            subject.getPrincipals().add(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
            session = manager.create(subject, false, false, null);
            UserSettings first = UserSettings.create("alice");
            session.execute(Collections.singletonList(new AddObjectCommand(first)));
            // The rename is made on the object fetched from the session and then sent back as a
            // change command.
            UserSettings renamed = session.getObject(UserSettings.class, first.getId());
            renamed.getElement().setName("bob");
            session.execute(Collections.singletonList(new ChangeObjectCommand(renamed)));

            // The name alice is used again; the test expects this to work once the first user is
            // named bob.
            UserSettings second = UserSettings.create("alice");
            session.execute(Collections.singletonList(new AddObjectCommand(second)));
            assertEquals("alice", session.getObject(UserSettings.class, second.getId()).getElement().getName());
            assertEquals("bob", session.getObject(UserSettings.class, first.getId()).getElement().getName());
        } finally {
            // Teardown reverses the setup: first the session, then the manager, then the
            // repository.
            InvocationCloser.release(session);
            manager.shutdown();
            factory.shutdown(repository);
        }
    }

    /** The name of a stored definition as the repository gives it to the admin, or null if there is none. */
    public static String name(File db, Class<? extends Settings> type, UUID id) throws Exception {
        RepositoryFactory factory = StandaloneRepositoryFactory.getInstance(db, false);
        Repository repository = factory.start();
        RepositorySessionManager manager = RepositorySessionManager.create(new StaticReference(repository));
        manager.start();
        IRepositorySession session = null;
        try {
            Subject subject = new Subject();
            subject.getPrincipals().add(RxUserPrincipal.ADMIN_USER_PRINCIPAL);
            subject.getPrincipals().add(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
            session = manager.create(subject, false, false, null);
            Settings settings = session.getObject(type, id);
            // A deleted definition counts as absent, so null covers both a missing object and a
            // deleted one.
            return settings == null || settings.isDeleted() ? null : ((DefinitionElement) settings.getElement()).getName();
        } finally {
            InvocationCloser.release(session);
            manager.shutdown();
            factory.shutdown(repository);
        }
    }

    /**
     * Works like Runnable but may throw checked exceptions, so the importer call can be passed as
     * a lambda.
     */
    public interface Run {
        void run() throws Exception;
    }

    /** What a command prints on the standard output. */
    public static String stdout(Run run) throws Exception {
        // The old stream is kept so that the finally block can restore it even when run throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush and UTF-8 here match the UTF-8 decoding below, so non-ASCII output reads back
        // intact.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        // Reached only when run returned normally; if it throws, the exception propagates and the
        // captured text is dropped.
        return out.toString("UTF-8");
    }
}

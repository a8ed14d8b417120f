/*
 * Reads a settings export from a file path or URL, optionally drops built-in color schemes,
 * keyboard maps and font collections, and imports what remains into a standalone repository opened
 * on the given database directory. execute reads the file before anything is started, then starts
 * the repository and a session manager, opens an admin session, adds a state-settings object with
 * a system read-write ACL and runs the import command carrying the two duplicate-deletion flags.
 * The finally block releases the session, the manager and the repository in that order, skipping
 * whatever was never created.
 */
package com.meldavex.rx.importer;

import com.meldavex.rx.identifiable.definition.ColorSchemeEntry;
import com.meldavex.rx.identifiable.definition.FontCollectionEntry;
import com.meldavex.rx.identifiable.definition.KeyboardMapEntry;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ImportSettingsCommand;
import com.meldavex.rx.identifiable.xml.SettingsFileReader;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.command.Command;
import com.meldavex.rx.service.domain.RepositoryFactory;
import com.meldavex.rx.service.domain.RepositorySessionManager;
import com.meldavex.rx.service.domain.StandaloneRepositoryFactory;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.service.StaticReference;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Importer implements Command {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Database directory handed to the standalone repository factory; the repository is started
     * and shut down within each execute call.
     */
    private final File dbDir;
    private final String importFileOrURL;
    /**
     * When true, getSettingsFile strips entries whose element reports itself as built-in before
     * the import command sees them.
     */
    private final boolean skipBuiltInObjects;
    /**
     * Passed unchanged to ImportSettingsCommand together with delDupSessions; this class does not
     * interpret either flag.
     */
    private final boolean delDupClients;
    private final boolean delDupSessions;

    public Importer(File dbDir, String importFileOrURL, boolean skipBuiltInObjects) {
        // The three-argument form keeps both duplicate-deletion flags off.
        this(dbDir, importFileOrURL, skipBuiltInObjects, false, false);
    }

    public Importer(File dbDir, String importFileOrURL, boolean skipBuiltInObjects,
                    boolean delDupClients, boolean delDupSessions) {
        this.dbDir = dbDir;
        this.importFileOrURL = importFileOrURL;
        this.skipBuiltInObjects = skipBuiltInObjects;
        this.delDupClients = delDupClients;
        this.delDupSessions = delDupSessions;
    }

    @Override
    public int execute() {
        RepositoryFactory repositoryFactory =
                StandaloneRepositoryFactory.getInstance(dbDir, false);
        Repository repository = null;
        RepositorySessionManager manager = null;
        IRepositorySession repositorySession = null;
        try {
            // The import file is read and filtered first, so a read failure goes to the catch
            // block before the repository is started, and the finally block finds nothing to shut
            // down.
            SettingsFile settingsFile = getSettingsFile();
            XManagerStateSettings settings = XManagerStateSettings.create(
                    RxAclElement.createSystemWithRW());
            repository = repositoryFactory.start();
            manager = RepositorySessionManager.create(new StaticReference(repository));
            manager.start();
            // The session runs under a subject holding both the admin user and the admin group
            // principals.
            Subject subject = new Subject();
            subject.getPrincipals().add(RxUserPrincipal.ADMIN_USER_PRINCIPAL);
            subject.getPrincipals().add(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
            repositorySession = createRepositorySession(manager, subject);
            // Each command goes in its own execute call, so the settings object is added before
            // the import command is issued.
            repositorySession.execute(Collections.singletonList(
                    new AddObjectCommand(settings)));
            repositorySession.execute(Collections.singletonList(new ImportSettingsCommand(
                    settingsFile, delDupClients, delDupSessions)));
        } catch (RXException | InvocationException err) {
            System.out.println(err);
            return 0;
        } finally {
            InvocationCloser.release(repositorySession);
            if (manager != null) {
                manager.shutdown();
            }
            if (repository != null) {
                repositoryFactory.shutdown(repository);
            }
        }
        return 0;
    }

    private IRepositorySession createRepositorySession(RepositorySessionManager manager,
                                                       Subject subject) {
        try {
            // On NotRunningException the error is logged and printed, and this method returns null
            // instead of a session.
            return manager.create(subject, false, false, null);
        } catch (NotRunningException e) {
            logger.error(e.getMessage());
            System.out.println(e);
        }
        return null;
    }

    // read in the import file
    private SettingsFile getSettingsFile() throws RXException {
        SettingsFile settingsFile = new SettingsFileReader().readFromFileOrURL(importFileOrURL);

        // Each list is walked with an explicit Iterator so entries can be dropped with
        // Iterator.remove while iterating. Removing through the list inside a for-each loop would
        // typically throw ConcurrentModificationException. Example: color schemes [built-in A,
        // custom B] become [custom B], and the same filter applies to keyboard maps and font
        // collections.
        if (skipBuiltInObjects) {
            Iterator<ColorSchemeEntry> colorIterator = settingsFile.getColorSchemes().iterator();
            while (colorIterator.hasNext()) {
                ColorSchemeEntry colorEntry = colorIterator.next();
                if (colorEntry.getElement().isBuiltInObject()) {
                    colorIterator.remove();
                }
            }

            Iterator<KeyboardMapEntry> keyboardMapIterator =
                    settingsFile.getKeyboardMaps().iterator();
            while (keyboardMapIterator.hasNext()) {
                KeyboardMapEntry keyboardMapEntry = keyboardMapIterator.next();
                if (keyboardMapEntry.getElement().isBuiltInObject()) {
                    keyboardMapIterator.remove();
                }
            }

            Iterator<FontCollectionEntry> fontIterator =
                    settingsFile.getFontCollections().iterator();
            while (fontIterator.hasNext()) {
                FontCollectionEntry fontEntry = fontIterator.next();
                if (fontEntry.getElement().isBuiltInObject()) {
                    fontIterator.remove();
                }
            }
        }

        return settingsFile;
    }
}

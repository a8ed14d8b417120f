/*
 * Deletes named client and session settings from a standalone repository opened on the given
 * database directory. execute first logs the requested names and returns at once when both lists
 * are empty, so no repository is started for a no-op. Otherwise it starts the repository and a
 * session manager, opens a session as the admin user and group, adds a state-settings object with
 * a system read-write ACL, and runs a RemoveSettingsCommand with both lists. The finally block
 * releases the session, the manager and the repository in that order, skipping any that were never
 * created.
 */
package com.meldavex.rx.importer;

import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.RemoveSettingsCommand;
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
import java.util.List;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class Remover implements Command {
    private final File dbDir;
    private static final Logger logger = LogManager.getLogger();

    /**
     * Names of clients to remove. The list may be empty but not null, since logSettingsToDelete
     * calls size on it.
     */
    @NotNull
    private List<String> clientsToDelete;
    @NotNull
    private List<String> sessionsToDelete;

    public Remover(File dbDir, @NotNull List<String> clientsToDelete,
                   @NotNull List<String> sessionsToDelete) {
        this.dbDir = dbDir;
        this.clientsToDelete = clientsToDelete;
        this.sessionsToDelete = sessionsToDelete;
    }

    @Override
    public int execute() {
        RepositoryFactory repositoryFactory =
                StandaloneRepositoryFactory.getInstance(dbDir, false);
        Repository repository = null;
        RepositorySessionManager manager = null;
        IRepositorySession repositorySession = null;
        try {
            // This check runs before the repository factory is started, so an empty request leaves
            // the database untouched and the finally block has nothing to shut down.
            if (!logSettingsToDelete()) {
                return 0;
            }

            XManagerStateSettings settings = XManagerStateSettings.create(
                    RxAclElement.createSystemWithRW());
            repository = repositoryFactory.start();
            manager = RepositorySessionManager.create(new StaticReference(repository));
            manager.start();
            Subject subject = new Subject();
            subject.getPrincipals().add(RxUserPrincipal.ADMIN_USER_PRINCIPAL);
            subject.getPrincipals().add(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
            repositorySession = createRepositorySession(manager, subject);
            // The settings object is added in its own call, so it exists before the remove command
            // runs in the second call.
            repositorySession.execute(Collections.singletonList(
                    new AddObjectCommand(settings)));
            repositorySession.execute(Collections.singletonList(new RemoveSettingsCommand(
                    clientsToDelete, sessionsToDelete)));
        } catch (RXException | InvocationException err) {
            // Errors are both logged and printed; cleanup in the finally block still runs before
            // returning.
            logger.error(err.getMessage());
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

    /**
     * Returns false only when both lists are empty. Otherwise it traces every client and session
     * name, one line each, and returns true. Example: clients [a] and sessions [] give one "remove
     * client: a" line and true.
     */
    private boolean logSettingsToDelete() {
        if (clientsToDelete.size() == 0 && sessionsToDelete.size() == 0) {
            logger.trace("No setting is specified to delete.");
            return false;
        } else {
            logger.trace("Start to remove settings.");
            if (clientsToDelete.size() > 0) {
                for (String clientName : clientsToDelete) {
                    logger.trace("   remove client: " + clientName);
                }
            }

            if (sessionsToDelete.size() > 0) {
                for (String sessionName : sessionsToDelete) {
                    logger.trace("   remove session: " + sessionName);
                }
            }
        }
        return true;
    }

    private IRepositorySession createRepositorySession(RepositorySessionManager manager,
                                                       Subject subject) {
        try {
            // On NotRunningException the error is logged and printed, and null is returned in
            // place of a session.
            return manager.create(subject, false, false, null);
        } catch (NotRunningException e) {
            logger.error(e.getMessage());
            System.out.println(e);
        }
        return null;
    }
}

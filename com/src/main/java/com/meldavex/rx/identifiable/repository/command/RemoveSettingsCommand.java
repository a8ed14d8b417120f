/*
 * Deletes session and client settings by name, together with every reference to their ids held in
 * the manager state settings. The execute method runs two parallel pipelines, sessions first and
 * then clients. Each pipeline first collects all stored settings of its type, visited with a
 * system subject. It then matches them by name to pick the ids to drop, removes each id from its
 * collection, and strips the id from every manager state settings entry through the same
 * transaction. Collection failures are logged and not rethrown, so a partial pass ends quietly.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.IdentifiableCollection;
import com.meldavex.rx.identifiable.collection.IdentifiableVisitor;
import com.meldavex.rx.identifiable.definition.XClientSettings;
import com.meldavex.rx.identifiable.definition.XManagerStateSettings;
import com.meldavex.rx.identifiable.definition.XSessionSettings;
import com.meldavex.rx.identifiable.repository.Repository;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Removes XSessionSettings and XClientSettings definitions by name from the repository. Removes all corresponding
 * references in the XManagerStateSettings.
 */
public class RemoveSettingsCommand extends RepositoryCommand {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Client settings names to delete; null entries are skipped when matching, and an empty list
     * skips client removal entirely.
     */
    @NotNull
    private List<String> clientsToDelete;

    /**
     * Session settings names to delete; the same rules apply as for the client names.
     */
    @NotNull
    private List<String> sessionsToDelete;

    /**
     * When true, every setting sharing a requested name is removed; when false, a name that
     * matches more than one setting removes none of them.
     */
    private final boolean removeDuplicates;

    /**
     * Keeps the given list references as they are and fixes removeDuplicates to true, so every
     * matching id is scheduled for removal.
     */
    public RemoveSettingsCommand(@NotNull List<String> clientsToDelete, @NotNull List<String> sessionsToDelete) {
        super();
        this.clientsToDelete = clientsToDelete;
        this.sessionsToDelete = sessionsToDelete;
        this.removeDuplicates = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoveSettingsCommand that = (RemoveSettingsCommand) o;

        // Compares the two name lists by reference, not by content.
        return  that.removeDuplicates == removeDuplicates &&
                that.clientsToDelete == clientsToDelete &&
                that.sessionsToDelete == sessionsToDelete;

    }

    /**
     * Adds 1 when removeDuplicates is set, plus the content hash codes of both lists; for example,
     * with two empty lists the result is 1 + 1 + 1 = 3.
     */
    @Override
    public int hashCode() {
        int code = 0;
        if (removeDuplicates) {
            code = 1;
        }
        code += this.clientsToDelete.hashCode();
        code += this.sessionsToDelete.hashCode();
        return code;
    }

    @Override public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public void execute(RepositoryTransaction transaction) throws RXException {
        Repository repository = transaction.getSession().getRepository();
        // Listing the settings uses this system subject, while the later manager state pass uses
        // the transaction session's own subject.
        Subject subject = RepositorySessionFactoryForSystem.createSystemSubject();

        // Remove from global settings
        if (this.sessionsToDelete.size() > 0) {
            removeXSessionSettings(transaction, repository, subject);
        }
        // Sessions are handled before clients, and each manager state pass tries the client id
        // list before the session id list.
        if (this.clientsToDelete.size() > 0) {
            removeXClientSettings(transaction, repository, subject);
        }
    }

    private void removeXSessionSettings(RepositoryTransaction transaction, Repository repository, Subject subject) {
        IdentifiableCollection<XSessionSettings> sessionSettings = repository.getCollection(XSessionSettings.class);

        List<UUID> uuidList = getSessionUUIDsToRemove(repository, subject);
        for (UUID uuid : uuidList) {
            removeFromSettings(repository, transaction, sessionSettings, uuid);
        }
    }

    private void removeXClientSettings(RepositoryTransaction transaction, Repository repository, Subject subject) {
        IdentifiableCollection<XClientSettings> clientSettings = repository.getCollection(XClientSettings.class);

        List<UUID> uuidList = getClientUUIDsToRemove(repository, subject);
        for (UUID uuid : uuidList) {
            removeFromSettings(repository, transaction, clientSettings, uuid);
        }
    }

    /**
     * For each non-null name, collects the ids of all session settings whose element name is
     * exactly equal (case-sensitive); duplicate handling then decides which of those ids reach the
     * result.
     */
    private List<UUID> getSessionUUIDsToRemove(Repository repository, Subject subject) {
        List<UUID> ret = new ArrayList<>();
        List xSessionSettings = extractSettings(XSessionSettings.class, repository, subject);

        for (String name : this.sessionsToDelete) {
            if (name == null) {
                continue;
            }

            List<UUID> uuidsForSameName = new ArrayList<>();
            for (Object obj : xSessionSettings) {
                if (obj instanceof XSessionSettings) {
                    XSessionSettings sessionSettings = (XSessionSettings) obj;
                    if (name.equals(sessionSettings.getElement().getName())) {
                        uuidsForSameName.add(sessionSettings.getId());
                    }
                }
            }
            // A name with no match adds nothing; a name matching two settings adds both ids,
            // because removeDuplicates is true.
            processDuplicates(uuidsForSameName, ret, name, "session");
        }

        return ret;
    }

    private List<UUID> getClientUUIDsToRemove(Repository repository, Subject subject) {
        List<UUID> ret = new ArrayList<>();
        // Mirrors getSessionUUIDsToRemove for client settings, reading the client names instead.
        List xClientSettings = extractSettings(XClientSettings.class, repository, subject);

        for (String name : this.clientsToDelete) {
            if (name == null) {
                continue;
            }

            List<UUID> uuidsForSameName = new ArrayList<>();
            for (Object obj : xClientSettings) {
                if (obj instanceof XClientSettings) {
                    XClientSettings clientSettings = (XClientSettings) obj;
                    if (name.equals(clientSettings.getElement().getName())) {
                        uuidsForSameName.add(clientSettings.getId());
                    }
                }
            }
            processDuplicates(uuidsForSameName, ret, name, "client");
        }

        return ret;
    }

    /**
     * Copies every object the subject can visit into a list; if visiting throws, the error is
     * logged and whatever was gathered so far (possibly nothing) is returned.
     */
    private List extractSettings(Class theClass, Repository repository, Subject subject) {
        IdentifiableCollection collection = repository.getCollection(theClass);
        final List listOfSettings = new ArrayList();
        IdentifiableVisitor visitor = new IdentifiableVisitor() {
            public void visit(Identifiable object) {
                listOfSettings.add(object);
            }
        };
        try {
            collection.visitBySubject(subject, visitor);
        } catch (CollectionException e) {
            logger.error(e.getMessage());
        }
        return listOfSettings;
    }

    /**
     * Adds the ids found for one name to the removal list, unless several were found and duplicates are kept.
     */
    private void processDuplicates(List<UUID> uuidsForSameName, List<UUID> ret, String name, String settingName) {
        // Only a count above one counts as a duplicate, so a single match is always added whatever
        // the flag says.
        boolean duplicates = uuidsForSameName.size() > 1;

        if (!this.removeDuplicates && duplicates) {
            logger.trace("Multiple " + settingName + " settings with the same name '" + name + "' were found and all " +
                                 "of them were not removed.");
        } else {
            for (UUID id : uuidsForSameName) {
                ret.add(id);
            }
            if (duplicates) {
                logger.trace("Multiple " + settingName + " settings with the same name '" + name + "' were found and " +
                                     "all were removed.");
            }
        }
    }

    /**
     * Removes the setting with the given id and drops its references from every XManagerStateSettings.
     */
    private void removeFromSettings(Repository repository, final RepositoryTransaction transaction,
                                  IdentifiableCollection sessionSettings, final UUID uuid) {
        try {
            // An id that is no longer present is skipped, so the manager state settings are
            // neither visited nor updated for it.
            if (sessionSettings.contains(uuid)) {
                sessionSettings.remove(uuid);
                IdentifiableCollection<XManagerStateSettings> collection =
                        repository.getCollection(XManagerStateSettings.class);
                // Every manager state settings entry the session subject can see is visited and
                // updated, even one that held no reference to the id.
                collection.visitBySubject(transaction.getSession().getSubject(), new IdentifiableVisitor<XManagerStateSettings>() {
                    public void visit(XManagerStateSettings object) {
                        // Deletes the id from the clients list and, only if it was not there, from
                        // the sessions list, so at most one list changes per entry.
                        if (!deleteIfPresent(object.getElement().getXClients(), uuid)) {
                            deleteIfPresent(object.getElement().getSessions(), uuid);
                        }
                        try {
                            transaction.update(object, false);
                        } catch (RXException e) {
                            // The visitor cannot throw a checked exception, so the RXException is
                            // wrapped and propagates out of execute unchecked rather than being
                            // logged.
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        } catch (CollectionException ce) {
            logger.error(ce.getMessage());
        }
    }

    /**
     * List.remove(Object) drops only the first matching id and returns whether one was found.
     */
    private boolean deleteIfPresent(List<UUID> list, UUID id) {
        if (list.contains(id)) {
            list.remove(id);
            return true;
        }
        return false;
    }
}

/*
 * Takes the add, change and remove callbacks that BeanSubscriber delivers for UserSettings and
 * applies each one to a UserManager. Adds register the settings' element as a new user, changes
 * reconfigure the user found by the settings' id, and removals drop that id. Failures are logged
 * and swallowed, so one bad event does not stop later ones.
 */
package com.meldavex.rx.service.domain.user;

import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.repository.clients.BeanSubscriber;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Mirrors repository UserSettings into the UserManager.
 */
public class UserSettingsSubscriber extends BeanSubscriber<UserSettings> {

    private static final Logger logger = LogManager.getLogger();

    private final UserManager manager;

    public UserSettingsSubscriber(RepositoryClient repository, UserManager manager) {
        super(repository, UserSettings.class);
        this.manager = manager;
    }

    @Override
    protected void objectAdded(@NotNull UserSettings object) {
        // A duplicate add is logged and skipped so the subscriber keeps handling later events.
        try {
            manager.addUser(object.getElement());
        } catch (IllegalArgumentException e) {
            logger.warn("Error adding user: " + object.getId(), e);
        }
    }

    @Override
    protected void objectChanged(UserSettings object) {
        User user = manager.getUser(object.getId());
        // A change for an id the manager does not hold is logged and dropped; only objectAdded
        // ever creates users.
        if (user == null) {
            logger.warn("Error changing user: " + object.getId());
            return;
        }
        // The existing User is reconfigured rather than replaced, so the manager keeps the same
        // instance.
        user.configure(object.getElement());
    }

    @Override
    protected void objectRemoved(UserSettings object) {
        // Removing an unknown user is logged and skipped in the same way.
        try {
            manager.removeUser(object.getId());
        } catch (IllegalArgumentException e) {
            logger.warn("Error removing user: " + object.getId(), e);
        }
    }

}

/*
 * Acts as the registry of users keyed by UUID, with every method locked on the instance. addUser
 * builds and stores a User from an element and rejects a duplicate id. removeUser throws for an
 * unknown id, while getUser returns null for one.
 */
package com.meldavex.rx.service.domain.user;

import com.meldavex.rx.identifiable.definition.UserElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UserManager implements Users {

    private static final Logger logger = LogManager.getLogger();

    @NotNull
    private final Map<UUID, User> users;

    public UserManager() {
        users = new HashMap<>();
    }

    public synchronized User addUser(UserElement settings) throws IllegalArgumentException {
        User user = users.get(settings.getId());
        if ( user != null ) {
            throw new IllegalArgumentException("User already exists: " + settings.getId());
        }

        user = new User(settings);
        // Configure runs with the same element used to build the user, so its id check always
        // passes.
        user.configure(settings);
        users.put(settings.getId(), user);
        logger.debug("Added {}", user);
        
        return user;
    }

    @Override
    public synchronized User getUser(UUID id) {
        return users.get(id);
    }

    /**
     * The iterator walks the map's live values, and the lock is held only while it is created, not
     * while iterating.
     */
    public synchronized Iterator<User> getUserIterator() {
        return users.values().iterator();
    }

    public synchronized int getUserCount() {
        return users.size();
    }

    public synchronized User removeUser(UUID id) throws IllegalArgumentException {
        User user = users.remove(id);
        if ( user == null ) {
            throw new IllegalArgumentException("User doesn't exist: " + id);
        }

        logger.debug("Removed {}", user);

        return user;
    }

}

/*
 * Holds a user's principal, fixed at construction from the element's id, and a name that configure
 * can later refresh under the object's lock.
 */
package com.meldavex.rx.service.domain.user;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.UserElement;

import org.jetbrains.annotations.NotNull;

public class User {

    @NotNull
    private final RxUserPrincipal user;

    private String name;

    User(UserElement element) {
        this.user = new RxUserPrincipal(element.getId());
        this.name = element.getName();
    }

    public synchronized void configure(UserElement element) {
        // Only an element with this user's own id is accepted, so a mismatched element throws and
        // leaves the name unchanged.
        if ( ! user.getId().equals(element.getId()) ) {
            throw new IllegalArgumentException("Wrong user id");
        }
        this.name = element.getName();
    }   

    public RxUserPrincipal getPrincipal() {
        return this.user;
    }

    public synchronized String getName() {
        return this.name;
    }
    
    @Override
    public String toString() {
        return "User[name='" + getName() + "'; id=" + user.getId() + "]";
    }

}

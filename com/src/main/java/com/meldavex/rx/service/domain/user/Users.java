/*
 * Looks up a User by its UUID.
 */
package com.meldavex.rx.service.domain.user;

import java.util.UUID;

public interface Users {

    User getUser(UUID id);

}

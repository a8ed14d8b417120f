/*
 * Exposes a domain's repository session factory together with its Users and Groups, and makes the
 * domain's state observable through ObservableStateful.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.state.ObservableStateful;

public interface Domain extends ObservableStateful {
    RepositorySessionFactory getRepositorySessionFactory();
    Users getUsers();
    Groups getGroups();
}

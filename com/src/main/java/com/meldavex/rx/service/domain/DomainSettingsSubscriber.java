/*
 * Follows DomainSettings objects in the repository and applies each added or changed one to a
 * domain controller by passing its element to configure.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.repository.clients.BeanSubscriber;
import com.meldavex.rx.identifiable.repository.clients.RepositoryClient;

import org.jetbrains.annotations.NotNull;

class DomainSettingsSubscriber extends BeanSubscriber<DomainSettings> {

    private final DomainController domain;

    DomainSettingsSubscriber(RepositoryClient repositoryClient, DomainController domain) {
        super(repositoryClient, DomainSettings.class);
        this.domain = domain;
    }

    @Override
    protected void objectAdded(@NotNull DomainSettings object) {
        // Additions and changes share the same path, so the first settings seen and every later
        // update are applied in the same way.
        domain.configure(object.getElement());
    }

    @Override
    protected void objectChanged(DomainSettings object) {
        domain.configure(object.getElement());
    }
}

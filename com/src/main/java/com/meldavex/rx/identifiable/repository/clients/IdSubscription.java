/*
 * Records the category and object id of a single-object subscription. SubscriptionImpl queues and
 * delivers its events, and close passes this same instance to the repository client's unsubscribe.
 */
package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;

import java.util.UUID;

class IdSubscription<Type extends Identifiable> extends SubscriptionImpl<Type> {
    private Class<Type> category;
    private UUID id;

    IdSubscription(RemoteRepositoryClient repository, BeanSink<Type> sink, Class<Type> category, UUID id) {
        super(repository, sink);

        this.category = category;
        this.id = id;
    }

    public Class<Type> getCategory() {
        return category;
    }

    public UUID getId() {
        return id;
    }

    @Override
    public void close() {
        repository.unsubscribe(this);
    }
}

/*
 * Records the category watched by a category-wide subscription; SubscriptionImpl queues and
 * delivers its events, and close hands this instance back to the repository client's unsubscribe.
 */
package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;

class CategorySubscription<Type extends Identifiable> extends SubscriptionImpl<Type> {
    private Class<Type> category;

    CategorySubscription(RemoteRepositoryClient repository, BeanSink<Type> sink, Class<Type> category) {
        super(repository, sink);

        this.category = category;
    }

    public Class<Type> getCategory() {
        return category;
    }

    @Override
    public void close() {
        repository.unsubscribe(this);
    }
}

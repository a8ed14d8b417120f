package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * Provides a specialized bean publisher that republishes its bean on a fixed period, by passing the
 * period and time unit to {@link RepositoryClient#publish(UUID, BeanSource, long, TimeUnit)}.
 *
 * @param <Type> the object type being published
 */
public abstract class PeriodicBeanPublisher<Type extends Identifiable> extends BeanPublisher<Type> {

    private final long period;

    private final TimeUnit periodTimeUnit;

    /**
     * Constructor plus period.
     *
     * @param id the object id
     * @param sharedLock the lock passed to the base publisher
     * @param repository the repository to be published to
     * @param period the period of time between republications
     * @param periodTimeUnit the time unit for the period (e.g. {@code TimeUnit.SECONDS})
     */
    public PeriodicBeanPublisher(RepositoryClient repository, UUID id, Lock sharedLock, long period, TimeUnit periodTimeUnit) {
        super(repository, id, sharedLock);

        // Period and unit are not validated here. The repository client decides what zero or
        // negative periods mean.
        this.period = period;
        this.periodTimeUnit = periodTimeUnit;
    }

    /**
     * Creates a periodic publication for the bean.
     *
     * @return the publication
     */
    @Override
    protected Publication publish() {
        // Each call creates a new publication with the same fixed period and unit. Any earlier
        // publication is not closed here.
        return repository.publish(id, source, period, periodTimeUnit);
    }

}

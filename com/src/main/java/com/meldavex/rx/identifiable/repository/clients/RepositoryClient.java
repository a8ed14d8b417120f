package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * Entry point for connecting sinks and sources to the repository. Subscriptions deliver added,
 * updated and removed events to a BeanSink until closed. A Publication keeps a BeanSource's bean
 * in the repository, and closing it removes the bean. The periodic publish overload republishes at
 * a fixed rate.
 */
public interface RepositoryClient {
    /**
     * Subscribes a {@link BeanSink} to a specific object within a category.
     *
     * @param category the object category
     * @param id the object id
     * @param sink the sink to connect
     * @return an object that can be used to unsubscribe from or synchronize with the repository
     * @param <Type> the Java class that implements the object type
     */
    <Type extends Identifiable> Subscription subscribe(Class<Type> category, UUID id, BeanSink<Type> sink);

    /**
     * Subscribes a {@link BeanSink} so that each object whose class is in the category is synchronized with the
     * sink.
     *
     * @param category the object category
     * @param sink the sink to connect
     * @return an object that can be used to unsubscribe from or synchronize with the repository
     * @param <Type> the Java class that implements the object type
     *
     */
    <Type extends Identifiable> Subscription subscribe(Class<Type> category, BeanSink<Type> sink);

    /**
     * Publishes a {@link BeanSource} so that its uniquely tagged object is exposed in the repository.
     *
     * @param id the unique object id
     * @param source the bean source providing the object to the repository
     *
     * @return the object publication to assist the publisher in publishing updates to the bean source
     */
    @NotNull
    Publication publish(UUID id, BeanSource source);

    /**
     * Publishes a {@link BeanSource} so that its uniquely tagged object is exposed in the repository and
     * republished on a fixed period.
     *
     * @param id the unique object id
     * @param source the bean source providing the object to the repository
     * @param period the time between publications
     * @param periodTimeUnit the unit of time for {@code period}, e.g. {@link TimeUnit#SECONDS}
     *
     * @return the object publication to assist the publisher in publishing updates to the bean source
     */
    Publication publish(UUID id, BeanSource source, long period, TimeUnit periodTimeUnit);


}

package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;

/**
 * Provides a mechanism to supply an object for a repository.  This interface is primarily
 * used in conjunction with {@link RepositoryClient#publish(java.util.UUID,BeanSource)}.
 * 
 * @see RepositoryClient
 */
public interface BeanSource<Type extends Identifiable> {

	/**
	 * Called when the bean is about to be sent to the server.  It's the responsibility of the
	 * bean source to update the version and the publication time of the bean then.
	 */
	Type getBean(int version, RepositoryTime publicationTime);
}

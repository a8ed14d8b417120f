package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;

/**
 * Facilitates monitoring an object in a repository
 */
public interface BeanSink<Type extends Identifiable> {

	/**
	 * Informs the client that the object has been added to the repository.
	 */
	void added(final Type bean);

	/**
	 * Informs the client that the object has been updated in the repository.
	 */
	void updated(final Type bean);

	/**
	 * Informs the client that the object has been removed from the repository.
	 */
	void removed(final Type bean);
}

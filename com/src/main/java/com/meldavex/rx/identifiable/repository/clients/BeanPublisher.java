package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.util.CompletedFuture;

import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;

import org.jetbrains.annotations.Nullable;

/**
 * Provides an interface to manage a simple bean in a repository
 */
public abstract class BeanPublisher<Type extends Identifiable> {

	protected final RepositoryClient repository;
	protected final UUID id;
	/**
	 * This lock is supplied by the caller and may be shared. MyBeanSource also takes it, so
	 * getBean always runs under it.
	 */
	protected final Lock lock;
	protected final BeanSource<Type> source = new MyBeanSource();
	@Nullable
	private Publication publication;

	protected BeanPublisher(RepositoryClient repository, UUID id, Lock lock) {
		this.repository = repository;
		this.id = id;
		this.lock = lock;
	}

	public UUID getId() {
		return id;
	}

	/**
	 * Indicates whether the bean is currently published to the repository.
	 */
	public boolean isPublished() {
		lock.lock();
		try {
			return publication != null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Adds the bean to the repository.
	 *
	 * @throws IllegalStateException if the bean is already in the repository
	 */
	public Future<Void> add() throws IllegalStateException {
		lock.lock();
		try {
			if (publication != null) {
				throw new IllegalStateException("Bean already in repository");
			}
			publication = publish();
			return publication.add();
		} finally {
			lock.unlock();
		}
	}

	protected Publication publish() {
		return repository.publish(id, source);
	}

	/**
	 * Updates the existing bean in the repository.
	 * 
	 * @throws IllegalStateException if the bean is not in the repository
	 */
	public Future<Void> update() throws IllegalStateException {
		lock.lock();
		try {
			if (publication == null) {
				throw new IllegalStateException("Bean not in repository");
			}
			return publication.update();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removes the existing bean from the repository.
	 * 
	 * @throws IllegalStateException if the bean is not in the repository
	 */
	public Future<Void> remove() throws IllegalStateException {
		lock.lock();
		try {
			if (publication == null) {
				throw new IllegalStateException("Bean not in repository");
			}
			Future<Void> future = publication.remove();
			// The publication is closed as soon as removal is requested, not when the future
			// completes, so add may be called again immediately.
			publication.close();
			publication = null;
			return future;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns a newly allocated Bean; called only while holding the bean publisher's lock.
	 */
	protected abstract Type getBean(int version, RepositoryTime time);

	/**
	 * The repository may ask for the bean from its own thread, so the lock is taken here to keep
	 * the getBean contract.
	 */
	private class MyBeanSource implements BeanSource<Type> {
		public Type getBean(int version, RepositoryTime time) {
			lock.lock();
			try {
				return BeanPublisher.this.getBean(version, time);
			} finally {
				lock.unlock();
			}
		}
	}

	protected interface IBeanValueUpdater {
		boolean isNewValue();
		void setNewValue();
	}

	/**
	 * The repository is updated only when the value actually changed and the bean is published.
	 * Otherwise an already completed future is returned, and an unpublished value is only stored
	 * locally.
	 */
	protected Future<Void> setBeanValue(IBeanValueUpdater functor) {
		lock.lock();
		try {
			Future<Void> future = null;
			if (functor.isNewValue()) {
				functor.setNewValue();

				if (publication != null) {
					future = publication.update();
				}
			}
			return future != null ? future : new CompletedFuture<>(null);
		} finally {
			lock.unlock();
		}
	}
}

package com.meldavex.rx.xmanager.present.session;

import com.meldavex.rx.bind.model.list.AbstractObservableArrayList;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.domain.PeerDomainModel;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

import java.util.List;

/**
 * An ObservableList of all shared sessions from the defined peer domains.
 */
class PeerSharedSessionList
		extends AbstractObservableArrayList<XSessionInstance> {
	/**
	 * Create a new instance.
	 *
	 * @param domainList the list of peer domains from which to list the sessions.
	 * @return the list of all sessions from all the defined peer domains.
	 */
	public static PeerSharedSessionList create(final Value<ObservableList<PeerDomainModel>> domainList) {
		// The value is wrapped so that the domain list listened to is whatever list the value
		// currently holds.
		return new PeerSharedSessionList(IndirectObservableList.create(domainList));
	}

	/**
	 * Create a new instance.
	 *
	 * @param domainList the list of peer domains from which to list the sessions.
	 */
	private PeerSharedSessionList(final ObservableList<PeerDomainModel> domainList) {
		this.domainList = domainList;
		// The listener is registered weakly, so the domainListListener field keeps it alive for as
		// long as this list is alive. The domains already in the list are copied here; later
		// added events fill this list.
		int index = 0;
		for(final PeerDomainModel domain : domainList) {
			domainListListener.added(index++, domain);
		}
		WeakListListener.add(domainList, domainListListener);
	}

	/**
	 * Listens to changes to the domain list, so the contents of the list can be appropriately changed.
	 */
	private class DomainListListener implements ListListener<PeerDomainModel> {
		/**
		 * {@inheritDoc}
		 */
		@Override public void added(final int index, final PeerDomainModel elementAdded) {
			// This copies the sessions the domain already has. After that, its list is only
			// watched for removals.
			final ObservableList<XSessionInstance> sharedSessionList = elementAdded.getSharedSessionsModel().getSharedSessionList();
			for(final XSessionInstance sharedSession : sharedSessionList) {
				add(sharedSession);
			}
			final SharedSessionListListener strong = new SharedSessionListListener();
			final WeakListListener<XSessionInstance> weak = WeakListListener.add(sharedSessionList, strong);

			// Stored at the same index as the domain, so sessionListListeners stays parallel to
			// the domain list and removed(index) releases the matching listener.
			sessionListListeners.add(index, new SessionListListener(strong, weak));
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public void replaced(final List<PeerDomainModel> elementsAdded, final List<PeerDomainModel> elementsRemoved) {
			// Replacing or moving domains would break the index pairing with sessionListListeners,
			// so these events are rejected outright.
			throw new IllegalStateException("peer shared sessions are never replaced");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public void replaced(final int index, final PeerDomainModel elementAdded, final PeerDomainModel elementRemoved) {
			throw new IllegalStateException("peer shared sessions are never replaced");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public void moved(final int oldIndex, final int newIndex) {
			throw new IllegalStateException("peer shared sessions are never moved");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public void removed(final int index, final PeerDomainModel elementRemoved) {
			// Only the sessions still in the domain's list are removed here; earlier removals were
			// already handled by SharedSessionListListener.
			final ObservableList<XSessionInstance> sharedSessionList = elementRemoved.getSharedSessionsModel().getSharedSessionList();
			for(final XSessionInstance sharedSession : sharedSessionList) {
				remove(sharedSession);
			}
			final SessionListListener listeners = sessionListListeners.remove(index);
			listeners.release();
		}

	}

	/**
	 * Listens to changes to the shared session list, so the list can be updated.
	 */
	private class SharedSessionListListener implements ListListener<XSessionInstance> {
		/**
		 * {@inheritDoc}
		 */
		@Override public void added(final int index, final XSessionInstance elementAdded) {
			// Once a domain is being tracked, its session list may only shrink; any addition
			// throws.
			throw new IllegalStateException("peer shared sessions are never added here");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public void replaced(final List<XSessionInstance> elementsAdded, final List<XSessionInstance> elementsRemoved) {
			throw new IllegalStateException("peer shared sessions are never replaced");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public void replaced(final int index, final XSessionInstance elementAdded, final XSessionInstance elementRemoved) {
			throw new IllegalStateException("peer shared sessions are never replaced");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public void moved(final int oldIndex, final int newIndex) {
			throw new IllegalStateException("peer shared sessions are never moved");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override public void removed(final int index, final XSessionInstance elementRemoved) {
			// Removal is by element rather than index, because an index within one domain's list
			// does not match a position in this merged list.
			remove(elementRemoved);
		}
	}

	/**
	 * Holder for the shared session listener and the weak reference to it.
	 */
	private static class SessionListListener {
		// Keeps the listener reachable while only the weak listener is registered.
		private final ListListener<XSessionInstance> strong;
		private final WeakListListener<XSessionInstance> weak;

		/**
		 * Create a new instance.
		 *
		 * @param strong the listener.
		 * @param weak the weak reference to the listener.
		 */
		private SessionListListener(final ListListener<XSessionInstance> strong, final WeakListListener<XSessionInstance> weak) {
			this.strong = strong;
			this.weak = weak;
		}

		/**
		 * Release the weak listener.
		 */
		private void release() {
			weak.unregister();
		}

	}
	/**
	 * Kept in the same order as domainList; see DomainListListener.added and removed.
	 */
	private final MutableList<SessionListListener> sessionListListeners = new MutableIdentityArrayList<>("PeerSharedSessionList.sessionListListeners");
	private final DomainListListener domainListListener = new DomainListListener();
	private final ObservableList<PeerDomainModel> domainList;
}

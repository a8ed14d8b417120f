package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.map.AbstractObservableMap;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.MutableHashMap;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.reference.NamedReference;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Map of observable {@link NamedReference} instances, each of which may be configured
 * with an instance of {@link AbstractIdentifiableModel} or one of its subtypes.
 * <p>
 * This map can <em>optionally</em> be configured with a referent map to monitor.  As
 * referents are added, removed, and replaced in the referent map, corresponding
 * references in this map will have their referent set accordingly.
 * <p>
 * Additionally, the {@link #createReference(UUID, String)} method can be used to
 * create ad-hoc references to definitions.  References created in this manner
 * will be attached to the referent if/when it subsequently is added to the
 * identifiable map.
 * <p>
 * When the referent map is replaced, referents are removed from all references
 * currently in this map.  Then all referents in the new map are added.  References
 * corresponding to ad-hoc references will be automatically attached to the new
 * identifiables if they match based on id.
 */
public class ReferenceHashMap extends AbstractObservableMap<UUID,NamedReference> implements ReferenceMap {

	/**
	 * Receives each WeakNamedReference whose NamedReference has been collected. It is drained by
	 * removeDefunctWeakReferences.
	 */
	private final ReferenceQueue<NamedReference> referenceQueue;
	/**
	 * Every reference ever handed out, indexed by id and held weakly. This lets createReference
	 * and addReferent return the same object for an id, and lets ad-hoc references vanish once
	 * nobody holds them.
	 */
	private final Map<UUID, WeakNamedReference> weakReferences;
	/**
	 * The visible map content: only references whose referent is in the referent map. These are
	 * held strongly, so their weak entries stay live.
	 */
	private final MutableMap<UUID, NamedReference> references;

	private final MapListener<UUID,AbstractIdentifiableModel> referentsListener = new ReferentMapListener();
	private ObservableMap<UUID, ? extends AbstractIdentifiableModel> referents;

	public ReferenceHashMap(ObservableMap<UUID, ? extends AbstractIdentifiableModel> referents) {
		this();
		setReferentMap(referents);
	}

	public ReferenceHashMap() {
		referenceQueue = new ReferenceQueue<>();
		weakReferences = new HashMap<>();
		references = new MutableHashMap<>();
	}

	/**
	 * The order matters. The listener is detached before the old referents are cleared, and it is
	 * attached only after the new ones are added, so it never sees those bulk changes. Passing
	 * null only detaches.
	 */
	public void setReferentMap(ObservableMap<UUID, ? extends AbstractIdentifiableModel> referents) {
		if (this.referents != null) {
			this.referents.removeMapListener(referentsListener);
			for (Map.Entry<UUID, ?> entry : this.referents.entrySet()) {
				removeReferent(entry.getKey());
			}
		}

		this.referents = referents;
		if (this.referents != null) {
			for (Map.Entry<UUID, ? extends AbstractIdentifiableModel> entry : this.referents.entrySet()) {
				addReferent(entry.getKey(), entry.getValue());
			}
			this.referents.addMapListener(referentsListener);
		}
	}

	@Override
	public NamedReference createReference(final DefinitionRefElement element) {
		return createReference(element.getId(), element.getName());
	}

	/**
	 * Returns the live reference for the id if there is one, otherwise a new unattached one. The
	 * name is used only when a new reference is created. The reference is not added to the visible
	 * map.
	 */
	@Override
	public NamedReference createReference(final UUID id, final String name) {
		WeakNamedReference weakReference = weakReferences.get(id);
		NamedReference reference = null;
		if (weakReference != null) {
			reference = weakReference.get();
		}
		if (reference == null) {
			reference = new NamedReference(id, name);
			weakReference = new WeakNamedReference(reference, referenceQueue);
			weakReferences.put(id, weakReference);
		}
		// Stale weak entries are purged only during calls like this one; there is no background
		// cleanup.
		removeDefunctWeakReferences();
		return reference;
	}

	@Override
	public int size() {
		return references.size();
	}

	@Override
	public NamedReference get(Object key) {
		return references.get(key);
	}

	@Override
	public Set<UUID> keySet() {
		return references.keySet();
	}

	@Override
	public Collection<NamedReference> values() {
		return references.values();
	}

	@Override
	public Set<Map.Entry<UUID, NamedReference>> entrySet() {
		return references.entrySet();
	}

	/**
	 * Reuses a live ad-hoc reference so its holders see it attached; otherwise a new reference is
	 * built from the referent. Either way it is put in the visible map and added is fired.
	 */
	private void addReferent(UUID id, AbstractIdentifiableModel referent) {
		WeakNamedReference weakReference = weakReferences.get(id);
		NamedReference reference = null;
		if (weakReference != null) {
			reference = weakReference.get();
		}

		if (reference != null) {
			reference.setReferent(referent);
		} else {
			reference = new NamedReference(referent);
			weakReference = new WeakNamedReference(reference, referenceQueue);
			weakReferences.put(id, weakReference);
		}
		addValidReference(id, reference);
		removeDefunctWeakReferences();
	}

	/**
	 * A replace reaches listeners as removed followed by added, never as a single replace event.
	 */
	private void replaceReferent(UUID id, AbstractIdentifiableModel referent) {
		removeReferent(id);
		addReferent(id, referent);
	}

	/**
	 * The reference is detached but kept in weakReferences, so a later add with the same id can
	 * reattach the same object.
	 */
	private void removeReferent(UUID id) {
		NamedReference reference = removeValidReference(id);
		reference.setReferent(null);
		removeDefunctWeakReferences();
	}

	/**
	 * Ids come from the stored UUID, because get() already returns null once an entry is queued.
	 */
	private void removeDefunctWeakReferences() {
		WeakNamedReference weakReference = (WeakNamedReference)referenceQueue.poll();
		while (weakReference != null) {
			UUID id = weakReference.getId();
			weakReferences.remove(id, weakReference);
			weakReference = (WeakNamedReference)referenceQueue.poll();
		}
	}

	private void addValidReference(UUID id, NamedReference reference) {
		references.put(id, reference);
		fireAdded(id, reference);
	}

	private NamedReference removeValidReference(UUID id) {
		NamedReference reference = references.remove(id);
		if (reference != null) {
			fireRemoved(id, reference);
		}

		return reference;
	}

	/**
	 * Copies the id at construction, because the NamedReference is gone by the time this entry is
	 * dequeued.
	 */
	private static class WeakNamedReference extends WeakReference<NamedReference> {

		private final UUID id;

		private WeakNamedReference(NamedReference reference, ReferenceQueue<NamedReference> referenceQueue) {
			super(reference, referenceQueue);
			this.id = reference.getId();
		}

		public UUID getId() {
			return id;
		}
	}

	/**
	 * Mirrors every change in the referent map into the visible reference map.
	 */
	private class ReferentMapListener implements MapListener<UUID,AbstractIdentifiableModel> {
		@Override
		public void added(UUID key, AbstractIdentifiableModel value) {
			addReferent(key, value);
		}

		@Override
		public void replaced(UUID key, AbstractIdentifiableModel newValue, AbstractIdentifiableModel oldValue) {
			replaceReferent(key, newValue);
		}

		@Override
		public void removed(UUID key, AbstractIdentifiableModel value) {
			removeReferent(key);
		}
	}
}

/*
 * Tracks one ModelReference on behalf of an owning bean and reports changes through that bean. It
 * caches the reference's current referent and listens to the reference's REFERENT property.
 * Swapping the reference, or changing what it points to, fires events on the owner under
 * referenceProperty and referentProperty. Either property may be null, and then that kind of event
 * is not fired.
 */
package com.meldavex.rx.xmanager.model.reference;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * Convenience for managing a model reference independent and a variety of models.
 */
public class ModelReferenceHolder<ReferentType extends AbstractIdentifiableModel> {

    private final AbstractBean model;

    @SkipPropertyCheck(checkProperty = false)
    @Nullable
    private final Property<?, ModelReference<ReferentType>> referenceProperty;

    @SkipPropertyCheck(checkProperty = false)
    @Nullable
    private final Property<?, ReferentType> referentProperty;

    /**
     * Cached referent, used as the old value in events. getReferent reads from the reference
     * instead of from this cache.
     */
    private ModelReference<ReferentType> reference;
    private ReferentType referent;

    public static <Type extends AbstractIdentifiableModel> ModelReferenceHolder<Type> create(
            final AbstractBean model,
            final @Nullable  Property<?, ModelReference<Type>> referenceProperty,
            final @Nullable Property<?, Type> referentProperty)
    {
        return new ModelReferenceHolder<Type>(model, referenceProperty, referentProperty, null);
    }

    public static <Type extends AbstractIdentifiableModel> ModelReferenceHolder<Type> create(
            final AbstractBean model,
            final @Nullable  Property<?, ModelReference<Type>> referenceProperty,
            final @Nullable Property<?, Type> referentProperty,
            final @Nullable ModelReference<Type> reference)
    {
        return new ModelReferenceHolder<Type>(model, referenceProperty, referentProperty, reference);
    }


    private ModelReferenceHolder(final AbstractBean model,
                                 final @Nullable  Property<?, ModelReference<ReferentType>> referenceProperty,
                                 final @Nullable Property<?, ReferentType> referentProperty,
                                 final @Nullable ModelReference<ReferentType> reference)
    {
        this.model = model;
        this.referenceProperty = referenceProperty;
        this.referentProperty = referentProperty;

        // A null initial reference does nothing here, because the field is already null and the
        // identity check fails. A non-null one gets its listener and fires its events on the
        // owner.
        setReference(reference);
    }

    public ModelReference<ReferentType> getReference() {
        return reference;
    }

    public void setReference(final ModelReference<ReferentType> reference) {

        // References are compared by identity, so a distinct but equal reference object still
        // causes a swap and events.
        if (this.reference != reference) {
            final ModelReference<ReferentType> oldReference = this.reference;
            ReferentType oldReferrent = null;

            if (this.reference != null) {
                // The old referent is read from the outgoing reference itself rather than from the
                // cache, and before its listener is removed.
                oldReferrent = this.reference.getReferent();
                this.reference.removePropertyChangeListener(ModelReference.REFERENT.getName(), referenceListener);
            }

            this.reference = reference;

            if (this.reference != null) {
                referent = this.reference.getReferent();
                this.reference.addPropertyChangeListener(ModelReference.REFERENT.getName(), referenceListener);
            } else {
                referent = null;
            }

            if (referenceProperty != null) {
                this.model.firePropertyChange(referenceProperty, oldReference, reference);
            }

            // The reference event fires on every swap, while the referent event fires only when
            // the referent instance differs. For example, swapping between two references to the
            // same model fires only the reference event.
            if ((referentProperty != null) && (oldReferrent != referent)) {
                this.model.firePropertyChange(referentProperty, oldReferrent, referent);
            }
        }
    }

    public ReferentType getReferent() {
        return reference != null ? reference.getReferent() : null;
    }


    /**
     * Field initializers run before any constructor body, so this listener exists when the
     * constructor calls setReference, even though it is declared later.
     */
    private final ReferenceListener referenceListener = new ReferenceListener();
    private class ReferenceListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            final ReferentType oldReferrent = referent;
            // The event's new value is cast unchecked to ReferentType and becomes the cached
            // referent.
            referent = (ReferentType)evt.getNewValue();

            if ((referentProperty != null) && (oldReferrent != referent)) {
                model.firePropertyChange(referentProperty, oldReferrent, referent);
            }
        }
    }


}

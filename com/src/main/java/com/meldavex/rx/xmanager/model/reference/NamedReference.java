/*
 * A ModelReference that carries its own id and name and can optionally be bound to a live referent
 * model. When a referent is set, its name is copied and listeners on its NAME, PUBLIC and DELETED
 * properties keep the name current. The same listeners re-fire public and deleted changes as this
 * bean's own events. isPublic and isDeleted read through to the referent, and an unbound reference
 * counts as not public and deleted. Equality, hashing and ordering use only the name.
 */
package com.meldavex.rx.xmanager.model.reference;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.util.I18n;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of a model reference that is defined relative to a name vs. only an id.
 */
public class NamedReference<Type extends AbstractIdentifiableModel> extends AbstractBean implements Comparable, ModelReference<Type> {

    @OmitFromEqualsAndHashCode
    private final UUID id;
    @NotNull private String name;

    @OmitFromEqualsAndHashCode
    private Type referent;

    @OmitFromEqualsAndHashCode
    private final PropertyChangeListener nameListener = new NameChangeListener();
    @OmitFromEqualsAndHashCode
    private WeakPropertyChangeListener weakNameListener;


    @OmitFromEqualsAndHashCode
    private final PropertyChangeListener publicListener = new PublicChangeListener();
    @OmitFromEqualsAndHashCode
    private WeakPropertyChangeListener weakPublicListener;


    @OmitFromEqualsAndHashCode
    private final PropertyChangeListener deletedListener = new DeletedChangeListener();
    @OmitFromEqualsAndHashCode
    private WeakPropertyChangeListener weakDeletedListener;

    public NamedReference() {
        // The default id has both halves zero, so isNilId returns true for references made this
        // way.
        this(new UUID(0,0), "");
    }

    public NamedReference(final Type subject) {
        // The id comes from the subject and setReferent copies its name. A null subject fails at
        // getId before anything is stored.
        id = subject.getId();
        setReferent(subject);
    }

    public NamedReference(final UUID id, @NotNull final String name) {
        this.id = id;
        this.name = name;
        this.referent = null;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public boolean isNilId() {
        return (id.getLeastSignificantBits() == 0) && (id.getMostSignificantBits() == 0);
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull final String name) {
        if (!equals(this.name, name)) {
            final String temp = this.name;
            this.name = name;
            firePropertyChange(ModelReference.NAME.getName(), temp, this.name);
        }
    }

    @Override
    public Type getReferent() {
        return referent;
    }

    public void setReferent(@Nullable final Type referent) {

        // Rebinding to the same model instance does nothing, not even a name refresh.
        if (this.referent != referent) {

            // Release old listeners
            if (weakNameListener!=null) {
                weakNameListener.unregister();
                weakNameListener = null;
            }

            if (weakPublicListener!=null) {
                weakPublicListener.unregister();
                weakPublicListener = null;
            }

            if (weakDeletedListener!=null) {
                weakDeletedListener.unregister();
                weakDeletedListener = null;
            }

            // Get some state knowledge to detect changes
            final boolean wasPublic = isPublic();
            final boolean wasDeleted = isDeleted();

            final Type temp = this.referent;
            this.referent = referent;
            firePropertyChange(REFERENT, temp, this.referent);

            // When the referent is cleared to null, the name keeps the last referent's name.
            if (referent != null) {
                setName(this.referent.getName());

                // The returned wrappers are kept so that the next setReferent call can unregister
                // them before binding another model.
                weakNameListener = WeakPropertyChangeListener.add(this.referent, AbstractIdentifiableModel.NAME.getName(), nameListener);
                weakPublicListener = WeakPropertyChangeListener.add(this.referent, AbstractIdentifiableModel.PUBLIC.getName(), publicListener);
                weakDeletedListener = WeakPropertyChangeListener.add(this.referent, AbstractIdentifiableModel.DELETED.getName(), deletedListener);
            }


            // Lets determine if we need to fire an update on the public status.
            boolean isPublic = isPublic();
            if (isPublic() != wasPublic) {
                firePropertyChange(ModelReference.PUBLIC, wasPublic, isPublic);
            }

            final boolean isDeleted = isDeleted();
            if (isDeleted != wasDeleted) {
                firePropertyChange(ModelReference.DELETED, wasDeleted, isDeleted);
            }

        }
    }

    @Override
    public boolean isPublic() {
        return (referent != null) ? referent.isPublic() : false;
    }

    @Override
    public boolean isDeleted() {
        return (referent != null) ? referent.isDeleted() : true;
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // The argument is cast to ModelReference, so any other type throws ClassCastException.
        return I18n.compareTo(name, ((ModelReference)o).getName());
    }


    private class NameChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The new name goes through setName, so a NAME event fires only if it differs from the
            // stored name.
            setName((String)evt.getNewValue());
        }
    }

    private class PublicChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The referent's old and new values are forwarded unchanged as this reference's PUBLIC
            // event.
            firePropertyChange(ModelReference.PUBLIC, evt.getOldValue(), evt.getNewValue());
        }
    }

    private class DeletedChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            firePropertyChange(ModelReference.DELETED, evt.getOldValue(), evt.getNewValue());
        }
    }


    @Override
    public boolean equals(final Object obj) {
        // References are equal when their classes match and I18n.compareTo finds their names
        // equal. Ids and referents are ignored, so references to different models with the same
        // name are equal.
        if (this == obj) {
            return true;
        }
        else if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        else {
            final NamedReference that  = (NamedReference) obj;
            return I18n.compareTo(name, that.name) == 0;
        }
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}

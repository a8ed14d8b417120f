package com.meldavex.rx.xmanager.model.reference;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.util.UUID;

/**
 * A reference to a model within the repository.
 */
public interface ModelReference<Type extends AbstractIdentifiableModel> extends ObservableBean {

    /**
     * Property for getting or setting the identifier of the referent.
     */
    public final static Property<ModelReference, UUID> ID = Property.get(ModelReference.class, UUID.class, "id");

    /**
     * Property for getting or setting the name of the reference. This name is automatically synchronized with
     * the name of the referent. If the referent is not set then this name can be set any arbitrary value.
     */
    public final static Property<ModelReference, String> NAME = Property.get(ModelReference.class, String.class, "name");

    /**
     * Property for getting or setting the referent.
     */
    public final static Property<ModelReference, ? extends AbstractIdentifiableModel> REFERENT =
            Property.get(ModelReference.class, AbstractIdentifiableModel.class, "referent");

    /**
     * Property for getting whether the reference represents a referent that is public or not. This property has no
     * setter because the visibility of the referent is controllable only through the referent itself.
     */
    public final static Property<ModelReference, Boolean> PUBLIC = Property.get(ModelReference.class, Boolean.class, "public");

    /**
     * Property for getting whether the reference represents a referent that is deleted or not. This property has no
     * setter because the deleted state of the referent is controllable only through the referent itself.
     */
    public final static Property<ModelReference, Boolean> DELETED = Property.get(ModelReference.class, Boolean.class, "deleted");


    /**
     * @return The identifier of the referent.
     */
    public UUID getId();

    /**
     * @return Whether the id present by the reference is nil only.
     */
    public boolean isNilId();

    /**
     * @return The name of the referent.
     */
    public String getName();

    /**
     * @return The model that the reference represents.
     */
    public Type getReferent();

    /**
     * @return Whether the referent is public.
     */
    public boolean isPublic();

    /**
     * @return Whether the referent is deleted.
     */
    public boolean isDeleted();

}

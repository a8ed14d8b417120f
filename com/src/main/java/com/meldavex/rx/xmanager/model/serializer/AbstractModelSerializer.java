/*
 * Turns read-only status beans into models. A subclass passes its model and serialized classes, a
 * shared reference map and a domain-time converter to the constructor, and reads them back through
 * the getters. Subclass deserialize code calls updateModel before filling its own fields, so the
 * ACL and flags are set first.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.status.StatusBean;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.domain.DomainTimeToLocalTime;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

public abstract class AbstractModelSerializer<ModelType extends AbstractIdentifiableModel, SerializedType extends Identifiable>
    implements ModelSerializer<ModelType, SerializedType>
{
  private final Class<ModelType> modelType;
  private final Class<SerializedType> serializedType;
  private final ReferenceMap references;
  private final DomainTimeToLocalTime timeConverter;

  protected AbstractModelSerializer( Class<ModelType> _modelType, Class<SerializedType> _serializedType,
                                     ReferenceMap _references, DomainTimeToLocalTime _timeConverter )
  {
    modelType = _modelType;
    serializedType = _serializedType;
    references = _references;
    timeConverter = _timeConverter;
  }

  public Class<ModelType> getModelType() { return modelType; }

  public Class<SerializedType> getSerializedType() { return serializedType; }

  protected ReferenceMap getReferences() { return references; }

  protected DomainTimeToLocalTime getTimeConverter() { return timeConverter; }

  @SuppressWarnings( "unchecked" )
  protected void updateModel( StatusBean status, AbstractIdentifiableModel model )
  {
    // The bean's ACL is wrapped in a new RxAclElement rather than stored as the bean's own object.
    model.setAcl( new RxAclElement( status.getAcl() ) );
    // a model built from a status bean is always read only
    model.setReadOnly( true );
    // Deleted is cleared on every call, so a model once flagged deleted shows as live again after
    // a status bean refreshes it.
    model.setDeleted( false );
  }

}

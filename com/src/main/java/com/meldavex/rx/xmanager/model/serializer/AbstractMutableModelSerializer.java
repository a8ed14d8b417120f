/*
 * Copies models to and from editable settings and status beans, and judges write access against
 * the Subject given at construction. updateSettings and updateStatus push the model's id and ACL
 * outward. The updateModel overloads pull ACL, read-only and deleted state back in. The Settings
 * overload chains to the DefinitionElement overload only when the settings' element is one, so a
 * subclass can override that overload to copy more definition fields.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.definition.DefinitionElement;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.Settings;
import com.meldavex.rx.identifiable.status.StatusBean;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;

import javax.security.auth.Subject;

public abstract class AbstractMutableModelSerializer<ModelType extends AbstractIdentifiableModel, SerializedType extends Identifiable>
    implements MutableModelSerializer<ModelType, SerializedType>
{
  private final Class<ModelType> modelType;
  private final Class<SerializedType> serializedType;
  private final ReferenceMap references;
  /**
   * Its write permission decides whether models come out read only, in both the Settings and
   * StatusBean overloads of updateModel.
   */
  private final Subject subject;

  protected AbstractMutableModelSerializer( Class<ModelType> _modelType, Class<SerializedType> _serializedType,
                                            ReferenceMap _references, Subject _subject )
  {
    modelType = _modelType;
    serializedType = _serializedType;
    references = _references;
    subject = _subject;
  }

  public Class<ModelType> getModelType() { return modelType; }

  public Class<SerializedType> getSerializedType() { return serializedType; }

  protected ReferenceMap getReferences() { return references; }

  @SuppressWarnings( "unchecked" )
  protected void updateSettings( AbstractIdentifiableModel model, Settings settings )
  {
    settings.setId( model.getId() );
    settings.setAcl( new RxAclElement( model.getAcl() ) );
    settings.setDeleted( model.isDeleted() );
    // The name is copied only for a DefinitionElement; for any other element type the name is left
    // as it was.
    if( settings.getElement() instanceof DefinitionElement )
      ( (DefinitionElement) settings.getElement() ).setName( model.getName() );
  }

  @SuppressWarnings( "unchecked" )
  protected void updateModel( Settings settings, AbstractIdentifiableModel model )
  {
    model.setAcl( new RxAclElement( settings.getAcl() ) );
    // Read-only is the inverse of write permission: if the ACL permits writes for the subject, the
    // model stays editable.
    model.setReadOnly( !settings.getAcl().isWritePermitted( subject ) );
    // Unlike the read-only base serializer, the deleted state comes from the settings instead of
    // being cleared.
    model.setDeleted( settings.isDeleted() );
    if( settings.getElement() instanceof DefinitionElement )
      updateModel( (DefinitionElement) settings.getElement(), model );
  }

  /**
   * The base version copies only the name. It is reached only through the Settings overload, when
   * the element is a DefinitionElement.
   */
  protected void updateModel( DefinitionElement element, AbstractIdentifiableModel model )
  {
    model.setName( element.getName() );
  }

  @SuppressWarnings( "unchecked" )
  protected void updateStatus( AbstractIdentifiableModel model, StatusBean status )
  {
    // Only id and ACL are written; read-only, deleted and name never reach the status bean.
    status.setId( model.getId() );
    status.setAcl( new RxAclElement( model.getAcl() ) );
  }

  @SuppressWarnings( "unchecked" )
  protected void updateModel( StatusBean status, AbstractIdentifiableModel model )
  {
    // This overload leaves the model's deleted flag and name untouched.
    model.setAcl( new RxAclElement( status.getAcl() ) );
    // the model is editable only if the subject has write permission
    model.setReadOnly( !status.getAcl().isWritePermitted( subject ) );
  }

}

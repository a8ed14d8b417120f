/*
 * Builds and refreshes ClientConnectorInstance models from ClientConnectorStatusBean objects. The
 * one-argument deserialize creates a model with the bean's id and the executors given at
 * construction, then delegates to the two-argument form, which can also refresh an existing model
 * in place. That form runs the base updateModel first, then copies the scalar fields. It turns
 * node and session into references through the shared ReferenceMap and aligns the protocol
 * listeners with the bean's display addresses by position.
 */
package com.meldavex.rx.xmanager.model.serializer;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.status.ClientConnectorStatusBean;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.xmanager.model.domain.DomainTimeToLocalTime;
import com.meldavex.rx.xmanager.model.repository.ReferenceMap;
import com.meldavex.rx.xmanager.model.session.ClientConnectorInstance;
import com.meldavex.rx.xmanager.model.session.ProtocolListener;

public class ClientConnectorInstanceSerializer
    extends AbstractModelSerializer<ClientConnectorInstance, ClientConnectorStatusBean>
{
  /**
   * Used only to construct new ClientConnectorInstance models.
   */
  private final TaskExecutors executors;

  public ClientConnectorInstanceSerializer( ReferenceMap _references, DomainTimeToLocalTime _timeConverter, TaskExecutors _executors )
  {
    super( ClientConnectorInstance.class, ClientConnectorStatusBean.class, _references, _timeConverter );

    executors = _executors;
  }

  public ClientConnectorInstance deserialize( ClientConnectorStatusBean identifiable )
  {
    ClientConnectorInstance model = new ClientConnectorInstance( identifiable.getId(), executors );
    deserialize( identifiable, model );
    return model;
  }

  public void deserialize( ClientConnectorStatusBean identifiable, ClientConnectorInstance model )
  {
    // Runs first, so the ACL is set and the model is marked read only before the remaining fields
    // are filled.
    updateModel( identifiable, model );

    model.setLocation( identifiable.getLocation() );
    model.getHost().setName( identifiable.getLocation() ); // the location doubles as the host name
    model.setNodeRef( getReferences().createReference( identifiable.getNode() ) );
    model.setSessionRef( getReferences().createReference( identifiable.getSession() ) );
    model.setClientCount( identifiable.getClientCount() );
    model.setCompressionEnabled( identifiable.isCompressionEnabled() );

    // copy display addresses, reusing existing listeners
    int index = 0;
    // Listener i receives address i. With 3 listeners and 2 addresses, the first two are
    // overwritten and the third is removed after the loop; with 4 addresses, all three are reused
    // and one is appended.
    for( DisplayAddress displayElement : identifiable.getDisplayAddresses() )
    {
      ProtocolListener displayModel;

      if( index < model.getProtocolListeners().size() )
        displayModel = model.getProtocolListeners().get( index );
      else
      {
        // Appending keeps the new listener at the same index as its address.
        displayModel = new ProtocolListener();
        model.getProtocolListeners().add( displayModel );
      }

      displayModel.setInetAddress( displayElement.getInetAddress() );
      displayModel.setDisplayNumber( displayElement.getDisplayNumber() );

      // After the loop, index equals the bean's address count, and the trailing loop trims the
      // list from its end down to that length.
      index++;
    }

    // drop listeners left over from a previous, longer address list
    while( index < model.getProtocolListeners().size() )
      model.getProtocolListeners().remove( model.getProtocolListeners().size() - 1 );
  }
}

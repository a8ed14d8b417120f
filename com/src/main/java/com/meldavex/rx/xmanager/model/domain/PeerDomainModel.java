package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.indirect.EmptyList;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.status.ClientConnectorStatusBean;
import com.meldavex.rx.identifiable.status.ServerStatusBean;
import com.meldavex.rx.identifiable.status.SessionPropertiesBean;
import com.meldavex.rx.identifiable.status.SessionStatusBean;
import com.meldavex.rx.service.domain.authentication.PeerDomainForGuest;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.app.IApplicationModelControl;
import com.meldavex.rx.xmanager.model.session.SharedSessionsModel;
import com.meldavex.rx.xmanager.model.session.XSessionActions;
import com.meldavex.rx.xmanager.model.session.XSessionActionsImpl;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xmanager.model.session.XSessionInstancesModel;

import java.util.UUID;

import javax.security.auth.Subject;

/**
 * Represents a peer domain model which maintains the status of shared sessions and unshared sessions.
 */
public class PeerDomainModel extends DomainModel {

   private final XSessionInstancesModel sessionInstancesModel;
   private final SharedSessionsModel sharedSessionsModel;
   private final PeerDomainForGuest domain;

   /**
    * Creates a new PeerDomainModel for the given connection parameters.
    *
    * @param applicationType The application type that has created this domain model.
    * @param peerDomainForGuest The domain which the user has signed-on
    * @param nodes The collection of nodes for the domain.
    * @param executors TaskExecutors to use for data processing.
    * @param domainURL The URL of the domain to connect to.
    * @param subject The employed subject.
    * @param userId The user id which is attempting to sign-on.
    * @param userName the Username as types in the sign on.
    * @param isFIPS Indicates whether FIPS is required.
    */
   public PeerDomainModel(ApplicationType applicationType, PeerDomainForGuest peerDomainForGuest, Nodes nodes, TaskExecutors executors, String domainURL, Subject subject, UUID userId, String userName, boolean isFIPS) {
      // A peer has no RWeb token factory. Its shutdown hook returns null, meaning there is no
      // shutdown task.
      super(applicationType, peerDomainForGuest, nodes, executors, null, domainURL, subject, userId, userName, isFIPS, new IApplicationModelControl() {
         @Override
         public BackgroundTask<Void> shutdown(UserPrompter prompter) {
            // No shutdown task for the peer
            return null;
         }
      });
      this.domain = peerDomainForGuest;
      // Added before connect so that connectImpl registers interest in these status bean
      // categories.
      this.categories.add(SessionStatusBean.class);
      this.categories.add(ClientConnectorStatusBean.class);
      this.categories.add(ServerStatusBean.class);
      this.categories.add(SessionPropertiesBean.class);
      // The peer has no local session instances, so the actions always see an empty list.
      IDomainModelSessionInstanceSupplier nullSessionInstanceList =  new IDomainModelSessionInstanceSupplier() {
         @Override
         public ObservableList<XSessionInstance> getSessionList() {
            return EmptyList.getInstance();
         }
      };

      XSessionActions sessionActions = new XSessionActionsImpl(getEditor(), getDomainForUser(), nodes, isFips(), this, nullSessionInstanceList);
      sessionInstancesModel = new XSessionInstancesModel(getExecutors(), getRepository(), sessionActions, this);
      sharedSessionsModel = new SharedSessionsModel(this, sessionInstancesModel);
   }

   @Override
   protected void disconnectImpl() {
      // Session instances are disconnected before the base teardown stops the timer, commits and
      // disconnects the editor.
      sessionInstancesModel.disconnect();
      super.disconnectImpl();
   }

   /**
    * @return the PeerDomainForGuest to which this Domain Model is associated with
    */
   public PeerDomainForGuest getPeerDomainForGuest() {
      return domain;
   }

   /**
    * @return the SessionInstancesModel
    */
   public XSessionInstancesModel getSessionInstancesModel() {
      return sessionInstancesModel;
   }

   /**
    * @return the SharedSessionsModel.
    */
   public SharedSessionsModel getSharedSessionsModel() {
      return sharedSessionsModel;
   }

}

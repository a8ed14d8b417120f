/*
 * Keeps the list of peer domains this client is connected to, and runs the connect, disconnect,
 * join and leave steps as background tasks. connectToPeerDomain starts a connect worker and gives
 * it a factory that builds a PeerDomainModel from the authenticated user's subject. A listener on
 * the worker's state adds the result to the observable list once the worker is done and has a
 * result. disconnectFromPeerDomain takes a model out of the list before its disconnect worker
 * starts. leavePeerSession finds the domain model that owns a given shared session. Connect and
 * disconnect check that they run on the foreground thread.
 */
package com.meldavex.rx.xmanager.model.domain;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.authentication.DomainForUser;
import com.meldavex.rx.service.domain.authentication.PeerDomainForGuest;
import com.meldavex.rx.service.security.SubjectForUser;
import com.meldavex.rx.xmanager.model.ApplicationType;
import com.meldavex.rx.xmanager.model.session.JoinPeerSessionWorker;
import com.meldavex.rx.xmanager.model.session.LeavePeerSessionWorker;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;
import com.meldavex.rx.xserver.ddx.javami.presentation.SingleModeRootFrameFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.UUID;

import javax.security.auth.Subject;

import org.jetbrains.annotations.Nullable;

/**
 * Top level model for a peer domain. This model is a collection of PeerDomainModels.
 */
public class PeerDomainsModel extends AbstractBean {
   /**
    * Property descriptor for the peer domain list; its name "domainModels" matches the
    * getDomainModels getter.
    */
   public static final Property<PeerDomainsModel, ObservableList<PeerDomainModel>> DOMAIN_MODELS =
         Property.get(PeerDomainsModel.class, ObservableList.class, "domainModels");

   private final ApplicationType applicationType;

   /**
    * Exposed only as a read-only ObservableList through getDomainModels; in this class only
    * connectToPeerDomain adds to it and only disconnectFromPeerDomain removes from it.
    */
   private final MutableList<PeerDomainModel> domainModels = new MutableIdentityArrayList<PeerDomainModel>("PeerDomainsModel.domainModels");
   private final TaskExecutors executors;
   private final SingleModeRootFrameFactory rootFrameFactory;

   public PeerDomainsModel(final ApplicationType applicationType, final TaskExecutors executors, final SingleModeRootFrameFactory rootFrameFactory) {
      this.applicationType = applicationType;
      this.executors = executors;
      this.rootFrameFactory = rootFrameFactory;      
   }

   /**
    * Creates a DomainModelFactory used by background tasks to generate new DomainModel instances.
    *
    * @return A fresh instance of a DomainModelFactory
    */
   public DomainModelFactory<PeerDomainModel> getDomainModelFactory() {
      // The anonymous factory captures this model's applicationType and executors, so every
      // PeerDomainModel it builds shares them.
      return new DomainModelFactory<PeerDomainModel>() {
         @Override
         public PeerDomainModel create(DomainForUser domain, final String domainURL, final Nodes nodes, final boolean isFIPS)
               throws InvocationException {
            final Subject subject = domain.getSubject();
            // The user id and name of the new PeerDomainModel come from the principal in the
            // domain's subject, not from the connection URL.
            final RxUserPrincipal userPrincipal = SubjectForUser.getUserPrincipal(subject);
            final UUID userId = userPrincipal.getId();
            final String userName = userPrincipal.getUserName();
            // The cast means create throws ClassCastException for any DomainForUser that is not a
            // PeerDomainForGuest.
            return new PeerDomainModel(applicationType, (PeerDomainForGuest) domain, nodes, executors, domainURL,
                  subject, userId, userName, isFIPS);
         }
      };
   }

   public final ObservableList<PeerDomainModel> getDomainModels() {
      return domainModels;
   }

   public BackgroundTask<Void> joinPeerSession(UserPrompter prompter) {
      return JoinPeerSessionWorker.execute(executors, this, prompter);
   }

   /**
    * Sessions are matched by reference, not by equals. The first domain model whose shared session
    * list holds the instance has its leave worker started. The method returns null when no model
    * holds it, including when the list is empty.
    */
   public BackgroundTask<Void> leavePeerSession(final XSessionInstance xSessionInstance) {
      for(PeerDomainModel domainModel: domainModels) {
         for (XSessionInstance sharedSession : domainModel.getSharedSessionsModel().getSharedSessionList()) {
            if (sharedSession == xSessionInstance) {
               return LeavePeerSessionWorker.execute(executors, this, domainModel);
            }
         }
      }
      return null;
   }

   public BackgroundTask<PeerDomainModel> connectToPeerDomain(final String url) {
      // Throws unless called on the foreground thread, so the list and the listener are set up
      // from that thread.
      executors.verifyForegroundThread();
      final ConnectToPeerDomainWorker worker = ConnectToPeerDomainWorker.execute(executors, url, getDomainModelFactory(), rootFrameFactory);
      // The listener runs on every STATE change but acts only once the state reports done.
      worker.addPropertyChangeListener(BackgroundTask.STATE.getName(), new PropertyChangeListener() {
         @Override
         public void propertyChange(final PropertyChangeEvent evt) {
            final TaskState workerState = worker.getState();
            if (workerState.isDone()) {
               // worker will have an exception if it failed
               try {
                  // getResult throws RXException when the worker failed, so only a successful
                  // connection adds a model.
                  domainModels.add(worker.getResult());
               }
               catch (RXException e) {
                  // a failed connection adds no model
               }
            }
         }
      });
      return worker;
   }

   @Nullable
   public BackgroundTask<Void> disconnectFromPeerDomain(PeerDomainModel peerDomainModel) {
      executors.verifyForegroundThread();
      BackgroundTask<Void> worker = null;
      
      //remove model from the list first, and (if found) execute a background 
      //worker to disconnect it from the server 
      if (domainModels.remove(peerDomainModel)) {
         worker = DisconnectFromPeerDomainWorker.execute(executors, peerDomainModel);
      }
      return worker;
      
   }

}

/*
 * After start, tells the domain's nodes that the controller is up. It queues every node the node
 * manager reports and starts up to five threads that share the queue. Each thread takes nodes
 * without blocking and connects only to nodes with no location, asking them to connect to the
 * domain. A thread ends when the queue is empty. Shutdown drains whatever is left, so the threads
 * stop after their current node. A failure on one node is logged and skipped.
 */
package com.meldavex.rx.service.domain;

import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.node.Node;
import com.meldavex.rx.service.domain.node.NodeManager;
import com.meldavex.rx.service.node.address.DomainNodeAddress;
import com.meldavex.rx.service.node.authentication.NodeForDomain;
import com.meldavex.rx.service.node.authentication.NodeForDomainFactory;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asynchronously notifies all the nodes in the domain that the domain controller has started.
 */
public class DomainControllerStartedBroadcaster extends StatefulObject
{
   private static final Logger logger = LogManager.getLogger();
   /**
    * Caps the notifier threads. For example, 12 nodes start 5 threads, 2 nodes start 2, and 0
    * nodes start none.
    */
   private static final int MAX_NOTIFIER_THREADS = 5;

   private final NodeManager nodeManager;
   private final NodeForDomainFactory nodeForDomainFactory;
   /**
    * Shared by all notifier threads. The concurrent queue hands each node to exactly one poller.
    */
   private final LinkedBlockingQueue<Node> nodes = new LinkedBlockingQueue<Node>();

/**
 * Initialize a new DomainControllerStartedBroadcaster.
 * @param nodeManager Node manager of the domain.
 * @param nodeForDomainFactory Factory used to connect to nodes in the domain.
 */
   public DomainControllerStartedBroadcaster(NodeManager nodeManager, NodeForDomainFactory nodeForDomainFactory)
   {
      super(LogManager.getLogger());

      this.nodeManager = nodeManager;
      this.nodeForDomainFactory = nodeForDomainFactory;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void afterStart()
         throws RXException
   {
      // Queue all existing nodes; the notifier threads take them from the queue
      nodes.addAll(Arrays.asList(nodeManager.getNodes()));

      // Computed after the queue is filled, so no thread is started when the domain has no nodes.
      int notifierCount = Math.min(MAX_NOTIFIER_THREADS, nodes.size());
      for (int i=0;i<notifierCount;++i)
      {
         Notifier notifier = new Notifier();
         // The threads are not kept anywhere. They end on their own once poll finds the queue
         // empty.
         new Thread(notifier, "DomainNodeNotifier-" + i).start();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void beforeShutdown()
   {
      ArrayList<Node> nodesNotNotified = new ArrayList<Node>();
      // Removing the remaining nodes makes each notifier's next poll return null, so every thread
      // exits after the node it is handling.
      nodes.drainTo(nodesNotNotified);
      if (nodesNotNotified.size() > 0)
         logger.debug("{} domain nodes not notified of domain controller start at shutdown", nodesNotNotified.size());
   }

//-------------------------------------------------------------------------------------------------------------------
// Private classes

   private class Notifier
         implements Runnable
   {
      /**
       * {@inheritDoc}
       */
      @Override
      public void run()
      {
         while (true)
         {
            // poll does not wait. An empty queue ends this thread instead of blocking it.
            Node node = nodes.poll();
            if (node == null)
               break;

            // Only nodes with no location are contacted. Nodes that have one are logged at debug
            // level and skipped.
            if (node.getLocation() == null)
            {
               try
               {
                  // Throwable is caught so that one node's failure cannot end this thread and
                  // strand the nodes still queued.
                  notify(node);
               }
               catch (Throwable e)
               {
                  // Keep going with the remaining nodes.
                  logger.warn("Uncaught exception notifying domain node " + node.getHostAndPort() + " that the domain controller has started");
               }
            }
            else
            {
               logger.debug("Domain node {} is already connected to domain controller", node.getHostAndPort());
            }
         }
      }

      private void notify(Node node)
      {
         NodeForDomain nodeForDomain = null;

         try
         {
            DomainNodeAddress address = DomainNodeAddress.getInstance(node.getHostAndPort());
            RxNodePrincipal principal = new RxNodePrincipal(node.getId());

            nodeForDomain = nodeForDomainFactory.connect(address, principal);

            try
            {
               nodeForDomain.connectToDomain();
            }
            catch (InvocationException e)
            {
               // Turns the invocation failure into an RXException, which the outer catch logs.
               throw RXException.create(e, nodeForDomain);
            }

            logger.info("Notified domain node " + address.getFullAddress() + " that the domain controller has started");
         }
         catch (RXException e)
         {
            // A failed notification is logged only when debug is enabled, and the exception detail
            // is passed at TRACE level.
            if (logger.isDebugEnabled())
               LogUtil.debug(logger, "Failed to notify domain node " + node.getHostAndPort() + " that the domain controller has started", Level.TRACE, e);
         }
         finally
         {
            // Runs on every path, including when connect threw and nodeForDomain is still null.
            InvocationCloser.release(nodeForDomain);
         }
      }
   }
}

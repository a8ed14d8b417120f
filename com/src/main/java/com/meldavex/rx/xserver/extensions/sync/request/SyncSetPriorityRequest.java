package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetPriorityEvent;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncSetPriorityRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.sync.SyncExtension;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the sync set-priority request: sets the priority of the client named by an XID, or of
 * the requester when the XID is zero.
 */
public class SyncSetPriorityRequest extends SyncExtensionRequest<RawSyncSetPriorityRequest>
   {
   /**
    * <pre>
    *   'resource' specifies either a client or a resource belonging to a client.
    * </pre>
    * @return Client which owns the provided XID. If the provided XID is zero, the specified client is returned
    * (resolving any ambiguity as to which client action applies to)
    */
   @NotNull
   public static Client validateXIDClient(@NotNull Client requestClient, int rawXID) throws ErrorException
      {
      Client vClient;
      // Zero is shorthand for the requesting client, so no lookup, server-bit or client-index
      // check is done.
      if (rawXID == 0)
         vClient = requestClient;
      else
         {
         // SERVER_BIT
         if ((rawXID & 0x40000000) != 0)
            throw new ErrorException("The provided XID specifies the invalid SERVER_BIT",ErrorCode.BadMatch);
         // The XID must name an existing resource. A well-formed XID whose client is connected is
         // still rejected if nothing is registered under it.
         Object resource = ResourceUtil.lookupIDByClass(requestClient.getXserver(),new XID(rawXID),null);
         if (resource == null)
            throw new ErrorException("The provided XID does not identify a valid resource",ErrorCode.BadMatch);

         // The owner comes from the XID's own bits, not from the resource object that was found.
         int clientIndex = Resource.getClientIndex(rawXID);

         if (clientIndex == 0)
            throw new ErrorException("The provided XID cannot specify client index Zero (the server client)",ErrorCode.BadMatch);

         vClient = requestClient.getXserver().getGlobals().getClientManager().getClient(clientIndex);

         if (vClient==null)
            throw new ErrorException("The provided XID does not identify a valid client",ErrorCode.BadMatch);
         }

      return vClient;
      }

   public SyncSetPriorityRequest(Client client, @NotNull RawSyncSetPriorityRequest rawRequest)
      {
      super(client, rawRequest);
      }

   @Override
   public void runRequest() throws ErrorException
      {
      // vClient may differ from the requesting client; the priority change and the event both
      // apply to vClient.
      Client vClient = validateXIDClient(client,raw.xid);

      SyncExtension ext = getExtension();

      // if priority is unchanged, do nothing
      if (ext.getPriority(vClient)!=raw.priority)
         {
         // otherwise, set the priority to the new value
         ext.setPriority(vClient,raw.priority);
         // and send a pseudo-event to the client
         PseudoRawSetPriorityEvent event = new PseudoRawSetPriorityEvent(vClient.getClientIndex(),raw.priority);
         // The event goes to the client whose priority changed. It is written only when the value
         // actually differs.
         vClient.writeEvent(event);
         }
      }
   }

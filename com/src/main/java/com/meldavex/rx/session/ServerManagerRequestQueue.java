package com.meldavex.rx.session;

import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.QueryPlaceHolderRequestEnvelope;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds requests that arrive while a blocking request is outstanding, in arrival order. The head
 * is always the blocking request, and blockingServer is non-null whenever the list is non-empty:
 * it is set before the first add and cleared when the list empties.
 */
public class ServerManagerRequestQueue {
    public interface IAccessor {
        XServerEndPointBasics getBlockingRequestServer(XRequestEnvelope request);
        void dispatchRequest(@NotNull XServerEndPointBasics endPoint, XRequestEnvelope request, boolean addOnly) throws SessionResetException;

        Logger getLogger();
        XServerEndPointBasics[] getActiveRequestServers();
    }

    private final IAccessor accessor;
    private final Logger logger;
    private final LinkedList<RequestInfo> requests;
    private boolean blockingServerSwitched;
    private XServerEndPointBasics blockingServer;
    private long lastRequestNum;

    public ServerManagerRequestQueue(IAccessor accessor) {
        this.accessor = accessor;
        this.logger = accessor.getLogger();
        this.requests = new LinkedList<RequestInfo>();
        resetBlockingServer();
        lastRequestNum = 0;
    }

    public long getLastRequestNum() {
        return lastRequestNum;
    }

    /**
     * Only the head can match, so a reply to a later queued request returns null.
     */
    public RequestInfo getBlockingRequestForReply(XResponseEnvelope response) {
        RequestInfo result = null;
        if (!requests.isEmpty()) {
            RequestInfo temp = requests.getFirst();
            if (temp.isMyReply(response)) {
                // this is the required response to a blocking request
                result = temp;
                logger.trace("Received response to blocking request {}: {}", result.requestNum, result.envelope);
            }
        }
        return result;
    }

    public List<RequestInfo> getRequestList() {
        // The result is a live read-only view, not a copy. Once the queue is structurally changed,
        // using the view throws ConcurrentModificationException, so read it before any further add
        // or remove.
        return Collections.unmodifiableList(requests.subList(0, requests.size()));
    }

    /** pre-dispatch routine to determine if this is the start of a new cluster
     * request queue
     * @param request the request to be forwarded
     * @return the result
     * @throws SessionResetException if the event queue is backed up
     * @throws AssertionError if there are pending requests
     */
    public boolean isBlockingRequest(XRequestEnvelope request) throws SessionResetException, AssertionError {
        // Precondition: no queue and no blocking server. The asserts are only checked when
        // assertions are enabled.
        assert requests.isEmpty();
        assert blockingServer == null;
        XServerEndPointBasics newBlockingServer = accessor.getBlockingRequestServer(request);
        boolean isBlockingRequest = newBlockingServer != null;
        if (isBlockingRequest) {
            setBlockingServer(newBlockingServer);
            // The stored number is lastRequestNum without a new increment, so it is the one taken
            // by the preceding isQueuing call.
            addToRequestQueue(request);
        }
        return isBlockingRequest;
    }

    /** pre-dispatch routine to determine if this request could be forwarded
     * immediately
     * @param request the request to be forwarded
     * @return @code{true} if the request was queued
     * @throws SessionResetException if the event queue is backed up
     */
    public boolean isQueuing(XRequestEnvelope request) throws SessionResetException {
        // all requests must climb the ladder to get the request number
        lastRequestNum += 1;
        // The counter is bumped before this check, so every request gets a number whether or not
        // it is queued.
        boolean isQueueing = !requests.isEmpty();
        if (isQueueing) {
            addToRequestQueue(request);
        }
        return isQueueing;
    }

    private void addToRequestQueue(XRequestEnvelope request) throws SessionResetException {
        // start or add to the queue
        RequestInfo requestInfo = new RequestInfo(lastRequestNum, request);
        requests.add(requestInfo);
        // Sent with addOnly false. The other servers get it only when the blocking request is
        // released.
        sendRequestOnlyToBlockingServer(requestInfo, false);
    }

    private void sendRequestOnlyToBlockingServer(RequestInfo requestInfo, boolean queueOnly)
            throws SessionResetException {
        assert blockingServer != null;
        XServerEndPointBasics thisBlockingServer = accessor.getBlockingRequestServer(requestInfo.envelope);
        if (isApplicableToCurrentBlockingServer(thisBlockingServer)) {
            // request is for the current blocking server
            if (requestInfo.addedSentTo(blockingServer.getIndex())) {
                // first qualifying request
                logger.trace("Forwarding request {} only to server {}: {}", requestInfo.requestNum,
                        blockingServer.getIndex(), requestInfo.envelope);
                accessor.dispatchRequest(blockingServer, requestInfo.envelope, queueOnly);
                requestInfo.logRequestAdd();
            } else {
                logger.trace("Request {} has already been sent to server  {}: {}", requestInfo.requestNum,
                        blockingServer.getIndex(), requestInfo.envelope);
            }
        } else {
            // queue the request, it is for another blocking server right now
            if (!isNotBlocking(thisBlockingServer)) {
                // this is an intermediate state, a different blocking server is present in the queue
                blockingServerSwitched = true;
            }
            // When the current blocking server's request queue is cleared
            // the new blocking server will be promoted but for now don't forward the request
            logger.trace("Request {} queued, is not for the current blocking server {}: {} ({})",
                    requestInfo.requestNum, blockingServer.getIndex(), requestInfo.envelope, thisBlockingServer);
        }
    }

    /** the client has terminated its connection, it is time to see if the set of requests
     * should be reduced
     * @param clientIndex the departing client
     */
    public void onClientClosed(int clientIndex)
            throws SessionResetException {
        // Matching requests are dropped wherever they sit, the head included. The head is then
        // re-evaluated below.
        for (Iterator<RequestInfo> it = requests.iterator(); it.hasNext(); ) {
            RequestInfo request = it.next();
            if ((request.envelope.getClientIndex() == clientIndex)
                    && (!request.envelope.isPseudo(PseudoRequestsOpCode.PSEUDOClientGone))) {
                // don't remove PSEUDOClientGone because it is the termination of the blocking server when it is active
                request.release();
                it.remove();
            }
        }
        releaseNonBlockingRequests();
        if (blockingServerSwitched) {
            // the request that caused the switch may be gone, re-assess the held requests
            blockingServerSwitched = false;
            for (RequestInfo requestInfo : requests) {
                sendRequestOnlyToBlockingServer(requestInfo, true);
                if (blockingServerSwitched) {
                    break;
                }
            }
        }
    }

    public void onReplaceBlockingServer(int oldServerIndex, XServerEndPointBasics newServer) {
        // there is a new blocking server, the QUERY requests don't count as having
        // been sent to a server. They are the ones that need to be retransmitted
        if (requests.isEmpty()) {
            // nothing to do
            return;
        }
        int newServerIndex = newServer.getIndex();
        // setBlockingServer clears the flag. Clearing it lets the loop forward requests to the new
        // server, and restoring it keeps a switch that was already pending.
        boolean oldSwitched = blockingServerSwitched;
        setBlockingServer(newServer);
        // Walks only the prefix already sent to the old server and stops at the first request it
        // never received.
        for (RequestInfo requestInfo : requests) {
            // send the next query and all subsequent queries after
            // the blocking request has been returned
            if (requestInfo.wasSentTo(oldServerIndex)) {
                if (!requestInfo.wasSentTo(newServerIndex)) {
                    // re-queue to new blocking server
                    queueRequest(requestInfo, "query");
                }
            } else {
                // haven't queued any other requests yet
                break;
            }
        }
        blockingServerSwitched = oldSwitched;
    }

    public void onServerClosed(int serverIndex) {
        for (RequestInfo requestInfo : requests) {
            // Only forgets the index. Nothing is resent or dequeued.
            boolean removed = requestInfo.removedSentTo(serverIndex);
            if (removed) {
                logger.debug("Removed server {} from request sent: {}", serverIndex, requestInfo.envelope);
            }
        }
    }

    public void onServerCopied(int sourceServerIndex, int serverIndex) {
        for (RequestInfo requestInfo : requests) {
            if (requestInfo.wasSentTo(sourceServerIndex)) {
                // requests sent to source server were sent to new server as well
                logger.debug("Adding server index {} to {}", serverIndex, requestInfo);
                boolean wasAdded = requestInfo.addedSentTo(serverIndex);
                // The new index must not already be recorded for a request sent to the source.
                assert wasAdded;
            }
        }
    }


    /** Careful about executing this code as it is in the event queue or in a capture response execution */
    public void releaseBlockingRequest() throws SessionResetException {
        // forward the blocking request to remaining servers
        sendRequestToRemainingServers(requests.removeFirst());
        releaseNonBlockingRequests();
    }

    private void sendRequestToRemainingServers(RequestInfo requestInfo) throws SessionResetException {
        // A query reaches the remaining servers only as a placeholder carrying its client index
        // and sequence number.
        boolean isSendingPlaceholder = requestInfo.isQuery();
        try {
            // Snapshot taken before addedSentTo changes the record, so the log sees which servers
            // had it before release.
            Set<Integer> priorSentTo = new HashSet<Integer>(requestInfo.getServersSentTo());
            XRequestEnvelope envelope = isSendingPlaceholder ? buildPlaceHolderRequest(requestInfo.envelope) : requestInfo.envelope;
            if (logger.isTraceEnabled()) {
                if (blockingServer != null) {
                    logger.trace("Forwarding request " + requestInfo.requestNum + " to server(s) "
                            + serversLeft(requestInfo) + ": " + envelope);
                } else {
                    logger.trace("Forwarding request {} to all servers: {}", requestInfo.requestNum, envelope);
                }
            }

            for (XServerEndPointBasics server : accessor.getActiveRequestServers()) {
                // Servers already recorded for this request are skipped.
                if (requestInfo.addedSentTo(server.getIndex())) {
                    accessor.dispatchRequest(server, envelope, false);
                }
            }
            requestInfo.logRequestUnblocked(priorSentTo, isSendingPlaceholder);

            // now remove the request metadata
        } finally {
            // Released even if a dispatch throws. The caller has already taken it off the queue.
            requestInfo.release();
        }
    }

    private String serversLeft(RequestInfo requestInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (XServerEndPointBasics server : accessor.getActiveRequestServers()) {
            if (!requestInfo.wasSentTo(server.getIndex())) {
                // A length above 1 means an index already follows '['. Example: active servers 0,
                // 1, 2 with 1 already sent give "[0,2]".
                if (builder.length() > 1) {
                    builder.append(',');
                }
                builder.append(server.getIndex());
            }
        }
        builder.append(']');
        return builder.toString();
    }

    public static XRequestEnvelope buildPlaceHolderRequest(XRequestEnvelope request) {
        return QueryPlaceHolderRequestEnvelope.create(request.getClientIndex(), request.getSequenceNumber());
    }

    /**
     * Perform routine maintenance on server state by assessing next request to be forwarded
     * still queued behind a blocking request.
     */
    private void releaseNonBlockingRequests() throws SessionResetException {
        // removed the tx blocker so clean out the non-blocking requests from the queue
        while (!requests.isEmpty()) {
            RequestInfo request = requests.getFirst();
            XServerEndPointBasics thisBlockingServer = accessor.getBlockingRequestServer(request.envelope);
            if (isNotBlocking(thisBlockingServer)) {
                // release the request
                RequestInfo headRequest = requests.removeFirst();
                sendRequestToRemainingServers(headRequest);
                // at this point, recent modifications of state may occur
                // check to see it has come back around
                assert request == headRequest;
            } else if (thisBlockingServer != blockingServer) {

                // remove the blocking server from the top of the list
                // and then go through the queue and queue non-blocking requests to the new blocking server
                setBlockingServer(thisBlockingServer);
                String serverDescription = "blocking";
                Iterator<RequestInfo> it = requests.iterator();
                RequestInfo requestInfo = it.next();
                assert requestInfo == request;
                queueRequest(requestInfo, serverDescription);
                while (it.hasNext()) {
                    requestInfo = it.next();
                    thisBlockingServer = accessor.getBlockingRequestServer(requestInfo.envelope);
                    if (isApplicableToCurrentBlockingServer(thisBlockingServer)) {
                        queueRequest(requestInfo, serverDescription);
                    } else {
                        blockingServerSwitched = true;
                        break;
                    }
                }
                // At most one promotion per call.
                break;
            } else {
                // it is the same blocking server, no action required
                break;
            }
        }
        // Clearing here keeps isBlockingRequest's precondition true for the next request.
        if (requests.isEmpty()) {
            resetBlockingServer();
        }
    }

    private void queueRequest(RequestInfo requestInfo, String serverDescription) {
        logger.debug("Sending request to new {} server: {}", serverDescription, blockingServer.getIndex());
        try {
            sendRequestOnlyToBlockingServer(requestInfo, true);
        } catch (SessionResetException session) {
            // Only reached with addOnly true, where a reset is treated as impossible. It is
            // converted to an unchecked exception.
            throw new IllegalStateException("A session reset should be impossible when only queueing requests", session);
        }
    }

    private boolean isNotBlocking(XServerEndPointBasics thisBlockingServer) {
        return thisBlockingServer == null;
    }

    private boolean isApplicableToCurrentBlockingServer(XServerEndPointBasics thisBlockingServer) {
        // Applies only when no switch is pending and the request is non-blocking or for the
        // current blocking server.
        return !blockingServerSwitched && (isNotBlocking(thisBlockingServer) || thisBlockingServer == blockingServer);
    }

    public void resetRequestInfo() {
        for (RequestInfo request : requests) {
            request.release();
        }
        requests.clear();
        resetBlockingServer();
    }

    private void resetBlockingServer() {
        setBlockingServer(null);
    }

    private void setBlockingServer(@Nullable XServerEndPointBasics blockingServer) {
        this.blockingServer = blockingServer;
        blockingServerSwitched = false;
    }

}

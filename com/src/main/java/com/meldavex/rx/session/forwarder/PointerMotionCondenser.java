package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Condenses {@link com.meldavex.rx.xserver.dix.xevent.codes.EventCode#RawMotionNotify} events to have a minimum
 * delay between, and only forwards on delayed.
 *
 *
 * <p>Note, events are only condensed on the response side.
 *
 */
public class PointerMotionCondenser extends ForwarderPipelineObjectBase {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Number of milliseconds to hold off before submitting an event.
     */
    private final int delay;

    /**
     * The "host" level Request Handler. This handler simply passes requests on
     * to the next request level handler in the chain.
     */
    private final RequestHandler requestHandler;

    /**
     * The Response Handler. This handler condenses motion events and passes
     * other responses on.
     */
    private final ResponseHandler responseHandler;

    /**
     * The saved event if not sent. This is the previous
     * {@link com.meldavex.rx.xserver.dix.xevent.codes.EventCode#RawMotionNotify} event violating the
     * delay if one exists.
     */
    private XResponseEnvelope savedEvent;

    /**
     * {@link Runnable} scheduled to handle the timed forwarding of events if no other events occur before the
     * scheduled action has the chance to run.
     */
    @Nullable
    private ScheduledFuture<Void> timedForwardRunnable;

    /**
     * Constructor.
     *
     * @param executor the associated {@link com.meldavex.rx.nio.executor.NioExecutor}
     * @param serverIndex Associated server index
     * @param delay Milliseconds to hold onto an event in case another one comes in to replace it
     */
    public PointerMotionCondenser(NioExecutor executor, int serverIndex, int delay) {
        super(executor, serverIndex);
        // The delay is in milliseconds and is passed directly to the executor's scheduler.
        this.delay = delay;

        this.requestHandler = new RequestHandler();
        this.responseHandler = new ResponseHandler();

        this.savedEvent = null;
        this.timedForwardRunnable = null;
    }

    @Override
    @NotNull public EnvelopeHandler<XRequestEnvelope> getRequestHandler() {
        return requestHandler;
    }

    @Override
    public EnvelopeHandler<XResponseEnvelope> getResponseHandler() {
        return responseHandler;
    }

    // ===========================================================================
    // Private (worker methods)
    // ===========================================================================
    /**
     * Cancel any pending scheduled event forwarding.
     */
    private void cancelTimedForward() {
        if (timedForwardRunnable != null) {
            logger.debug("Canceling forward event action");
            // Passing false lets an action that is already running finish; run() clears the field
            // itself.
            timedForwardRunnable.cancel(false);
            timedForwardRunnable = null;
        }
    }

    /**
     * Discard any saved event.
     */
    private void discardSavedEvent() {
        if (savedEvent != null) {
            // Releases the one reference this class holds. The field is set to null so the
            // envelope is never released twice.
            savedEvent.release();
            savedEvent = null;
        }
    }

    /**
     * Forward the saved event.
     */
    private void forwardSavedEvent() {
        if (savedEvent != null) {
            // dispatchAndRelease takes over this class's reference, so the field is cleared
            // without a separate release.
            executor.dispatchAndRelease(getResponseSink(), savedEvent);
            savedEvent = null;
        }
    }

    /**
     * Save the enveloped event
     * and increment reference count for the message and release resources appropriately.
     * @param sourceEnvelope Enveloped event to save.
     */
    private void saveEvent(XResponseEnvelope sourceEnvelope) {
        // A newer motion event replaces the older one, and the older one is released and never
        // sent.
        discardSavedEvent();
        this.savedEvent = sourceEnvelope;
        // Keeps the envelope alive after handle returns null, until it is forwarded or discarded.
        this.savedEvent.addRef();
    }

    /**
     * Schedules a timed forward of the event after the delay period has elapsed.
     */
    private void scheduleTimedForward() {
        // The response handler checks this field before calling, so the warning is reached only
        // from other callers.
        if (timedForwardRunnable == null) {
            logger.trace("Scheduling forward event for {} ms from now", delay);
            timedForwardRunnable = executor.execute(new TimedForwardAction(), delay, TimeUnit.MILLISECONDS);
        } else {
            logger.warn("Forward event is already scheduled.");
        }

    }

    /**
     * Class designed to handle timed forwarding of the currently saved event.
     */
    private class TimedForwardAction implements Runnable {
        @Override
        public void run() {
            // Cleared before forwarding, so the next motion event can schedule a new action.
            timedForwardRunnable = null;
            forwardSavedEvent();
        }

        @Override
        public String toString() {
            return "TimedForwardAction";
        }
    }

    /**
     * The Request Handler Implementation. Simply passes all requests on to be sent to the server.
     */
    private class RequestHandler extends AbstractEnvelopeHandler<XRequestEnvelope> {
        @Override
        public EnvelopeHandler<XRequestEnvelope> handle(XRequestEnvelope envelope) {
            if (envelope.isShutdown()) {
                // Requests are always passed on, even after shutdown; only the flag records it.
                requestsShutdown = true;
            }

            return getRequestSink();
        }

        @Override
        public String toString() {
            return "PointerMotionCondenser[Server " + serverIndex + "].RequestHandler";
        }

    }

    /**
     * The Response Handler Implementation.
     * This handler saves {@link EventCode#RawMotionNotify} events and otherwise passes responses through
     * to the next appropriate point in the chain.
     */
    private class ResponseHandler extends AbstractEnvelopeHandler<XResponseEnvelope> {
        @Override
        public EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope) {
            // Once the shutdown envelope has passed, every later response is dropped.
            if (responsesShutdown) {
                // Already shut down; drop responses that arrive late
                logger.debug("Dropping response due to shutdown: {}", envelope);
                return null;
            }

            if (envelope.isEvent(EventCode.RawMotionNotify)) {
                // The timer is not restarted by later motion events. For example, with a 20 ms
                // delay and motion at 0, 5 and 12 ms, only the 12 ms event is sent, at about 20
                // ms.
                saveEvent(envelope);

                // Schedule the timed forward if it isn't already scheduled
                if (timedForwardRunnable == null) {
                    scheduleTimedForward();
                }

                // Don't forward anything for now
                return null;
            } else if (envelope.isEvent(EventCode.RawButtonPress)
                || envelope.isEvent(EventCode.RawButtonRelease)
                || envelope.isEvent(EventCode.RawKeyPress)
                || envelope.isEvent(EventCode.RawKeyRelease)
                || envelope.isEvent(EventCode.SetInputServer)) {
                // For user input events, cancel any scheduled forwarding and immediately send the latest motion notify
                // and then proceed directly past.
                cancelTimedForward();

                // Forward the currently saved event
                forwardSavedEvent();
            } else {
                // The shutdown envelope itself is still passed on below. Only the held motion
                // event is dropped.
                if (envelope.isShutdown()) { // response pipe is closing, the saved event is discarded
                    logger.debug("Shutting down response pipe");
                    cancelTimedForward();
                    discardSavedEvent();

                    responsesShutdown = true;
                }
            }

            // For button, key and input-server events, the held motion event was already
            // dispatched above. That puts the latest pointer position ahead of the input event.
            return getResponseSink();
        }

        @Override
        public String toString() {
            return "PointerMotionCondenser[Server " + serverIndex + "].ResponseHandler";
        }
    }
}

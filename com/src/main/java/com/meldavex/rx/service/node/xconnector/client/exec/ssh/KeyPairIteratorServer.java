/*
 * Hands out key pairs one at a time for SSH user authentication. Each getNext call first reads any
 * sources not yet read. It then returns preferred pairs in the order they were collected, and
 * after that asks the selector to choose from all collected pairs, passing the ones already tried.
 * The three lists persist across calls: remainingSources is used up, keyPairs only grows, and
 * attemptedKeyPairs records every pair returned. The instance is exported on construction and
 * unexported by close(), after which getNext throws IllegalStateException.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.bind.task.WorkerProgress;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.CanceledError;
import com.meldavex.rx.rmi2.AbstractService;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.service.command.PromptCanceledException;
import com.meldavex.rx.service.command.PromptInterruptedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A server that manages collecting key pairs from various sources and allows the consumer of the iterator to select
 * one key pair for authentication.
 */
public class KeyPairIteratorServer
        extends AbstractService
        implements KeyPairIterator {
    private static final Logger logger = LogManager.getLogger();

    private final String user;
    private final String host;
    private final List<KeyPairSource> sources;
    private final KeyPairClassifier classifier;
    private final KeyPairSelector selector;

    private final WorkerProgress progress;

    /**
     * Only wraps the private constructor, so the returned server is already exported.
     */
    public static @NotNull KeyPairIteratorServer create(
            InvocationEndPoint endPoint,
            String user,
            String host,
            List<KeyPairSource> sources,
            KeyPairClassifier classifier,
            KeyPairSelector selector,
            WorkerProgress progress) {

        return new KeyPairIteratorServer(endPoint, user, host, sources, classifier, selector, progress);
    }

    /**
     * Sources not yet read; each is removed before it is queried, so it is read at most once.
     */
    private final List<KeyPairSource> remainingSources = new ArrayList<>();
    /**
     * Preferred pairs not yet handed out, in collection order; entries leave this list when
     * returned.
     */
    private final List<KeyPair> remainingPreferredKeyPairs = new ArrayList<>();

    /**
     * Every collected pair, preferred or not; this is the full candidate list given to the
     * selector.
     */
    private final List<KeyPair> keyPairs = new ArrayList<>();
    /**
     * Every pair getNext has returned, including preferred ones.
     */
    private final List<KeyPair> attemptedKeyPairs = new ArrayList<>();

    private boolean closed;

    private KeyPairIteratorServer(InvocationEndPoint endPoint,
            String user,
            String host,
            List<KeyPairSource> sources,
            KeyPairClassifier classifier,
            KeyPairSelector selector,
            WorkerProgress progress) {

        super(endPoint);
        this.user = user;
        this.host = host;
        // The copy keeps the set of sources that close() closes independent of later changes to
        // the caller's list.
        this.sources = Collections.unmodifiableList(new ArrayList<>(sources));
        this.classifier = classifier;
        this.selector = selector;
        this.progress = progress;

        // Fills the queue that collectKeyPairsFromSources drains on the first getNext call.
        remainingSources.addAll(sources);

        // Export runs last, after every field is assigned.
        export();
    }

    /**
     * Gets the next key pair to use for authentication. Preferred keys will always be returned first.
     *
     * @return The next key pair. {@code null} if there are no more key pairs to return.
     * @throws RXException If there is an error getting the next key pair.
     */
    @Nullable
    @Override
    public KeyPair getNext() throws RXException {
        if (closed) {
            throw new IllegalStateException("KeyPair iterator closed");
        }


        // The first call empties remainingSources, so later calls add nothing new unless a
        // PromptInterruptedException left sources unread.
        collectKeyPairsFromSources();

        // Preferred pairs also stay in keyPairs and are recorded in attemptedKeyPairs, so the
        // selector later sees them as both available and attempted.
        if (!remainingPreferredKeyPairs.isEmpty()) {
            // the select logic always returns the first preferred key pair option
            KeyPair keyPair = remainingPreferredKeyPairs.remove(0);
            logger.info("Attempting SSH user authentication using preferred key pair: " + keyPair);

            attemptedKeyPairs.add(keyPair);
            return keyPair;
        }

        // The selector only gets read-only views and decides alone when to stop; a null result
        // ends the iteration.
        if (!keyPairs.isEmpty()) {
            // select from all collected key pairs
            KeyPair keyPair = selector.select(
                    user,
                    host,
                    Collections.unmodifiableList(keyPairs),
                    Collections.unmodifiableList(attemptedKeyPairs));

            if (keyPair != null) {
                attemptedKeyPairs.add(keyPair);
                logger.info("Attempting SSH user authentication using key pair: " + keyPair);
                return keyPair;
            }
        }


        logger.debug("No user key pair selected");
        return null;
    }

    private void collectKeyPairsFromSources()
            throws RXException {

        List<KeyPair> keyPairs = retrieveAllKeyPairsFromSources();
        if (keyPairs != null) {
            for (KeyPair keyPair : keyPairs) {
                addKeyPair(keyPair);
            }
        }
    }

    /**
     * Drains remainingSources in order and returns the combined pairs without classifying or
     * storing them; addKeyPair does that in the caller.
     */
    public List<KeyPair> retrieveAllKeyPairsFromSources()
            throws RXException {

        List<KeyPair> keyPairs = new ArrayList<>();

        while (!remainingSources.isEmpty()) {
            // The source is removed before querying, so a source that fails is not asked again on
            // a later call.
            KeyPairSource source = remainingSources.remove(0);
            logger.debug("Getting key pairs from source: {}", source);

            List<KeyPair> keyPairsFromSource = null;
            try {
                keyPairsFromSource = source.getKeyPairs();
            } catch (RXException e) {
                boolean canceled = false;
                // The cause chain is searched from the outermost cause inward, and the first
                // prompt exception found decides the outcome. An interruption aborts the whole
                // collection, leaving unread sources queued, while a cancel only skips this
                // source.
                for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                    if (cause instanceof PromptCanceledException) {
                        canceled = true; // user canceled the prompt
                        break;
                    } else if (cause instanceof PromptInterruptedException) {
                        // the prompt has been interrupted; don't keep prompting for private key passwords.
                        throw new RXException(new CanceledError(), e);
                    }
                }

                // Any other failure is shown through progress and the loop goes on. For example,
                // if the second of three sources throws, the pairs from the first and third are
                // still returned.
                if (!canceled) {
                    if (e.getError().isAlwaysLogged()) {
                        logger.warn("Error getting keys from user key source", e);
                    } else {
                        logger.debug("Error getting keys from user key source", e);
                    }
                    progress.addMessage(e.getError());
                } else {
                    logger.debug("Error getting keys from user key source: {}", e.getMessage());
                }
            }

            // This is still null when the source threw, so a failed source adds nothing.
            if (keyPairsFromSource != null) {
                keyPairs.addAll(keyPairsFromSource);
            }
        }

        return keyPairs;
    }

    /**
     * Calling it again does nothing. It closes every source from the constructor, including any
     * that were never read.
     */
    public void close() {
        if (!closed) {
            closed = true;

            for (KeyPairSource source : sources) {
                source.close();
            }

            unexport();
        }
    }

    private void addKeyPair(KeyPair keyPair) {
        logger.debug("Adding key pair: {}", keyPair);
        keyPairs.add(keyPair);

        // Only the public key is classified. Every pair goes into keyPairs, and a preferred one is
        // also queued for early return.
        if (classifier.isPreferred(user, host, keyPair.getPublicKey())) {
            logger.debug("Adding key pair to the remaining preferred list: {}", keyPair);
            remainingPreferredKeyPairs.add(keyPair);
        }
    }
}

/*
 * Wraps a standard atom factory so that each atom newly created in a session is also announced to
 * the servers. createAtom first looks the value up and, only when it is absent, creates it locally
 * and hands a create-atom request to the executor for the request sink. Every other lookup, and
 * reset, goes straight to the wrapped factory. The request sink must be set before any new atom is
 * created.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CreateAtomRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomFactory;
import com.meldavex.rx.xserver.dix.XServerAtomFactory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Session consistent atom factory.
 *
 * createAtom will be consistent within a session; newly created atoms are announced
 * to the servers through the request sink.
 */
@SuppressFBWarnings(value = {"RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS",
                             "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE"},
        justification = "This class is never serialized")
public final class SessionAtomFactory implements IAtomFactory {
    private static final Logger logger = LogManager.getLogger();

    private final NioExecutor executor;
    @NotNull
    private final IAtomFactory factory;

    // Not final and not set by the constructor; setRequestSink must run before createAtom meets an
    // unknown value.
    private EnvelopeHandler<XRequestEnvelope> requestSink;

    public SessionAtomFactory(final NioExecutor executor) {
        this.executor = executor;
        this.factory = XServerAtomFactory.create();
    }

    public void setRequestSink(final EnvelopeHandler<XRequestEnvelope> requestSink) {
        this.requestSink = requestSink;
    }

    @NotNull
    @Override
    public Atom createAtom(final String atomValue) {

        // The lookup comes first, so a value that already exists is returned without being created
        // again or announced a second time.
        Atom atom = factory.getAtomByValue(atomValue);
        if (atom == null) {
            atom = factory.createAtom(atomValue);
            logger.debug("Notifying servers of new atom {}: {}", atom.getKey(), atom.getValue());
            // The announcement carries the new key, the value's character count and the value, and
            // goes through the executor rather than straight to the sink.
            executor.dispatchAndRelease(requestSink,
                    CreateAtomRequestEnvelope.create(new RawATOM(atom.getKey()), atom.getValue().length(), atom.getValue()));
        }
        return atom;
    }

    @Nullable
    @Override
    public Atom getAtomByValue(final String atomName) {
        return factory.getAtomByValue(atomName);
    }

    @Nullable
    @Override
    public Atom getAtom(final int id) {
        return factory.getAtom(id);
    }
    @NotNull
    @Override
    public Atom getDefinedAtomByValue(final String atomName) {
        return factory.getDefinedAtomByValue(atomName);
    }

    @Override
    public int getLastAtomID() {
        return factory.getLastAtomID();
    }

    @NotNull
    @Override
    public Atom getDefinedAtom(final int id) {
        return factory.getDefinedAtom(id);
    }

    // Resets only the wrapped factory's table; nothing is sent to the servers.
    @Override
    public void reset() {
        factory.reset();
    }
}

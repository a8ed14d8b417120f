/*
 * Reads font data from the domain repository through a repository session opened by one of the
 * start factories, from either a remote or a local session factory. fetch looks up data by its
 * hash and wraps the returned bits in a ByteArrayData tagged with that hash. The session stays
 * open across fetches until close releases it.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.query.FontDataQuery;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.LocalRepositorySessionFactoryForSubject;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.node.data.ByteArrayData;
import com.meldavex.rx.service.node.data.Data;
import com.meldavex.rx.service.node.data.DataFetcher;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.security.util.Hex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Retrieves font data through the domain repository.
 */
class FontDataFetcher implements DataFetcher{

    private final IRepositorySession session;

    @NotNull
    public static FontDataFetcher start(RepositorySessionFactoryForSubject factory) throws RXException {
        try {
            IRepositorySession session = factory.getRepositorySession(false, false, null);

            return new FontDataFetcher(session);
        } catch (InvocationException e) {
            // Remote invocation failures are converted into an RXException for the caller.
            throw RXException.create(e, factory);
        }
    }

    public static FontDataFetcher start(LocalRepositorySessionFactoryForSubject factory) throws NotRunningException {
        IRepositorySession session = factory.getRepositorySession(false, false, null);

        return new FontDataFetcher(session);
    }

    private FontDataFetcher(IRepositorySession session) {
        this.session = session;
    }

    @Override
    public Data fetch(byte[] hash) throws IOException {
        try {
            FontDataSettings settings = session.query(new FontDataQuery(hash));
            // A missing entry becomes an IOException carrying the hash in hex; it is not caught by
            // the catch below because that catch covers only InvocationException and RXException.
            if (settings == null) {
                throw new IOException("Font data not found in the domain repository: " + Hex.toHex(hash));
            }
            return new ByteArrayData(settings.getElement().getBits(), hash);
        } catch (InvocationException | RXException e) {
            throw new IOException("Unable to retrieve font data from the domain repository: " + Hex.toHex(hash), e);
        }
    }

    public void close() {
        InvocationCloser.release(session);
    }
}

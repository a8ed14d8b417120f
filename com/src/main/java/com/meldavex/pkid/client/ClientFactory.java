package com.meldavex.pkid.client;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.crypto.ClientCrypto;
import com.meldavex.pkid.protocol.crypto.LocalClientCrypto;
import com.meldavex.pkid.protocol.reply.decode.ReplyDecoder;
import com.meldavex.pkid.protocol.request.encode.RequestEncoder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;

/**
 * A useful utility class that facilities the creation of {@link Client} objects. Clients are connected to the specified
 * socket address.
 * <p>
 * Use of this object is recommended for creating clients that will connect to a PKI Services Manager instance.
 * <p>
 * For all services and validation requests using the clients created from this factory, a max timeout is configurable
 * for all connecting as well as subsequent requests on the established connection. Changes will only be applied to
 * client <i>created</i> from the factory after a change.
 *
 */
final class ClientFactory {
    /**
     * Socket connect timeout value (in milliseconds).
     */
    private int timeout = 30000;

    /**
     * Socket read timeout value (in milliseconds).
     */
    private int soTimeout = 30000;

    /**
     * The socket address to connect to.
     */
    private final InetSocketAddress address;

    /**
     * The public key of PKI Services.
     */
    private final PublicKey publicKey;

    /**
     * The local private key.
     */
    private final PrivateKey privateKey;

    /**
     * Creates a <code>ClientFactory</code> targeted to the specified host and port. The public key of the PKI Services
     * Manager instance must also be provided.
     *
     * @param address
     *            The target socket address.
     * @param publicKey
     *            The PKI Services Manager's public key.
     */
    ClientFactory(final InetSocketAddress address, final PublicKey publicKey) {
        // With a null private key, create() builds a ClientCrypto holding only this public key.
        this(address, publicKey, null);
    }

    /**
     * Creates a <code>ClientFactory</code> targeted to the specified host and port. The public key of the PKI Services
     * Manager instance must also be provided.
     *
     * @param address
     *            The target socket address.
     * @param publicKey
     *            The PKI Services Manager's public key.
     * @param privateKey
     *            The local private key.
     */
    ClientFactory(final InetSocketAddress address, final PublicKey publicKey, final PrivateKey privateKey) {
        this.address = address;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * Creates a <code>ClientFactory</code> targeted to the specified host and port without a public or private key.
     *
     * @param address
     *            The target socket address.
     */
    ClientFactory(final InetSocketAddress address) {
        // create() then builds ClientCrypto with a null public key. The GetPublicKey,
        // GetTrustAnchors and Ping factories use this form, and they do not check the server key.
        this.address = address;
        this.publicKey = null;
        this.privateKey = null;
    }

    /**
     * Gets the configured socket read timeout value in milliseconds.
     *
     * @return The socket read timeout value in milliseconds.
     */
    public int getSoTimeout() {
        return this.soTimeout;
    }

    /**
     * Sets the socket read timeout value in milliseconds for clients created by this factory.
     *
     * @param soTimeout
     *            The socket read timeout value in milliseconds.
     */
    public void setSoTimeout(final int soTimeout) {
        // Only clients created after this call get the new value, because existing sockets keep
        // the timeout they were given. A value of 0 means reads wait forever, and a negative value
        // makes create() throw IllegalArgumentException.
        this.soTimeout = soTimeout;
    }

    /**
     * Gets the configured socket connection timeout value in milliseconds.
     *
     * @return The socket connection timeout value in milliseconds.
     */
    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Sets the socket connection timeout value in milliseconds for clients created by this factory.
     *
     * @param timeout
     *            The socket connection timeout value in milliseconds.
     */
    public void setTimeout(final int timeout) {
        // This also affects only clients created afterwards. A value of 0 means connect waits
        // forever, and a negative value makes create() throw IllegalArgumentException.
        this.timeout = timeout;
    }

    /**
     * Creates a <code>Client</code> object based upon the configuration of the factory then attempts to connect to the
     * specified PKI Services Manager instance.
     *
     * @return The <code>Client</code> instance chained to the PKI Services Manager instance.
     * @throws IOException
     *             is creating the client and opening the socket fails.
     */
    public Client create() throws IOException {
        // Connect to the socket endpoint.
        final Socket socket = new Socket();
        // Set before connecting so the timeout applies to every read, including the wait for each
        // reply in Client.send. A reply slower than soTimeout (30000 ms by default) raises
        // SocketTimeoutException.
        socket.setSoTimeout(this.soTimeout);
        // Connect waits at most timeout ms, 30000 by default.
        socket.connect(this.address, this.timeout);

        // 16 * 1000 = 16000 bytes, not 16384, is the largest ASN.1 object this stream will read. A
        // reply declaring a longer length is rejected.
        final ASN1InputStream input = new ASN1InputStream(socket.getInputStream(), 16 * 1000);
        final ASN1OutputStream output = ASN1OutputStream.create(socket.getOutputStream());

        final Encoder encoder;
        final Decoder decoder;

        // With a private key, LocalClientCrypto receives both keys. Otherwise ClientCrypto
        // receives only the public key. In both cases the encoder and decoder share one crypto
        // object.
        if (this.privateKey != null) {
            final LocalClientCrypto cryptoUtil = new LocalClientCrypto(this.publicKey, this.privateKey);
            encoder = RequestEncoder.create(cryptoUtil);
            decoder = ReplyDecoder.create(cryptoUtil);
        } else {
            final ClientCrypto cryptoUtil = new ClientCrypto(this.publicKey);
            encoder = RequestEncoder.create(cryptoUtil);
            decoder = ReplyDecoder.create(cryptoUtil);
        }
        // The socket is reachable only through its streams, and closing a socket stream closes the
        // socket, so Client.close() releases the connection.
        return new Client(output, input, encoder, decoder);
    }
}

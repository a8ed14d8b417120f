/*
 * Performs certificate checks by sending one verification request per call to the PKI service and
 * reading the result code in the reply. Every method opens a new Client from the inherited
 * clientFactory and sends a request whose constraint strings select the kind of check. It then
 * casts the reply to the matching reply type and closes the client in a finally block. Any result
 * other than the one a method expects becomes an InvalidCertificateException carrying the
 * service's result and messages; I/O failures propagate as IOException.
 */
package com.meldavex.pkid.client;

import com.meldavex.pkid.protocol.reply.HostVerificationReply;
import com.meldavex.pkid.protocol.reply.UserVerificationReply;
import com.meldavex.pkid.protocol.request.HostVerificationRequest;
import com.meldavex.pkid.protocol.request.UserVerificationRequest;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;

final class RemoteCertValidationService extends CertValidationService {

    RemoteCertValidationService(ClientFactory clientFactory) {
        super(clientFactory);
    }


    @Override
    public String getCertIdentities(List<X509Certificate> certificates)
            throws IOException, InvalidCertificateException {

        Client client = null;
        try {
            client = clientFactory.create();

            // The "--whoAmI" constraint asks for the identities the chain may act as. Only result
            // 34 is accepted, and the reply's match string is returned to the caller.
            String[] constraints = new String[]{"--whoAmI"};
            UserVerificationRequest request = new UserVerificationRequest(
                certificates, constraints, null);

            UserVerificationReply reply = (UserVerificationReply)client.send(request);
            if (reply.getResult() != 34) {
                throw new InvalidCertificateException(reply.getResult(), reply.getMessages());
            }
            return reply.getMatches();
        }
        finally {
            // client stays null when clientFactory.create throws, so close is attempted only on a
            // client that was actually obtained.
            if (client != null) {
                client.close();
            }
        }
    }

    @Override
    public void validateCert(List<X509Certificate> certificates)
            throws IOException, InvalidCertificateException {

        Client client = null;
        try {
            client = clientFactory.create();

            // No constraints are sent, so only the chain itself is checked. Result 33 is the only
            // accepted outcome, unlike the 0 required by the host and user checks.
            UserVerificationRequest request = new UserVerificationRequest(certificates, null, null);
            UserVerificationReply reply = (UserVerificationReply)client.send(request);
            if (reply.getResult() != 33) {
                throw new InvalidCertificateException(reply.getResult(), reply.getMessages());
            }
        }
        finally {
            if (client != null) {
                client.close();
            }
        }
    }


    @Override
    public void validateHostCert(String host, List<X509Certificate> certificates)
            throws IOException, InvalidCertificateException {

        Client client = null;
        try {
            client = clientFactory.create();

            // The host name is joined into a single constraint string; host "web01" gives
            // "--hostName web01".
            String[] constraints = new String[]{"--hostName " + host};
            HostVerificationRequest request = new HostVerificationRequest(
                certificates, constraints, null);

            HostVerificationReply reply = (HostVerificationReply)client.send(request);
            if (reply.getResult() != 0) {
                throw new InvalidCertificateException(reply.getResult(), reply.getMessages());
            }
        }
        finally {
            if (client != null) {
                client.close();
            }
        }
    }


    @Override
    public void validateUserCert(String user, List<X509Certificate> certificates)
            throws IOException, InvalidCertificateException {

        Client client = null;
        try {
            client = clientFactory.create();

            // Built the same way as the host constraint: user "u1" gives "--userID u1", and only
            // result 0 passes.
            String[] constraints = new String[]{"--userID " + user};
            UserVerificationRequest request = new UserVerificationRequest(
                certificates, constraints, null);

            UserVerificationReply reply = (UserVerificationReply)client.send(request);
            if (reply.getResult() != 0) {
                throw new InvalidCertificateException(reply.getResult(), reply.getMessages());
            }
        }
        finally {
            if (client != null) {
                client.close();
            }
        }
    }
}

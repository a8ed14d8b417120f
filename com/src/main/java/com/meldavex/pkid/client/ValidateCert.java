/*
 * Runs the certificate validation command, either standalone through main or for PkiClient through
 * execute(ValidateCertArgs, PrintStream). It resolves the service address, reads the service
 * public key, then loads the certificate chain from a file whose extension selects PKCS#12, PEM or
 * single-certificate parsing. One of four remote checks is chosen from the host, user and whoAmI
 * options. Each check's helper asks CertValidationServiceFactory for a remote service and turns
 * IOException into SERVICE_COMMUNICATIONS_FAILED. A rejected certificate surfaces as an
 * ApplicationException with CERTIFICATE_VALIDATION_FAILED, whose message and code
 * execute(String[]...) reports.
 */
package com.meldavex.pkid.client;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * <p>Main application and utility for validating a certificate.</p>
 */
public class ValidateCert {

    /**
     * Run the application with command-line arguments.
     * @param args the command-line arguments.
     */
    public static void main(String[] args) {
        int exitCode = execute(args, System.out, System.err);
        System.exit(exitCode);
    }


    /**
     * Parses arguments, performs the certificate validation, and display results.
     * @param args the command-line arguments.
     * @param out stream for primary output ({@link System#out System.out} is normal).
     * @param err stream for error output ({@link System#err System.err} is normal).
     * @return one of these exit codes: {@link PkiClient#COMMAND_SUCCESSFUL COMMAND_SUCCESSFUL},
     * {@link PkiClient#INVALID_ARGUMENTS INVALID_ARGUMENTS},
     * {@link PkiClient#INVALID_PKI_SERVICE INVALID_PKI_SERVICE}
     * {@link PkiClient#INVALID_PUBLIC_KEY_FILE INVALID_PUBLIC_KEY_FILE},
     * {@link PkiClient#INVALID_CERTIFICATE_FILE INVALID_CERTIFICATE_FILE},
     * {@link PkiClient#SERVICE_COMMUNICATIONS_FAILED SERVICE_COMMUNICATIONS_FAILED},
     * {@link PkiClient#CERTIFICATE_VALIDATION_FAILED CERTIFICATE_VALIDATION_FAILED}
     */
    public static int execute(String[] args, PrintStream out, PrintStream err) {

        ValidateCertArgs validateArgs;
        try {
            validateArgs = ValidateCertArgs.parse(args);
        }
        catch (InvalidArgumentsException e) {
            // Flushing out before writing to err keeps earlier primary output ahead of the error
            // text when both streams reach one console. Unlike PkiClient's validate, the usage
            // line printed here has no command word.
            out.flush();
            err.println(e.getMessage());
            err.println("Usage: " + ValidateCertArgs.getUsage());
            return PkiClient.INVALID_ARGUMENTS;
        }

        try {
            execute(validateArgs, out);
        }
        catch (ApplicationException e) {
            out.flush();
            err.println(e.getMessage());
            return e.getCode();
        }

        return PkiClient.COMMAND_SUCCESSFUL;
    }


    /**
     * Performs the certificate validation, and display results.
     * @param args the arguments.
     * @param out stream for primary output ({@link System#out System.out} is normal).
     * @throws ApplicationException error codes are:
     * <ul>
     * <li>{@link PkiClient#INVALID_PKI_SERVICE INVALID_PKI_SERVICE}</li>
     * <li>{@link PkiClient#INVALID_PUBLIC_KEY_FILE INVALID_PUBLIC_KEY_FILE},</li>
     * <li>{@link PkiClient#INVALID_CERTIFICATE_FILE INVALID_CERTIFICATE_FILE},</li>
     * <li>{@link PkiClient#SERVICE_COMMUNICATIONS_FAILED SERVICE_COMMUNICATIONS_FAILED},</li>
     * <li>{@link PkiClient#CERTIFICATE_VALIDATION_FAILED CERTIFICATE_VALIDATION_FAILED}</li>
     * </ul>
     */
    public static void execute(ValidateCertArgs args, PrintStream out) throws ApplicationException {

        // Only InvalidCertificateException is caught here; ApplicationExceptions from loading the
        // address, key and certificates pass through with their own codes. The address and key are
        // resolved before the certificate file is read, so when several inputs are bad, the
        // address error is the one reported.
        try {
            InetSocketAddress serviceAddress = PkiClient.getServiceAddress(args.getServiceAddress());

            PublicKey servicePublicKey = PkiClient.getServicePublicKey(args.getServiceKeyFile());

            List<X509Certificate> certificates = getCertificates(args.getCertFile());

            // Host takes precedence over user, then whoAmI, then a plain chain check.
            // ValidateCertArgs.create rejects any two of the first three together, so for parsed
            // arguments at most one of those conditions holds.
            if (args.getHost() != null) {
                validateHostCert(serviceAddress, servicePublicKey, certificates, args.getHost());
                out.println("Certificate is valid. Identity is valid.");
            }
            else if (args.getUser() != null) {
                validateUserCert(serviceAddress, servicePublicKey, certificates, args.getUser());
                out.println("Certificate is valid. Identity is valid.");
            }
            else if (args.isWhoAmI()){
                String matches = getCertIdentities(serviceAddress, servicePublicKey, certificates);
                out.println("Certificate is valid. Allowed Identities: " + matches);
            }
            else {
                validateCert(serviceAddress, servicePublicKey, certificates);
                out.println("Certificate is valid. Identity was not checked.");
            }
        }
        catch (InvalidCertificateException e) {
            String message;
            // Results 32 and 31 keep the certificate valid but reject the identity. Any other
            // result reports the certificate itself as invalid and quotes only the first service
            // message: result 7 with messages {"m1", "m2"} gives "Certificate is not valid (error
            // 7): m1".
            int code = e.getResult();
            if (code == 32) {
                message = "Certificate is valid. Identity is not valid (no maps for this cert).";
            } else if (code == 31) {
                message = "Certificate is valid. Identity is not valid for this cert.";
            } else {
                if (e.getMessages().length > 0) {
                    message = "Certificate is not valid (error " + e.getResult() + "): " +
                            e.getMessages()[0];
                } else {
                    message = "Certificate is not valid (error " + e.getResult() + ").";
                }
            }
            // Every outcome here ends in the same exit code. The InvalidCertificateException is
            // not attached as the cause, so only the built message survives.
            throw new ApplicationException(message, PkiClient.CERTIFICATE_VALIDATION_FAILED);
        }
    }


    /**
     * Prefix for the IOException message in each of the four service helper methods below.
     */
    private static final String SERVICE_COMM_ERROR = "Service communication error: ";



    /**
     * Reads every PEM block in file order and converts those typed "CERTIFICATE", skipping all
     * other block types. A file with no certificate blocks therefore yields an empty list rather
     * than an error.
     */
    private static List<X509Certificate> readCertificatesFromPem(String pemFilename) throws IOException, GeneralSecurityException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        // try-with-resources closes the PemReader, and with it the underlying FileReader, even
        // when parsing a block throws.
        try (PemReader parser = new PemReader(new FileReader(pemFilename))) {
            PemObject o = parser.readPemObject();
            for (; o != null; o = parser.readPemObject()) {
                if (o.getType().equals("CERTIFICATE")) {
                    X509Certificate x509Cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(o.getContent()));
                    certificates.add(x509Cert);
                }
            }
        }
        return certificates;
    }

    private static List<X509Certificate> getCertificates(String certFileValue)
            throws ApplicationException {

        // The text after the last dot is lowercased, so "chain.PEM" selects the "pem" case. A name
        // with no dot keeps the empty string and falls to the default error.
        String lcFileExtension = "";
        int dotIndex = certFileValue.lastIndexOf('.');
        if (dotIndex != -1) {
            lcFileExtension = certFileValue.substring(dotIndex + 1).toLowerCase();
        }

        try {
            switch (lcFileExtension) {
                case "pfx":
                case "p12": {
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    ks.load(new FileInputStream(certFileValue), new char[0]);
                    // Each call to aliases() returns a fresh enumeration, so nextElement() here
                    // yields the first alias, and only that entry's chain is used.
                    // getCertificateChain returns null for an entry holding no chain, such as a
                    // trusted-certificate entry, which leads to the error below.
                    String first = ks.aliases().hasMoreElements() ? ks.aliases().nextElement() : null;
                    Certificate[] chain = first == null ? null : ks.getCertificateChain(first);
                    if (chain == null) {
                        throw new ApplicationException("No certificate chain in " + certFileValue, PkiClient.INVALID_CERTIFICATE_FILE);
                    }
                    List<X509Certificate> list = new ArrayList<X509Certificate>();
                    for (Certificate c : chain) {
                        list.add((X509Certificate) c);
                    }
                    return list;
                }
                case "pem":
                    return readCertificatesFromPem(certFileValue);
                case "cer":
                case "crt": {
                    // generateCertificate reads one certificate, either DER or Base64 with PEM
                    // markers, so a .cer or .crt file always yields a one-element list.
                    CertificateFactory factory = CertificateFactory.getInstance("X.509");
                    X509Certificate cert = (X509Certificate) factory.generateCertificate(new FileInputStream(certFileValue));
                    return Collections.singletonList(cert);
                }
                default:
                    throw new ApplicationException("Unknown file extension: " + certFileValue, PkiClient.INVALID_CERTIFICATE_FILE);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new ApplicationException("Error reading " + certFileValue + ": " + e.getMessage(), PkiClient.INVALID_CERTIFICATE_FILE, e);
        }
    }


    /**
     * Returns the identity string the service reports for the chain. InvalidCertificateException
     * is passed up for execute to translate. Any IOException from getRemote or the check becomes
     * SERVICE_COMMUNICATIONS_FAILED, keeping only its message.
     */
    public static String getCertIdentities(
        InetSocketAddress serviceAddress, PublicKey servicePublicKey,
        List<X509Certificate> certificates)
        throws ApplicationException, InvalidCertificateException {

        try {
            CertValidationService service = CertValidationServiceFactory
                .getRemote(serviceAddress, servicePublicKey);
            return service.getCertIdentities(certificates);
        }
        catch (IOException e) {
            throw new ApplicationException(SERVICE_COMM_ERROR + e.getMessage(),
                PkiClient.SERVICE_COMMUNICATIONS_FAILED);
        }
    }


    /**
     * Same pattern as getCertIdentities, but it checks the chain alone and returns nothing on
     * success.
     */
    public static void validateCert(
        InetSocketAddress serviceAddress, PublicKey servicePublicKey,
        List<X509Certificate> certificates)
        throws ApplicationException, InvalidCertificateException {
        try {
            CertValidationService service = CertValidationServiceFactory
                .getRemote(serviceAddress, servicePublicKey);
            service.validateCert(certificates);
        }
        catch (IOException e) {
            throw new ApplicationException(SERVICE_COMM_ERROR + e.getMessage(),
                PkiClient.SERVICE_COMMUNICATIONS_FAILED);
        }
    }


    /**
     * The argument order differs: this method takes certificates then user, while the service call
     * takes user first.
     */
    public static void validateUserCert(
        InetSocketAddress serviceAddress, PublicKey servicePublicKey,
        List<X509Certificate> certificates, String user)
        throws ApplicationException, InvalidCertificateException {

        try {
            CertValidationService service = CertValidationServiceFactory
                .getRemote(serviceAddress, servicePublicKey);
            service.validateUserCert(user, certificates);
        }
        catch (IOException e) {
            throw new ApplicationException(SERVICE_COMM_ERROR + e.getMessage(),
                PkiClient.SERVICE_COMMUNICATIONS_FAILED);
        }
    }


    /**
     * Checks the chain against a host identity; like the other helpers, it creates a new remote
     * service for each call.
     */
    public static void validateHostCert(
        InetSocketAddress serviceAddress, PublicKey servicePublicKey,
        List<X509Certificate> certificates, String host)
        throws ApplicationException, InvalidCertificateException {

        try {
            CertValidationService service = CertValidationServiceFactory
                .getRemote(serviceAddress, servicePublicKey);
            service.validateHostCert(host, certificates);
        }
        catch (IOException e) {
            throw new ApplicationException(SERVICE_COMM_ERROR + e.getMessage(),
                PkiClient.SERVICE_COMMUNICATIONS_FAILED);
        }
    }
}

package com.meldavex.pkid.client;

import com.meldavex.pkid.protocol.util.ServiceAddress;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.KeyFileReader;
import com.meldavex.security.keyfile.PublicKeyFile;
import com.meldavex.security.keyfile.UnsupportedKeyFileException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

/**
 * <p>PKI Client main application. If executed with no arguments, the program will display usage
 * information.</p>
 */
public class PkiClient {

    /** Validate command */
    public static final String VALIDATE_COMMAND = "validate";

    /** Ping command */
    public static final String PING_COMMAND = "ping";

    /** Get public key command */
    public static final String GETPUBLICKEY_COMMAND = "pubkey";

    /** Get trust anchors command */
    public static final String GETTRUSTANCHORS_COMMAND = "anchors";

    /** Exit code for successful command. */
    public static final int COMMAND_SUCCESSFUL = 0;

    /** Exit code for invalid command arguments. */
    public static final int INVALID_ARGUMENTS = 1;

    /** Exit code for a nonexistent or invalid PKI service. */
    public static final int INVALID_PKI_SERVICE = 2;

    /** Exit code for an invalid PKI service public key file. */
    public static final int INVALID_PUBLIC_KEY_FILE = 3;

    /** Exit code for an invalid certificate file. */
    public static final int INVALID_CERTIFICATE_FILE = 4;

    /** Exit code for PKI service communication failure. */
    public static final int SERVICE_COMMUNICATIONS_FAILED = 5;

    /** Exit code for certificate validation failure. */
    public static final int CERTIFICATE_VALIDATION_FAILED = 6;


    /**
     * Run the client application with command-line arguments.
     * @param args the command-line arguments.
     */
    public static void main(String[] args) {
        // System.exit lives only in main so execute can be called with other streams and return
        // its code without ending the JVM.
        int exitCode = execute(args, System.out, System.err);
        System.exit(exitCode);
    }


    /**
     * Parses the command-line arguments and performs the operation specified by the command.
     * @param args the command-line arguments.
     * @param out stream for primary output ({@link System#out System.out} is normal).
     * @param err stream for error output ({@link System#err System.err} is normal).
     * @return one of the exit codes
     */
    public static int execute(String[] args, PrintStream out, PrintStream err) {
        PkiClientArgs pkiClientArgs;
        try {
            pkiClientArgs = PkiClientArgs.parse(args);
        }
        catch (InvalidArgumentsException e) {
            // Flushing out before writing to err keeps earlier normal output ahead of the error
            // text when both streams share one console.
            out.flush();
            err.println(e.getMessage());
            PkiClientArgs.printUsages(getJavaCommandLine(), err);
            return INVALID_ARGUMENTS;
        }

        // Commands match case-insensitively, so "VALIDATE" runs validate; a name matching none of
        // them falls through to the usage message below.
        String command = pkiClientArgs.getCommand();
        if (command.equalsIgnoreCase(VALIDATE_COMMAND)) {
            return validate(pkiClientArgs.getCommandArgs(), out, err);
        }
        if (command.equalsIgnoreCase(GETTRUSTANCHORS_COMMAND)) {
            return getTrustAnchors(pkiClientArgs.getCommandArgs(), out, err);
        }
        if (command.equalsIgnoreCase(PING_COMMAND)) {
            return ping(pkiClientArgs.getCommandArgs(), out, err);
        }
        if (command.equalsIgnoreCase(GETPUBLICKEY_COMMAND)) {
            return getPublicKey(pkiClientArgs.getCommandArgs(), out, err);
        }

        out.flush();
        err.println("Invalid command: " + command);
        PkiClientArgs.printUsages(getJavaCommandLine(), err);
        return INVALID_ARGUMENTS;
    }


    /**
     * Creates an <code>InetSocketAddress</code> object for the specified service address.
     * @param serviceAddressValue the PKI service address value.
     * @return the object.
     * @throws ApplicationException with an error code and message. The possible error codes are:
     * <ul>
     * <li>{@link #INVALID_PKI_SERVICE}</li>
     * </ul>
     */
    static InetSocketAddress getServiceAddress(String serviceAddressValue)
        throws ApplicationException {

        // With no --service option the service is looked up on localhost.
        if (serviceAddressValue == null) {
            serviceAddressValue = "localhost";
        }

        InetSocketAddress address;
        try {
            // 18081 is passed to ServiceAddress.parse along with the value; the usage text shows
            // the port as optional.
            address = ServiceAddress.parse(serviceAddressValue, 18081);
        }
        catch (IllegalArgumentException e) {
            throw new ApplicationException(
                "Invalid PKI service address: " + serviceAddressValue,
                INVALID_PKI_SERVICE, e);
        }

        // A hostname that cannot be resolved is reported here as INVALID_PKI_SERVICE, before any
        // key or certificate file is read, not later as a communication failure.
        if (address.isUnresolved()) {
            throw new ApplicationException(
                "Unable to resolve PKI service hostname: " + address.getHostName(),
                INVALID_PKI_SERVICE);
        }

        return address;
    }


    static String formatServiceAddressForDisplay(InetSocketAddress address) {
        return new StringBuffer()
            .append(address.getAddress().getHostAddress())
            .append(':')
            .append(address.getPort())
            .toString();
    }


    /**
     * Reads a <code>PublicKey</code> object from a file.
     * @param serviceKeyFileValue the public key file.
     * @return the public key.
     * @throws ApplicationException with an error code and message. The possible error codes are:
     * <ul>
     * <li>{@link #INVALID_PUBLIC_KEY_FILE}</li>
     * </ul>
     */
    static PublicKey getServicePublicKey(String serviceKeyFileValue) throws ApplicationException {

        // Every failure below, including a readable file of the wrong kind, maps to
        // INVALID_PUBLIC_KEY_FILE; only the message differs.
        try {
            KeyFile file = KeyFileReader.read(serviceKeyFileValue);
            // KeyFileReader can return other kinds of key file, and only a public key file is
            // accepted here.
            if (!(file instanceof PublicKeyFile)) {
                throw new ApplicationException(
                    "Invalid public key file: " + serviceKeyFileValue,
                    INVALID_PUBLIC_KEY_FILE);
            }

            return ((PublicKeyFile) file).getPublicKey();
        }
        catch (FileNotFoundException e) {
            // This catch must stay ahead of the IOException one, because FileNotFoundException is
            // a subclass and would otherwise be unreachable, which is a compile error.
            throw new ApplicationException(
                "Public key file not found: " + serviceKeyFileValue,
                INVALID_PUBLIC_KEY_FILE, e);

        }
        catch (IOException e) {
            throw new ApplicationException(
                "Error reading public key file: " + serviceKeyFileValue,
                INVALID_PUBLIC_KEY_FILE, e);

        }
        catch (UnsupportedKeyFileException e) {
            throw new ApplicationException(
                "Unsupported public key file format: " + serviceKeyFileValue,
                INVALID_PUBLIC_KEY_FILE, e);

        }
        catch (InvalidKeyFileException e) {
            throw new ApplicationException(
                "Invalid public key file: " + serviceKeyFileValue,
                INVALID_PUBLIC_KEY_FILE, e);

        }
        catch (InvalidKeyEncodingException e) {
            throw new ApplicationException(
                "Invalid public key file: " + serviceKeyFileValue,
                INVALID_PUBLIC_KEY_FILE, e);
        }
        catch (NoSuchAlgorithmException e) {
            throw new ApplicationException(
                "Invalid public key file: " + serviceKeyFileValue,
                INVALID_PUBLIC_KEY_FILE, e);
        }
        catch (InvalidKeySpecException e) {
            throw new ApplicationException(
                "Invalid public key file: " + serviceKeyFileValue,
                INVALID_PUBLIC_KEY_FILE, e);
        }
    }


    /**
     * Gets the value for the named argument at an index position.
     * @param args the arguments.
     * @param index the index position.
     * @return the value.
     * @throws InvalidArgumentsException with an error message.
     */
    static String getArgValue(String[] args, int index) throws InvalidArgumentsException {
        // index points just past an option name, so args[index - 1] is that option and is named in
        // the message. A following token that starts with "-" is taken as the next option, so a
        // value cannot begin with a dash.
        if (index >= args.length || args[index].startsWith("-")) {
            throw new InvalidArgumentsException("No value for " + args[index - 1]);
        }
        return args[index];
    }


    /**
     * Each command handler follows the same pattern. It parses its own arguments and, on a parse
     * error, prints that command's usage and returns INVALID_ARGUMENTS. Otherwise it runs the
     * command and returns the failure's code.
     */
    private static int validate(String[] args, PrintStream out, PrintStream err) {

        ValidateCertArgs validateArgs;
        try {
            validateArgs = ValidateCertArgs.parse(args);
        }
        catch (InvalidArgumentsException e) {
            out.flush();
            err.println(e.getMessage());
            err.println("Usage: " + VALIDATE_COMMAND + " " + ValidateCertArgs.getUsage());
            return INVALID_ARGUMENTS;
        }

        try {
            ValidateCert.execute(validateArgs, out);
        }
        catch (ApplicationException e) {
            out.flush();
            err.println(e.getMessage());
            // The code carried by the ApplicationException becomes the exit code that main passes
            // to System.exit.
            return e.getCode();
        }

        return COMMAND_SUCCESSFUL;
    }


    private static int ping(String[] args, PrintStream out, PrintStream err) {

        PingArgs pingArgs;
        try {
            pingArgs = PingArgs.parse(args);
        }
        catch (InvalidArgumentsException e) {
            out.flush();
            err.println(e.getMessage());
            err.println("Usage: " + PING_COMMAND + " " + PingArgs.getUsage());
            return INVALID_ARGUMENTS;
        }

        try {
            Ping.execute(pingArgs, out);
        }
        catch (ApplicationException e) {
            out.flush();
            err.println(e.getMessage());
            return e.getCode();
        }

        return COMMAND_SUCCESSFUL;
    }


    private static int getTrustAnchors(String[] args, PrintStream out, PrintStream err) {

        GetTrustAnchorsArgs getTrustAnchorsArgs;
        try {
            getTrustAnchorsArgs = GetTrustAnchorsArgs.parse(args);
        }
        catch (InvalidArgumentsException e) {
            out.flush();
            err.println(e.getMessage());
            err.println("Usage: " + GETTRUSTANCHORS_COMMAND + " " + GetTrustAnchorsArgs.getUsage());
            return INVALID_ARGUMENTS;
        }

        try {
            GetTrustAnchors.execute(getTrustAnchorsArgs, out);
        }
        catch (ApplicationException e) {
            out.flush();
            err.println(e.getMessage());
            return e.getCode();
        }

        return COMMAND_SUCCESSFUL;
    }


    private static int getPublicKey(String[] args, PrintStream out, PrintStream err) {

        GetPublicKeyArgs getPublicKeyArgs;
        try {
            getPublicKeyArgs = GetPublicKeyArgs.parse(args);
        }
        catch (InvalidArgumentsException e) {
            out.flush();
            err.println(e.getMessage());
            err.println("Usage: " + GETPUBLICKEY_COMMAND + " " + GetPublicKeyArgs.getUsage());
            return INVALID_ARGUMENTS;
        }

        try {
            GetPublicKey.execute(getPublicKeyArgs, out);
        }
        catch (ApplicationException e) {
            out.flush();
            err.println(e.getMessage());
            return e.getCode();
        }

        return COMMAND_SUCCESSFUL;
    }


    /**
     * Printed as the prefix of every usage line.
     */
    private static String getJavaCommandLine() {
        return "java -jar pki-client.jar";
    }
}

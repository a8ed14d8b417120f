/*
 * Parses the validate command's options into an immutable value and enforces which combinations
 * are allowed. Short options match case-sensitively and long ones case-insensitively, and every
 * token not starting with "-" is taken as the certificate file. A null service address is left for
 * PkiClient.getServiceAddress, which falls back to "localhost".
 */
package com.meldavex.pkid.client;

class ValidateCertArgs {

    public static String getUsage() {
        return "[--service <pki-host>[:port]]" +
            " --key <public-key-file>" +
            " [--whoAmI]" +
            " [--hostName <host-identity>]" +
            " [--userID <user-identity>]" +
            " <certificate-file>";
    }


    public static ValidateCertArgs parse(String[] args) throws InvalidArgumentsException {

        String serviceAddress = null;
        String serviceKeyFile = null;
        String host = null;
        String user = null;
        boolean whoAmI = false;
        String certFile = null;

        for (int i = 0; i < args.length; i++) {

            // Service address
            if ("-s".equals(args[i]) || "--service".equalsIgnoreCase(args[i])) {
                // Pre-incrementing i consumes the option's value. getArgValue rejects a missing
                // value or one starting with "-", so {"-k"} fails with "No value for -k". A
                // repeated option overwrites the earlier value.
                serviceAddress = PkiClient.getArgValue(args, ++i);
            }
            // Service public key file
            else if ("-k".equals(args[i]) || "--key".equalsIgnoreCase(args[i])) {
                serviceKeyFile = PkiClient.getArgValue(args, ++i);
            }
            // Hostname
            else if ("-t".equals(args[i]) || "--hostName".equalsIgnoreCase(args[i])) {
                host = PkiClient.getArgValue(args, ++i);
            }
            // User name
            else if ("-u".equals(args[i]) || "--userID".equalsIgnoreCase(args[i])) {
                user = PkiClient.getArgValue(args, ++i);
            }
            // Who Am I
            else if ("-w".equals(args[i]) || "--whoAmI".equalsIgnoreCase(args[i])) {
                // A flag only; it consumes no following token.
                whoAmI = true;
            }
            // Unknown argument
            else if (args[i].startsWith("-")) {
                // Any other dash token is rejected, including a lone "-".
                throw new InvalidArgumentsException("Invalid argument: " + args[i]);
            }
            // Certificate file
            else {
                // A later positional token replaces an earlier one: "a.pem b.pem" keeps b.pem.
                certFile = args[i];
            }
        }

        return create(serviceAddress, serviceKeyFile, host, user, whoAmI, certFile);
    }


    public static ValidateCertArgs create(
        String serviceAddress, String serviceKeyFile, String host, String user, boolean whoAmI,
        String certFile)
        throws InvalidArgumentsException {

        // The checks run in this order, so with no arguments at all the reported error is the
        // missing key file, not the missing certificate file.
        if (serviceKeyFile == null) {
            throw new InvalidArgumentsException("No public key file specified for the service");
        }

        if (certFile == null) {
            throw new InvalidArgumentsException("No certificate file specified");
        }

        // At most one of host, user and whoAmI may be set, which lets ValidateCert.execute pick a
        // single check.
        if (host != null && user != null) {
            throw new InvalidArgumentsException("Both host name and user name specified");
        }

        if (host != null && whoAmI) {
            throw new InvalidArgumentsException("Both host name and who am I specified");
        }

        if (user != null && whoAmI) {
            throw new InvalidArgumentsException("Both user name and who am I specified");
        }

        return new ValidateCertArgs(serviceAddress, serviceKeyFile, host, user, whoAmI, certFile);
    }


    /**
     * Performs no validation; create is the path that enforces the rules above.
     */
    ValidateCertArgs(
        String serviceAddress, String serviceKeyFile, String host, String user, boolean whoAmI, String certFile) {

        this.serviceAddress = serviceAddress;
        this.serviceKeyFile = serviceKeyFile;
        this.host = host;
        this.user = user;
        this.whoAmI = whoAmI;
        this.certFile = certFile;
    }


    public String getServiceAddress() {
        return this.serviceAddress;
    }


    public String getServiceKeyFile() {
        return this.serviceKeyFile;
    }

    public String getHost() {
        return this.host;
    }

    public String getUser() {
        return this.user;
    }

    public boolean isWhoAmI() {
        return this.whoAmI;
    }

    public String getCertFile() {
        return this.certFile;
    }


    private final String serviceAddress;
    private final String serviceKeyFile;
    private final String host;
    private final String user;
    private final boolean whoAmI;
    private final String certFile;
}

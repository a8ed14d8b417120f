package com.meldavex.pkid.client;

/**
 * Holds the command-line arguments for a "get trust anchors" request.
 * Also knows how to parse command-line arguments into a { @link GetTrustAnchorsArgs } object.
 *
 */
public class GetTrustAnchorsArgs {
	private final String serviceAddress;

	/**
	 * The usage text for this command, returned by getUsage().
	 */
	protected static final String USAGE_STRING = "[-s | --service] <pki-host>[:port]";
	/**
	 * Constructs a { @link GetTrustAnchorsArgs } object using the argument values provided.
	 *
	 * @param serviceAddress
	 *            The host name and port number of the PKI Services Manager
	 */
	GetTrustAnchorsArgs(final String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	/**
	 * Gets the usage string.
	 */
	public static String getUsage() {
		return USAGE_STRING;
	}

	/**
	 * Parses the command-line arguments into a { @link GetTrustAnchorsArgs } object.
	 *
	 * @param args
	 *            The command-line arguments
	 * @return a { @link GetTrustAnchorsArgs } object
	 * @throws InvalidArgumentsException
	 */
	public static GetTrustAnchorsArgs parse(final String[] args) throws InvalidArgumentsException {
		String serviceAddress = null;

		// The last address given wins. "-s" is case-sensitive and "--service" is not. Other
		// arguments starting with "-" are rejected, and bare arguments are taken as the address.
		for (int i = 0; i < args.length; i++) {
			if ("-s".equals(args[i])|| "--service".equalsIgnoreCase(args[i])) {
				i++;
				serviceAddress = PkiClient.getArgValue(args, i);
			} else if (args[i].startsWith("-")) {
				throw new InvalidArgumentsException("Invalid argument: " + args[i]);
			} else {
				serviceAddress = args[i];
			}
		}
		// With no address argument, the object is built with a null address.
		return new GetTrustAnchorsArgs(serviceAddress);
	}

	/**
	 * @return the fqdn of the service
	 */
	public String getServiceAddress() {
		return serviceAddress;
	}
}

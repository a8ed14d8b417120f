package com.meldavex.pkid.client;

/**
 * Holds the command-line arguments for a "ping" request.
 * Also knows how to parse command-line arguments into a { @link PingArgs } object.
 *
 */
class PingArgs {
	private final String serviceAddress;

	/**
	 * Constructs a { @link PingArgs } object using the argument values provided.
	 *
	 * @param serviceAddress
	 *            The host name and port number of the PKI Services Manager
	 */
	PingArgs(final String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	/**
	 * Gets the usage string.
	 */
	public static String getUsage() {
		return "[-s | --service] <pki-host>[:port]";
	}

	/**
	 * Parses the command-line arguments into a { @link PingArgs } object.
	 *
	 * @param args The command-line arguments
	 * @return a { @link PingArgs } object
	 * @throws InvalidArgumentsException
	 */
	public static PingArgs parse(final String[] args) throws InvalidArgumentsException {
		String serviceAddress = null;

		// The last address given wins. "-s" must match exactly, while "--service" ignores case.
		// Other arguments starting with "-" raise InvalidArgumentsException, and bare arguments
		// are taken as the address.
		for (int i = 0; i < args.length; i++) {
			if ("-s".equals(args[i])|| "--service".equalsIgnoreCase(args[i])) {
				// Advances past the option so its value is not read again as an argument.
				i++;
				serviceAddress = PkiClient.getArgValue(args, i);
			} else if (args[i].startsWith("-")) {
				throw new InvalidArgumentsException("Invalid argument: " + args[i]);
			} else {
				serviceAddress = args[i];
			}
		}
		// Returns an object with a null address when no address was supplied.
		return create(serviceAddress);
	}

	/**
	 * Returns a new <code>PingArgs</code> object set with the given service address.
	 *
	 * @param serviceAddress - the service address to set
	 * @return a <code>PingArgs</code> object
	 */
	public static PingArgs create(final String serviceAddress) {
		return new PingArgs(serviceAddress);
	}

	/**
	 * @return the fqdn of the service
	 */
	public String getServiceAddress() {
		return serviceAddress;
	}
}

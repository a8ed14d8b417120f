package com.meldavex.pkid.client;

/**
 * Holds the command-line arguments for a "get public key" request.
 * Also knows how to parse command-line arguments into a { @link GetPublicKeyArgs } object.
 *
 */
public class GetPublicKeyArgs {
	private final String serviceAddress;

	GetPublicKeyArgs(final String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	/**
	 * Gets the usage string.
	 */
	public static String getUsage() {
		return "[-s | --service] <pki-host>[:port]";
	}

	/**
	 * Parses the command-line arguments into a { @link GetPublicKeyArgs } object.
	 *
	 * @param args The command-line arguments
	 * @return a { @link GetPublicKeyArgs } object
	 * @throws InvalidArgumentsException
	 */
	public static GetPublicKeyArgs parse(final String[] args) throws InvalidArgumentsException {
		String serviceAddress = null;

		// The last address given wins. "-s" is matched case-sensitively and "--service"
		// case-insensitively. Any other argument starting with "-" is rejected, and any other bare
		// argument is taken as the address.
		for (int i = 0; i < args.length; i++) {
			if ("-s".equals(args[i])|| "--service".equalsIgnoreCase(args[i])) {
				// Skips past the option so its value is not parsed again as an argument.
				i++;
				serviceAddress = PkiClient.getArgValue(args, i);
			} else if (args[i].startsWith("-")) {
				throw new InvalidArgumentsException("Invalid argument: " + args[i]);
			} else {
				serviceAddress = args[i];
			}
		}
		// With no address in the arguments, the address stays null and is passed on as null.
		return create(serviceAddress);
	}

	/**
	 * Returns a new <code>GetPublicKeyArgs</code> object set with the given service address.
	 *
	 * @param serviceAddress - the service address to set
	 * @return a <code>GetPublicKeyArgs</code> object
	 */
	public static GetPublicKeyArgs create(final String serviceAddress) {
		return new GetPublicKeyArgs(serviceAddress);
	}

	/**
	 * @return the fqdn of the service
	 */
	public String getServiceAddress() {
		return serviceAddress;
	}
}

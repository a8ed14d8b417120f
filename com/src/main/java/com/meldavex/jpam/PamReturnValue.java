/*
 * Maps each numeric PAM result code to a Java constant with a readable text, so native results can
 * be switched on by name. fromId turns a code into its constant and getId goes back the other way.
 * toString yields the description rather than the constant name.
 */
package com.meldavex.jpam;

/**
 * The result codes of the PAM library (the PAM_* values of security/_pam_types.h).
 */
public enum PamReturnValue {
	/**
	 * The codes run 0..31 in declaration order, so each id happens to equal its ordinal, but
	 * fromId matches on id alone.
	 */
	PAM_SUCCESS(0, "Successful function return."),
	PAM_OPEN_ERR(1, "dlopen() failure when dynamically loading a service module."),
	PAM_SYMBOL_ERR(2, "Symbol not found."),
	PAM_SERVICE_ERR(3, "Error in service module."),
	PAM_SYSTEM_ERR(4, "System error."),
	PAM_BUF_ERR(5, "Memory buffer error."),
	PAM_PERM_DENIED(6, "Permission denied."),
	PAM_AUTH_ERR(7, "Authentication failure."),
	PAM_CRED_INSUFFICIENT(8, "Can not access authentication data due to insufficient credentials."),
	PAM_AUTHINFO_UNAVAIL(9, "Underlying authentication service can not retrieve authentication information."),
	PAM_USER_UNKNOWN(10, "User not known to the underlying authentication module."),
	PAM_MAXTRIES(11, "An authentication service has maintained a retry count which has been reached."),
	PAM_NEW_AUTHTOK_REQD(12, "New authentication token required."),
	PAM_ACCT_EXPIRED(13, "User account has expired."),
	PAM_SESSION_ERR(14, "Can not make/remove an entry for the specified session."),
	PAM_CRED_UNAVAIL(15, "Underlying authentication service can not retrieve user credentials unavailable."),
	PAM_CRED_EXPIRED(16, "User credentials expired."),
	PAM_CRED_ERR(17, "Failure setting user credentials."),
	PAM_NO_MODULE_DATA(18, "No module specific data is present."),
	PAM_CONV_ERR(19, "Conversation error."),
	PAM_AUTHTOK_ERR(20, "Authentication token manipulation error."),
	PAM_AUTHTOK_RECOVERY_ERR(21, "Authentication information cannot be recovered."),
	PAM_AUTHTOK_LOCK_BUSY(22, "Authentication token lock busy."),
	PAM_AUTHTOK_DISABLE_AGING(23, "Authentication token aging disabled."),
	PAM_TRY_AGAIN(24, "Preliminary check by password service."),
	PAM_IGNORE(25, "Ignore underlying account module regardless of whether the control flag is required, optional, or sufficient."),
	PAM_ABORT(26, "Critical error (?module fail now request)."),
	PAM_AUTHTOK_EXPIRED(27, "User's authentication token has expired."),
	PAM_MODULE_UNKNOWN(28, "Module is not known."),
	PAM_BAD_ITEM(29, "Bad item passed to pam_*_item()."),
	PAM_CONV_AGAIN(30, "Conversation function is event driven and data is not available yet."),
	PAM_INCOMPLETE(31, "Please call this function again to complete authentication stack.");

	/**
	 * The PAM code, distinct for each constant, which fromId relies on to return a single match.
	 */
	private final int id;
	private final String description;

	PamReturnValue(final int id, final String description) {
		this.id = id;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The value with the given code.
	 *
	 * @throws IllegalArgumentException if no PAM result has that code
	 */
	public static PamReturnValue fromId(final int id) throws IllegalArgumentException {
		// A linear search over all 32 constants; e.g. fromId(7) returns PAM_AUTH_ERR, while
		// fromId(32) or any negative code throws.
		for (final PamReturnValue value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		throw new IllegalArgumentException("Unknown PAM return value: " + id);
	}

	@Override
	public String toString() {
		// So string concatenation shows, e.g., "Authentication failure."; use name() to get the
		// constant's name.
		return description;
	}
}

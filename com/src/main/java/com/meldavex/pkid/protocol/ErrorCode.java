/*
 * Numeric status codes for replies, grouped by tens so that the tens digit gives the area. 0 means
 * success, 10 to 18 are processing failures, 19 to 29 are certificate validation results, 30 to 34
 * are mapping results and 40 to 47 are CRL results. Each group opens with a STATUS_*_ERRORS base
 * value, so a caller can find the group by integer division by ten.
 */
package com.meldavex.pkid.protocol;

public interface ErrorCode {
    public static final int PROTOCOL_STATUS_OK = 0;
    public static final int PROTOCOL_STATUS_PROCESS_ERRORS = 10;
    public static final int PROTOCOL_STATUS_UNK_COMMAND = 11;
    public static final int PROTOCOL_STATUS_EXCEPTION = 12;
    public static final int PROTOCOL_STATUS_SYNTAX_ERROR = 13;
    public static final int PROTOCOL_STATUS_IGNORED = 14;
    public static final int PROTOCOL_STATUS_PROCESS_ERROR = 15;
    public static final int PROTOCOL_STATUS_FAILED = 16;
    public static final int PROTOCOL_STATUS_SIGNATURE_MISMATCH = 17;
    public static final int PROTOCOL_STATUS_FORMAT_ERROR = 18;

    /**
     * Value 19 sits just below the certificate group's base of 20, so a tens-digit test puts it
     * with the processing codes.
     */
    public static final int PROTOCOL_CERT_EXCLUDED = 19;
    public static final int PROTOCOL_STATUS_CERT_ERRORS = 20;
    public static final int PROTOCOL_CERT_VALID = 20; // Shares its value with PROTOCOL_STATUS_CERT_ERRORS.
    public static final int PROTOCOL_CERT_INVALID = 21;
    public static final int PROTOCOL_CERT_NO_PATH = 22;
    public static final int PROTOCOL_CERT_REVOKED = 23;
    public static final int PROTOCOL_CERT_NO_TRUST = 24;
    public static final int PROTOCOL_UNK_VALID_ERROR = 25;
    public static final int PROTOCOL_CERT_PATH_EXCEEDED = 26;
    public static final int PROTOCOL_CERT_POLICY = 27;
    public static final int PROTOCOL_CERT_BAD_SIGNATURE = 28;
    public static final int PROTOCOL_CERT_EXTENSION = 29;

    /**
     * Codes 31 to 34 all describe a valid certificate, so a status in the 30s is not always a
     * failure.
     */
    public static final int PROTOCOL_STATUS_MAP_ERRORS = 30;
    public static final int PROTOCOL_CERT_VALID_CONSTRAINED = 31;
    public static final int PROTOCOL_CERT_VALID_BUT_NO_MAP = 32;
    // Used when the request does not have any constraints, that is, the constraints sequence is empty.
    public static final int PROTOCOL_CERT_VALID_NO_CONSTRAINTS = 33;
    // Used when the request included only the --whoAmI option.
    public static final int PROTOCOL_CERT_VALID_WHO_AM_I = 34;

    /**
     * CRL codes run from 40 to 47, with 41 for an unknown CRL error.
     */
    public static final int PROTOCOL_STATUS_CRL_ERRORS = 40;
    public static final int PROTOCOL_UNK_CRL_ERROR = 41;
    public static final int PROTOCOL_CRL_NO_BASE = 42;
    public static final int PROTOCOL_CRL_EXPIRED = 43;
    public static final int PROTOCOL_CRL_BAD_SIGNATURE = 44;
    public static final int PROTOCOL_CRL_EXTENSION = 45;
    public static final int PROTOCOL_CRL_IDP_MISMATCH = 46;
    public static final int PROTOCOL_CRL_NOT_AVAILABLE = 47;
}

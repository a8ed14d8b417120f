/*
 * Holds the SSH algorithm names, preference lists and small integer codes shared across the client
 * as compile-time constants. Interface fields are implicitly public static final, so code that
 * reads them gets the values inlined when compiled. IdentityImpl adds the public-key names below
 * to its supported list in preference order and selects the first (for ECDSA, the one equal to the
 * key type). Its sign method then maps the selected name to a hash: SHA256, SHA384 or SHA512 for
 * the listed names, and SHA1 for all others.
 */
package com.meldavex.ssh.util;

/**
 * SSH constants.
 */
public interface Pk_RXSSH {
    
    // supported encryption algorithms in order of preference
    // For FIPS compliant mode, please refer to DefaultAlgorithmFactory.FIPS_CIPHERS
    public static final String CIPHER_ALGORITHMS = "aes128-ctr,"
                                                    + "aes128-cbc,aes192-ctr,"
                                                    + "aes192-cbc,aes256-ctr,"
                                                    + "aes256-cbc,3des-ctr,"
                                                    + "3des-cbc,"
                                                    + "blowfish-ctr,"
                                                    + "blowfish-cbc," + "arcfour,arcfour128,arcfour256";

    // supported compressions algorithms
    public static final String COMPRESSION_ALGORITHMS = "none";

    // supported MAC algorithms
    // For FIPS compliant mode, please refer to DefaultAlgorithmFactory.FIPS_MACS
    public static final String MAC_ALGORITHMS = "hmac-sha256," + "hmac-sha2-256," + "hmac-sha1," + "hmac-ripemd160," + "hmac-sha1-96," + "hmac-md5," + "hmac-md5-96," + "hmac-sha512,"
                                                 + "hmac-sha2-512," + "";

    // supported key exchange algorithms
    public static final String KEY_EXCHANGE_ALGORITHMS = "diffie-hellman-group-exchange-sha256,"
                                                        + "diffie-hellman-group-exchange-sha1,"
                                                        + "diffie-hellman-group14-sha1,"
                                                        + "diffie-hellman-group1-sha1,"
                                                        + "ecdh-sha2-nistp" + "256,"
                                                        + "ecdh-sha2-nistp" + "384,"
                                                        + "ecdh-sha2-nistp" + "521";

    // supported user auth methods
    public static final String USER_AUTH_METHODS = "secure-token@meldavex.com,publickey,keyboard-interactive,password,";

    // supported server host key algorithms in order of preference
    public static final String SERVER_HOST_KEY_ALGORITHMS = "ecdsa-sha2-nistp521" + ","
                                                            + "ecdsa-sha2-nistp384" + ","
                                                            + "ecdsa-sha2-nistp256" + ","
                                                            + "rsa-sha2-512" + ","
                                                            + "rsa-sha2-256" + ","
                                                            + "ssh-rsa-sha2-256@meldavex.com" + ","
                                                            + "ssh-rsa" + ","
                                                            + "ssh-dss";
    /**
     * These int codes are unique only within their own prefix group; 0 is also STATE_OPENING,
     * SESSION_STATE_CONNECTING, RSTATE_STARTING and others, so a bare value does not show which
     * group it came from.
     */
    public static final int HOST_KEY_MATCH = 0;
    public static final int HOST_KEY_MISMATCH = 1;
    public static final int HOST_KEY_UNKNOWN = 2;
    public static final int STATE_OPENING = 0;
    public static final int STATE_OPEN = 1;
    public static final int STATE_CLOSING = 2;
    public static final int STATE_CLOSED = 3;
    /**
     * These reuse the same 0 to 3 values as the STATE_ group above.
     */
    public static final int SESSION_STATE_CONNECTING = 0;
    public static final int SESSION_STATE_CONNECTED = 1;
    public static final int SESSION_STATE_DISCONNECTING = 2;
    public static final int SESSION_STATE_DISCONNECTED = 3;
    /**
     * Six distinct read-state codes, 0 through 5.
     */
    public static final int RSTATE_STARTING = 0;
    public static final int RSTATE_READING_FIRST_BLOCK = 1;
    public static final int RSTATE_READING_BODY = 2;
    public static final int RSTATE_READING_MAC = 3;
    public static final int RSTATE_PARSING_MESSAGE = 4;
    public static final int RSTATE_READING_BAD_PACKET = 5;
    /**
     * These strings match the name-list field names of the SSH key exchange init message, one per
     * negotiated category and direction.
     */
    public static final String CAT_KEY_EXCHANGE_ALGORITHM = "kex_algorithms";
    public static final String CAT_SERVER_HOST_KEY_ALGORITHM = "server_host_key_algorithms";
    public static final String CAT_ENCRYPTION_ALGORITHM_CLIENT_TO_SERVER = "encryption_algorithms_client_to_server";
    public static final String CAT_ENCRYPTION_ALGORITHM_SERVER_TO_CLIENT = "encryption_algorithms_server_to_client";
    public static final String CAT_MAC_ALGORITHM_CLIENT_TO_SERVER = "mac_algorithms_client_to_server";
    public static final String CAT_MAC_ALGORITHM_SERVER_TO_CLIENT = "mac_algorithms_server_to_client";
    public static final String CAT_COMPRESSION_ALGORITHM_CLIENT_TO_SERVER = "compression_algorithms_client_to_server";
    public static final String CAT_COMPRESSION_ALGORITHM_SERVER_TO_CLIENT = "compression_algorithms_server_to_client";
    public static final int KEYTYPE_PUBLIC = 0;
    public static final int KEYTYPE_PRIVATE = 1;
    /**
     * The numbering differs between groups: RSA is 0 here but KEYTYPE_SSHRSA is 1, and DSA is 1
     * here but KEYTYPE_SSHDSS is 0, so the two groups cannot be used in place of each other.
     */
    public static final int ALGORITHM_RSA = 0;
    public static final int ALGORITHM_DSA = 1;
    public static final int KEYTYPE_SSHDSS = 0;
    public static final int KEYTYPE_SSHRSA = 1;
    /**
     * These hold the same strings as SSH_DSS and SSH_RSA further down.
     */
    public static final String KEYTYPENAME_SSHDSS = "ssh-dss";
    public static final String KEYTYPENAME_SSHRSA = "ssh-rsa";
    public static final int POLICY_REJECT_UNKNOWN_HOSTS = 0;
    public static final int POLICY_PROMPT_TO_ADD_UNKNOWN_HOSTS = 1;
    public static final int POLICY_ADD_UNKNOWN_HOSTS = 2;
    /**
     * Although no modifier is written, interface fields are still public, static and final.
     */
    static final String PROPERTYNAME_STATE = "state";
    static final String PROPERTYNAME_CHANNELCOUNT = "channelCount";
    static final String PROPERTYNAME_SERVERCIPHER = "serverCipher";

    // BEGIN CIPHER ALGORITHMS --------------------------------------
    public static final String CIPHER_3DES_CBC = "3des-cbc";
    public static final String CIPHER_3DES_CTR = "3des-ctr";
    /**
     * Neither des-cbc nor none appears in CIPHER_ALGORITHMS; every other cipher name in this block
     * does.
     */
    public static final String CIPHER_DES_CBC = "des-cbc";
    public static final String CIPHER_BLOWFISH_CBC = "blowfish-cbc";
    public static final String CIPHER_BLOWFISH_CTR = "blowfish-ctr";
    public static final String CIPHER_AES128_CBC = "aes128-cbc";
    public static final String CIPHER_AES128_CTR = "aes128-ctr";
    public static final String CIPHER_AES192_CBC = "aes192-cbc";
    public static final String CIPHER_AES192_CTR = "aes192-ctr";
    public static final String CIPHER_AES256_CBC = "aes256-cbc";
    public static final String CIPHER_AES256_CTR = "aes256-ctr";
    public static final String CIPHER_ARCFOUR = "arcfour";
    public static final String CIPHER_ARCFOUR128 = "arcfour128";
    public static final String CIPHER_ARCFOUR256 = "arcfour256";
    public static final String CIPHER_NONE = "none";

    // END CIPHER ALGORITHMS ---------------------------------------
    // BEGIN MAC ALGORITHMS -----------------------------------
    public static final String HMAC_SHA1 = "hmac-sha1";
    /**
     * Both the sha256 and sha2-256 spellings (and both 512 spellings) are listed in
     * MAC_ALGORITHMS; only HMAC_NONE is left out of that list.
     */
    public static final String HMAC_SHA256 = "hmac-sha256";
    public static final String HMAC_SHA2_256 = "hmac-sha2-256";
    public static final String HMAC_SHA512 = "hmac-sha512";
    public static final String HMAC_SHA2_512 = "hmac-sha2-512";
    public static final String HMAC_SHA1_96 = "hmac-sha1-96";
    public static final String HMAC_MD5 = "hmac-md5";
    public static final String HMAC_MD5_96 = "hmac-md5-96";
    public static final String HMAC_RIPEMD160 = "hmac-ripemd160";
    public static final String HMAC_NONE = "none";
    // END MAC ALGORITHMS ---------------------------------------

    // BEGIN MESSAGE DIGESTS AND CURVES -----------------------------------
    public static final String MESSAGE_DIGEST_SHA1 = "sha-1";
    /**
     * These lowercase hyphenated digest names differ from the "SHA256"-style names that
     * IdentityImpl.sign passes to the private key operation.
     */
    public static final String MESSAGE_DIGEST_SHA256 = "sha-256";
    public static final String MESSAGE_DIGEST_SHA384 = "sha-384";
    public static final String MESSAGE_DIGEST_SHA512 = "sha-512";
    /**
     * These are the standard curve names for NIST P-256, P-384 and P-521, the curves behind the
     * SSH_ECDSA_256, 384 and 521 names.
     */
    public static final String EC_NISTP_256 = "secp256r1";
    public static final String EC_NISTP_384 = "secp384r1";
    public static final String EC_NISTP_521 = "secp521r1";
    public static final String MESSAGE_DIGEST_MD5 = "md5";
    // END MESSAGE DIGESTS AND CURVES ---------------------------------------

    public static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";
    /**
     * PKCS12 and JKS are keystore type names accepted by java.security.KeyStore.getInstance.
     */
    public static final String KEYSTORE_TYPE_JKS = "JKS";
    public static final String KEYSTORE_TYPE_BCFKS = "BCFKS";
    /**
     * "dsa" is not a substring of "ssh-dss", so a contains test with DSA would not match DSS key
     * types; IdentityImpl tests for "dss" instead.
     */
    public static final String RSA = "rsa";
    public static final String DSA = "dsa";
    public static final String COMPRESSION_NONE = "none";
    public static final String COMPRESSION_ZLIB = "zlib";
    public static final String COMPRESSION_ZLIB_DELAYED = COMPRESSION_ZLIB + "@openssh.com";

    // "SHA1PRNG" is the non-FIPS PRNG
    public static final String SHA1PRNG = "SHA1PRNG";

    // "FIPS186PRNG" is the Crypto-J PRNG specific to FIPS
    public static final String FIPS_CRYPTOJ = "FIPS186PRNG";

    // "FIPS-186-2-ChangeNotice-1-X" is the BCFIPS PRNG specific to FIPS
    public static final String FIPS_JCRYPTO = "FIPS-186-2-ChangeNotice-1-X";

    public static final String FIPS186 = "FIPS186";
    // authentication method names
    public static final String PUBLICKEY = "publickey";
    
    /**
     * USER_AUTH_METHODS lists every method here except GSSAPI, and it ends with a trailing comma.
     */
    public static final String KEYBOARD_INTERACTIVE = "keyboard-interactive";
    public static final String PASSWORD = "password";
    public static final String SECURE_TOKEN = "secure-token@meldavex.com";
    public static final String GSSAPI = "gssapi-with-mic";

    
    /**
     * For plain RSA keys, IdentityImpl adds rsa-sha2-512 first, so it becomes the default
     * selection and signs with SHA512; rsa-sha2-256 signs with SHA256.
     */
    public static final String RSA_SHA256 = "rsa-sha2-256";
    public static final String RSA_SHA512 = "rsa-sha2-512";

    /**
     * ssh-rsa and ssh-dss fall through to the SHA1 default in IdentityImpl.sign, as do
     * x509v3-sign-rsa, x509v3-ssh-rsa and both x509v3 DSS names.
     */
    public static final String SSH_RSA = "ssh-rsa";
    /**
     * This name maps to SHA256 in IdentityImpl.sign and is offered after both rsa-sha2 names.
     */
    public static final String SSH_RSA_SHA256_ATM = "ssh-rsa-sha2-256@meldavex.com";
    public static final String SSH_DSS = "ssh-dss";
    public static final String X509V3_SIGN_RSA = "x509v3-sign-rsa";
    /**
     * IdentityImpl offers this name only for certificate keys whose length is at least 2048 bits,
     * and puts it first. A 1024-bit certificate key therefore defaults to x509v3-sign-rsa and is
     * signed with SHA1.
     */
    public static final String X509V3_RSA_SHA256 = "x509v3-rsa2048-sha256";
    public static final String X509V3_SIGN_DSS = "x509v3-sign-dss";
    public static final String X509V3_SSH_RSA = "x509v3-ssh-rsa";
    public static final String X509V3_SSH_DSS = "x509v3-ssh-dss";

    /**
     * The three ECDSA names are this prefix plus the curve size, for example "ecdsa-sha2-nistp" +
     * "384". IdentityImpl selects the one equal to the key's type, or nistp256 if none matches.
     * Signing uses SHA256 for 256, SHA384 for 384 and SHA512 for 521.
     */
    public static final String SSH_ECDSA_SHA2_NISTP = "ecdsa-sha2-nistp";
    public static final String SSH_ECDSA_256 = SSH_ECDSA_SHA2_NISTP + "256";
    public static final String SSH_ECDSA_384 = SSH_ECDSA_SHA2_NISTP + "384";
    public static final String SSH_ECDSA_521 = SSH_ECDSA_SHA2_NISTP + "521";
    public static final String SSH_CLIENT_KEYPAIR_ID = "rwebsshclient";
    /**
     * The mode strings are the uppercase forms of the -cbc and -ctr suffixes on the cipher names
     * above.
     */
    public static final String CBC_MODE = "CBC";
    public static final String CTR_MODE = "CTR";
    /**
     * 262144 bytes is 256 × 1024, that is 256 KiB.
     */
    public final static int OPENSSH_MAX_PACKET_SIZE = 262144;
    
}

/*
 * Shared constants: the name-lists offered in algorithm negotiation, the algorithm, key and method
 * names they draw on, and small int codes for host key checks, states and key types. The
 * name-lists are comma-separated with no spaces, in the form of RFC 4251 5. When sent in a
 * client's KEXINIT, their order is the preference order (RFC 4253 7.1). Interface fields are
 * implicitly public, static and final, so the modifiers written here add nothing.
 */
package com.meldavex.ssh.util;

public interface Pk_RXSSH
{
	/**
	 * Every entry here also has its own CIPHER_ constant below. des-cbc and none have constants
	 * but are not in this list.
	 */
	static final String CIPHER_ALGORITHMS = "aes128-ctr," + 
											"aes128-cbc," +
											"aes192-ctr," + 
											"aes192-cbc," + 
											"aes256-ctr," +
											"aes256-cbc," +
											"3des-ctr," +
											"3des-cbc," +
											"blowfish-ctr," +
											"blowfish-cbc," +
											"arcfour," +
											"arcfour128," +
											"arcfour256";

	/**
	 * Only "none" is offered, though zlib names are defined below.
	 */
	static final String COMPRESSION_ALGORITHMS = "none";

	/**
	 * The -96 entries are the truncated variants that AbstractHMac cuts to 12 bytes.
	 */
	static final String MAC_ALGORITHMS = "hmac-sha256," + "hmac-sha2-256," + "hmac-sha1,"+ "hmac-ripemd160,"+ "hmac-sha1-96,"+ "hmac-md5,"+ "hmac-md5-96," +
											"hmac-sha512," + "hmac-sha2-512," ;

	
	/**
	 * The group exchange names run on the messages of KexDHGEXMessage, numbers 30 to 34.
	 */
	static final String KEY_EXCHANGE_ALGORITHMS = "diffie-hellman-group-exchange-sha256,diffie-hellman-group-exchange-sha1,diffie-hellman-group14-sha1,diffie-hellman-group1-sha1,ecdh-sha2-nistp256,ecdh-sha2-nistp384,ecdh-sha2-nistp521";
	
	static final String USER_AUTH_METHODS = "secure-token@meldavex.com,publickey,keyboard-interactive,password,"; 
	//(secure-token will be at the first place)
	static final String SERVER_HOST_KEY_ALGORITHMS = "ecdsa-sha2-nistp521,"+ "ecdsa-sha2-nistp384,"+ "ecdsa-sha2-nistp256,"+ "rsa-sha2-512,"+"rsa-sha2-256,"+"ssh-rsa-sha2-256@meldavex.com,"+ "ssh-rsa," + "ssh-dss";

	static final int HOST_KEY_MATCH = 0;
	static final int HOST_KEY_MISMATCH = 1;
	static final int HOST_KEY_UNKNOWN = 2;

	static final int STATE_OPENING = 0;
	static final int STATE_OPEN = 1;
	static final int STATE_CLOSING = 2;
	static final int STATE_CLOSED = 3;

	static final int SESSION_STATE_CONNECTING = 0;
	static final int SESSION_STATE_CONNECTED = 1;
	static final int SESSION_STATE_DISCONNECTING = 2;
	static final int SESSION_STATE_DISCONNECTED = 3;

	/**
	 * Numbered in the order the parts of a binary packet arrive: first block, body, then MAC.
	 */
	static final int RSTATE_STARTING = 0;
	static final int RSTATE_READING_FIRST_BLOCK = 1;
	static final int RSTATE_READING_BODY = 2;
	static final int RSTATE_READING_MAC = 3;
	static final int RSTATE_PARSING_MESSAGE = 4;
	static final int RSTATE_READING_BAD_PACKET = 5;

	/**
	 * Spelled as the name-list fields of KEXINIT in RFC 4253 7.1.
	 */
	static final String CAT_KEY_EXCHANGE_ALGORITHM = "kex_algorithms";
	static final String CAT_SERVER_HOST_KEY_ALGORITHM = "server_host_key_algorithms";
	static final String CAT_ENCRYPTION_ALGORITHM_CLIENT_TO_SERVER = "encryption_algorithms_client_to_server";
	static final String CAT_ENCRYPTION_ALGORITHM_SERVER_TO_CLIENT = "encryption_algorithms_server_to_client";
	static final String CAT_MAC_ALGORITHM_CLIENT_TO_SERVER = "mac_algorithms_client_to_server";
	static final String CAT_MAC_ALGORITHM_SERVER_TO_CLIENT = "mac_algorithms_server_to_client";
	static final String CAT_COMPRESSION_ALGORITHM_CLIENT_TO_SERVER = "compression_algorithms_client_to_server";
	static final String CAT_COMPRESSION_ALGORITHM_SERVER_TO_CLIENT = "compression_algorithms_server_to_client";

	static final int KEYTYPE_PUBLIC = 0;
	static final int KEYTYPE_PRIVATE = 1;

	static final int ALGORITHM_RSA = 0;
	static final int ALGORITHM_DSA = 1;
	static final int ALGORITHM_ECDSA = 2;

	/**
	 * Each KEYTYPE_ code has a KEYTYPENAME_ string with the same suffix: KEYTYPE_ECDSA_384, value
	 * 3, pairs with "ecdsa-sha2-nistp384".
	 */
	static final int KEYTYPE_SSHDSS = 0;
	static final int KEYTYPE_SSHRSA = 1;
	static final int KEYTYPE_ECDSA_256 = 2;
	static final int KEYTYPE_ECDSA_384 = 3;
	static final int KEYTYPE_ECDSA_521 = 4;
		
	static final String KEYTYPENAME_SSHDSS = "ssh-dss";
	static final String KEYTYPENAME_SSHRSA = "ssh-rsa";
	static final String KEYTYPENAME_ECDSA_256 = "ecdsa-sha2-nistp256";
	static final String KEYTYPENAME_ECDSA_384 = "ecdsa-sha2-nistp384";
	static final String KEYTYPENAME_ECDSA_521 = "ecdsa-sha2-nistp521";

	static final int POLICY_REJECT_UNKNOWN_HOSTS = 0;
	static final int POLICY_PROMPT_TO_ADD_UNKNOWN_HOSTS = 1;
	static final int POLICY_ADD_UNKNOWN_HOSTS = 2;

	static final String PROPERTYNAME_STATE = "state";
	static final String PROPERTYNAME_CHANNELCOUNT = "channelCount";
	static final String PROPERTYNAME_SERVERCIPHER = "serverCipher";

	static final String CIPHER_3DES_CBC = "3des-cbc";
	static final String CIPHER_3DES_CTR = "3des-ctr";
	static final String CIPHER_DES_CBC = "des-cbc";
	
	static final String CIPHER_BLOWFISH_CBC = "blowfish-cbc";
	static final String CIPHER_BLOWFISH_CTR = "blowfish-ctr";
	
	static final String CIPHER_AES128_CBC = "aes128-cbc";
	static final String CIPHER_AES128_CTR = "aes128-ctr";

	static final String CIPHER_AES192_CBC = "aes192-cbc";
	static final String CIPHER_AES192_CTR = "aes192-ctr";

	static final String CIPHER_AES256_CBC = "aes256-cbc";
	static final String CIPHER_AES256_CTR = "aes256-ctr";

	static final String CIPHER_ARCFOUR = "arcfour";
	static final String CIPHER_ARCFOUR128 = "arcfour128";
	static final String CIPHER_ARCFOUR256 = "arcfour256";
	
	/**
	 * "none" is the RFC 4253 6 name for no cipher, MAC or compression, which is also the state
	 * before the first key exchange.
	 */
	static final String CIPHER_NONE = "none";

	static final String HMAC_SHA1 = "hmac-sha1";
	static final String HMAC_SHA256 = "hmac-sha256";
	static final String HMAC_SHA2_256 = "hmac-sha2-256";
	static final String HMAC_SHA512 = "hmac-sha512";
	static final String HMAC_SHA2_512 = "hmac-sha2-512";
	/**
	 * The -96 names keep the first 12 bytes of the full digest, as AbstractHMac.doFinal does when
	 * getDigestLength() is shorter than the digest.
	 */
	static final String HMAC_SHA1_96 = "hmac-sha1-96";
	static final String HMAC_MD5 = "hmac-md5";
	static final String HMAC_MD5_96 = "hmac-md5-96";
	static final String HMAC_RIPEMD160 = "hmac-ripemd160";
	
	static final String HMAC_NONE = "none";
	

	static final String MESSAGE_DIGEST_SHA1 = "sha-1";
	static final String MESSAGE_DIGEST_SHA256 = "sha-256";
	static final String MESSAGE_DIGEST_SHA384 = "sha-384";
	static final String MESSAGE_DIGEST_SHA512 = "sha-512";

	/**
	 * Standard JCE curve names, matching the nistp256, nistp384 and nistp521 of RFC 5656.
	 */
	static final String EC_NISTP_256 = "secp256r1";
	static final String EC_NISTP_384 = "secp384r1";
	static final String EC_NISTP_521 = "secp521r1";

	static final String MESSAGE_DIGEST_MD5 = "md5";
	
	/**
	 * Java KeyStore type names; BCFKS is the Bouncy Castle FIPS keystore type.
	 */
	static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";
	static final String KEYSTORE_TYPE_JKS = "JKS";
	static final String KEYSTORE_TYPE_BCFKS="BCFKS";
	
	static final String RSA = "rsa";
	static final String DSA = "dsa";

	static final String COMPRESSION_NONE = "none";
	static final String COMPRESSION_ZLIB = "zlib";
	static final String COMPRESSION_ZLIB_DELAYED = "zlib@openssh.com";

	/**
	 * SHA1PRNG is a standard JCA SecureRandom algorithm name.
	 */
	static final String SHA1PRNG = "SHA1PRNG";
	static final String FIPS_CRYPTOJ = "FIPS186PRNG";
	static final String FIPS_JCRYPTO = "FIPS-186-2-ChangeNotice-1-X";
	static final String FIPS186 = "FIPS186";
	
	/**
	 * Method names from RFC 4252 (publickey, password), RFC 4256 (keyboard-interactive) and RFC
	 * 4462 (gssapi-with-mic). SECURE_TOKEN is the first entry of USER_AUTH_METHODS.
	 */
	static final String PUBLICKEY = "publickey";
	static final String KEYBOARD_INTERACTIVE = "keyboard-interactive";
	static final String PASSWORD = "password";
	static final String SECURE_TOKEN = "secure-token@meldavex.com";
	static final String GSSAPI = "gssapi-with-mic";

	/**
	 * The RSA signature names of RFC 8332, which use SHA-256 and SHA-512 in place of ssh-rsa's
	 * SHA-1.
	 */
	static final String RSA_SHA256 = "rsa-sha2-256";
	static final String RSA_SHA512 = "rsa-sha2-512";
	
	static final String SSH_RSA = "ssh-rsa";
	static final String SSH_RSA_SHA256_ATM = "ssh-rsa-sha2-256@meldavex.com";
	static final String SSH_DSS = "ssh-dss";
	static final String X509V3_SIGN_RSA = "x509v3-sign-rsa";
	static final String X509V3_RSA_SHA256 = "x509v3-rsa2048-sha256";
	static final String X509V3_SIGN_DSS = "x509v3-sign-dss";
	/**
	 * x509v3-ssh-rsa and x509v3-ssh-dss are names from RFC 6187.
	 */
	static final String X509V3_SSH_RSA = "x509v3-ssh-rsa";
	static final String X509V3_SSH_DSS = "x509v3-ssh-dss";
	
	/**
	 * Prefix that appears before the curve type in ECDSA key types.
	 */
	static final String SSH_ECDSA_SHA2_NISTP = "ecdsa-sha2-nistp";
	/**
	 * SSH_ECDSA_SHA2_NISTP followed by the bit size: "ecdsa-sha2-nistp" + "384" gives
	 * SSH_ECDSA_384.
	 */
	static final String SSH_ECDSA_256 = "ecdsa-sha2-nistp256";
	static final String SSH_ECDSA_384 = "ecdsa-sha2-nistp384";
	static final String SSH_ECDSA_521 = "ecdsa-sha2-nistp521";
	
	
	static final String SSH_CLIENT_KEYPAIR_ID = "rwebsshclient";
	
	// using this for ctr for AES and others.
	static final String CBC_MODE = "CBC";
	static final String CTR_MODE = "CTR";
	/**
	 * 262144 is 256 * 1024, the same bound that MessageReader.MAX_PACKET_LENGTH puts on
	 * packet_length.
	 */
	static final int OPENSSH_MAX_PACKET_SIZE = 262144;
	
}

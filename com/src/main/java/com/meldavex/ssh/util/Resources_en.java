/*
 * Supplies English text for exception and prompt messages through the standard ListResourceBundle
 * lookup, which maps each short code to its message. Because the class name ends in _en,
 * ResourceBundle picks it for English locales of its base name. Numbered placeholders such as {0},
 * {1} and {2} mark arguments that a caller fills in when it formats the text. The host-key prompts
 * take up to three such arguments: the host, the key type and the fingerprint.
 */
package com.meldavex.ssh.util;

import java.util.ListResourceBundle;

/**
 * Base English resource bundle for exception messages, keyed by short message codes.
 *
 * @see java.util.ResourceBundle
 */
public final class Resources_en extends ListResourceBundle {
    /**
     * ListResourceBundle calls this on the first lookup and loads the pairs into its own table, so
     * the order of the rows below has no effect on which message a key returns.
     */
    public Object[][] getContents() { return contents; }

    /**
     * Each row is a pair: a key code, then its message text. The codes are shared with whatever
     * code raises these messages. Renaming a key makes every lookup of the old code throw
     * MissingResourceException, and the same happens for any locale variant that lacks the key and
     * has no parent bundle supplying it. Placeholder numbers must match the argument order the
     * caller passes. For example, in "al" the {1} is the key type and the {2} is the fingerprint.
     * Messages with embedded \n are multi-line prompts shown as one block.
     */
    private static final Object[][] contents = {
        {"aa", "Disconnect channel {0}"},
        {"ab", "Channel {0} request ({1})"},
        {"ac", "Channel request failed: {0}"},
        {"ad", "Key exchange failed: {0}"},
        {"ae", "Unexpected message - {0}"},
        {"af", "Unknown message type - {0}"},
        {"ag", "Connection closed due to interrupt"},
        {"ah", "Unknown compression: {0}"},
        {"ai", "Set channel {0} extended output adapter"},
        {"aj", "Set channel {0} input adapter"},
        {"ak", "Set channel {0} output adapter"},
        {"al", "WARNING: REMOTE HOST KEY DOES NOT MATCH KNOWN KEY.\n \nThe {0} host key does not match the known key that the \nsecure shell client expects for this host. This can occur \nwhen the host key is changed by the host administrator. \nIf the host administrator has not changed the host key, \nan unauthorized person may be eavesdropping on your connection \n(man-in-the-middle attack).\n \nThe fingerprint for the {1} key sent by the remote host is\n{2}.\n \nPlease contact your system administrator."},
        {"am", "The authenticity of host {0} cannot be established.\n\nThe {1} key fingerprint is {2}.\n\nAre you sure you want to continue connecting?"},
        {"an", "Algorithm negotiation failed"},
        {"ao", "Algorithm negotiation failed for {0}"},
        {"ap", "Unknown key exchange algorithm - {0}"},
        {"aq", "Key exchange failed: Signature verification failed"},
        {"ar", "Invalid packet length"},
        {"as", "Invalid packet padding length"},
        {"at", "MAC error"},
        {"au", "Unexpected EOF"},
        {"av", "Cipher not allowed in FIPS mode: {0}"},
        {"bq", "Unable to load keystore file"},
        {"bt", "Unable to read keystore file"},
        {"bz", "Unable to write SSH client keypair to store"},
        {"ax", "HMAC not allowed in FIPS mode: {0}"},
        {"bs", "Keystore type \"{0}\" is not available from the provider"},
        {"ay", "Unknown cipher algorithm: {0}"},
        {"br", "Unknown key algorithm: {0}"},
        {"a0", "Unknown HMAC algorithm: {0}"},
        {"bv", "Unknown message digest algorithm: {0}"},
        {"b0", "Unknown security provider: {0}"},
        {"a5", "Disconnect session {0}"},
        {"a6", "Unknown server host key algorithm: {0}"},
        {"a7", "Host key not verifiable"},
        {"a8", "Host key is invalid"},
        {"a9", "Host certificate not verifiable"},
        {"ba", "Host certificate is invalid"},
        {"bb", "Invalid version string"},
        {"bc", "Unknown channel - {0}"},
        {"bd", "Protocol version not suppported: {0}"},
        {"be", "User authentication failed"},
        {"bf", "Unknown user authentication method: {0}"},
        {"bg", "Connect channel {0}"},
        {"bh", "X11 forwarding already requested" },
        {"bm", "Set channel {0} to host adapter"},
        {"bn", "Set channel {0} from host adapter"},
        {"bo", "Authentication cancelled by user" },
        {"bp", "Channel {0} already connected" },
        {"c9", "Client could not successfully authenticate itself. Connection request refused by the X server." },
        {"bx", "The host name, {0}, does not match the common name, {1}, in the certificate." },
        {"by", "Cannot find the public key whose common name matches the host name {0} in the specified keystore." },
        {"b1", "Unable to load known_hosts file" },
        {"b2", "Unable to dump known_hosts to file" },
        {"b4", "Unable to convert private key to format suitable for export" },
        {"b5", "Unable to read public and private keypair from file: {0}" },
        {"b6", "An error occurred trying to import the public and private keypair into the keystore." },
        {"b7", "An error occurred trying to retrieve keypair from the keystore." },
        {"b7", "An error occurred trying to retrieve keypair from the keystore." },
        {"dc", "An error occurred generating the test certificate: unable to encode certificate contents" },
        {"db", "An error occurred generating the test certificate: unknown key algorithm {0}" },
        {"da", "An error occurred generating the test certificate: unknown signer algorithm {0}" },
        {"df", "An error occurred generating the test certificate: unable to create X.509 instance" },
        {"dg", "An error occurred generating the test certificate: unable to verify contents" }
    };
}

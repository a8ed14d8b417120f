package com.meldavex.rx.xmanager.model.hostkey;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;

/**
 * Describes a modal dialog which prompts the user to verify the PKI server's public key.
 *
 * The properties are:
 *  - {@link #PKI_SERVER}           // Name of the PKI server, e.g. "PKI Gateway server at pki.example:1919".
 *                                  // This is for display to the user to tell them where the public key originated.
 *
 *  - {@link #MD5_FINGERPRINT}      // Presentation of the PKI public key as an MD5 digest.
 *  - {@link #SHA1_FINGERPRINT}     // As above, but formatted as a SHA-1 digest.
 *
 */
public class VerifyPkiPublicKeyPrompt extends UserPrompt {
    /**
     * The {@link Property} which describes the PKI server.
     */
    public static final Property<VerifyPkiPublicKeyPrompt, String> PKI_SERVER =
        Property.get(VerifyPkiPublicKeyPrompt.class, String.class, "pkiServer");

    /**
     * The {@link Property} which describes the MD5 fingerprint.
     */
    public static final Property<VerifyPkiPublicKeyPrompt, String> MD5_FINGERPRINT =
        Property.get(VerifyPkiPublicKeyPrompt.class, String.class, "md5Fingerprint");

    /**
     * The {@link Property} which describes the SHA1 fingerprint.
     */
    public static final Property<VerifyPkiPublicKeyPrompt, String> SHA1_FINGERPRINT =
        Property.get(VerifyPkiPublicKeyPrompt.class, String.class, "sha1Fingerprint");

    /**
     * There are no setters, so these three values never change after construction.
     */
    private final String pkiServer;
    private final String md5Fingerprint;
    private final String sha1Fingerprint;

    /**
     * Construct a new instance.
     * @param pkiServer Name of the PKI server. This is for display only and
     * can be any text.
     * @param md5Fingerprint MD5 fingerprint of the public key
     * @param sha1Fingerprint As above, as a SHA-1 digest.
     */
    public VerifyPkiPublicKeyPrompt(final String pkiServer, final String md5Fingerprint, final String sha1Fingerprint) {
        // The user's answer is only OK or Cancel; the server name and fingerprints are for
        // display.
        super(new PromptResult[]{PromptResult.OK, PromptResult.CANCEL});

        this.pkiServer = pkiServer;
        // Fingerprints are taken as already formatted strings; nothing here computes or checks
        // them against a key.
        this.md5Fingerprint = md5Fingerprint;
        this.sha1Fingerprint = sha1Fingerprint;
    }

    /**
     * Gets the {@link #PKI_SERVER}.
     * @return the PKI server
     */
    public final String getPkiServer() {
        return pkiServer;
    }

    /**
     * Gets the {@link #MD5_FINGERPRINT}.
     * @return MD5 fingerprint of the PKI key
     */
    public final String getMd5Fingerprint() {
        return md5Fingerprint;
    }

    /**
     * Gets the {@link #SHA1_FINGERPRINT}.
     * @return SHA-1 fingerprint of the PKI key
     */
    public final String getSha1Fingerprint() {
        return sha1Fingerprint;
    }
}

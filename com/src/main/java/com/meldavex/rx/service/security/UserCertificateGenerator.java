/*
 * Issues short-lived end-entity certificates for RX users. generate builds a subject alternative
 * name from the user and host, then passes it to the inherited generate, which signs with the
 * issuer identity. getNotAfterDate sets expiry one day after the moment it is called.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xserver.dix.clipboard.UTF7UnicodeConverter;

import java.nio.charset.Charset;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.GeneralName;
import org.jetbrains.annotations.NotNull;

/**
 * Utility class for creation and signing of RX user certificates.
 *
 * @see GeneralName
 */
public class UserCertificateGenerator extends AbstractEndEntityCertificateGenerator<RxUserPrincipal> {
    // Time difference from now for not after (i.e. use the certificate for one day)
    private static final long NOT_AFTER_DURATION = 24L * 60l * 60l * 1000l;

    private static final Charset asciiCharset = Charset.forName("ASCII");
    private static final UTF7UnicodeConverter utf7Converter = new UTF7UnicodeConverter();

    @NotNull
    public static UserCertificateGenerator getInstance(RootIdentity issuerIdentity) {
        return new UserCertificateGenerator(issuerIdentity);
    }

    protected UserCertificateGenerator(RootIdentity issuerIdentity) {
        super(issuerIdentity);
    }

    public X509Certificate generate(String user, String host, RxUserPrincipal subject, PublicKey publicKey) throws RXException {
        String email = user + "@" + host;
        // The address user@host goes through utf7Converter, and the resulting bytes are read back
        // as ASCII, so the rfc822Name holds ASCII text. The true flag makes BouncyCastle check
        // that the characters are valid IA5. UserIdentity reverses this step when it reads the
        // name.
        GeneralName name = new GeneralName(GeneralName.rfc822Name, new DERIA5String(new String(utf7Converter.convertToByteArray(email), asciiCharset), true));
        return generate(name, subject, publicKey);
    }

    @Override
    protected Date getNotAfterDate() {
        long now = System.currentTimeMillis();
        // Adds 86,400,000 ms (24 × 60 × 60 × 1000) to the current time, so the window is measured
        // from each call rather than from a stored start.
        return new Date(now + NOT_AFTER_DURATION);
    }
}

/*
 * Recovers the RX user principal carried in an X.509 certificate and pairs it with a private key.
 * The principal's identity string comes from the certificate subject's X.500 name. If a subject
 * alternative rfc822Name has a user part before '@', that part is added to produce a named
 * principal. getInstance runs this lookup before building the identity, so a certificate whose
 * subject cannot be turned into a principal never yields a UserIdentity.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.identifiable.definition.RxUserNamedPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.InvalidUserCertificateError;
import com.meldavex.rx.xserver.dix.clipboard.UTF7UnicodeConverter;

import java.nio.charset.Charset;
import java.security.PrivateKey;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.GeneralName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user's identity as embedded in a certificate
 */
public class UserIdentity extends CertificateIdentity<RxUserPrincipal> {
    private static final Charset asciiCharset = Charset.forName("ASCII");
    private static final UTF7UnicodeConverter utf7Converter = new UTF7UnicodeConverter();

    /**
     * @return the RX id included with a user certificate.
     */
    public static RxUserPrincipal getUserPrincipal(@NotNull X509Certificate certificate) throws RXException {
        String userName = getUserNameFromSubjectAltName(certificate);
        return getUserPrincipal(certificate.getSubjectX500Principal(), userName);
    }

    @Nullable
    private static String getUserNameFromSubjectAltName(X509Certificate certificate) {
        String userName = null;

        try {
            // getSubjectAlternativeNames returns null when the extension is absent. Each entry is
            // expected to be a two-element list of an Integer type and a value, and entries of any
            // other shape are skipped.
            Collection<List<?>> pairs =  certificate.getSubjectAlternativeNames();
            if (pairs != null) {
                Iterator pairsIterator = pairs.iterator();
                // The loop stops at the first rfc822Name that yields a user, so any later names
                // are ignored.
                while (pairsIterator.hasNext() && userName == null) {
                    List<?> pair = (List<?>)pairsIterator.next();
                    if (pair.size() != 2) {
                        continue;
                    }
                    Object type = pair.get(0);
                    Object value = pair.get(1);
                    if (type instanceof Integer && value instanceof String) {
                        if (((Integer)type).intValue() == GeneralName.rfc822Name) {
                            // The value goes back through utf7Converter, mirroring how
                            // UserCertificateGenerator wrote it. Example: a decoded "alice@host"
                            // gives "alice", while "@host" (atIndex 0) or a name without '@' is
                            // skipped and the search continues.
                            String name = utf7Converter.convertToUnicode(((String) value).getBytes(asciiCharset));
                            int atIndex = name.indexOf('@');
                            if (atIndex > 0) {
                                userName = name.substring(0, atIndex);
                            }
                        }
                    }
                }
            }
        } catch (CertificateParsingException e) {
            // An unparsable extension is treated like an absent one, leaving the user name null.
            ; // Not handled
        }
        return userName;
    }

    protected static RxUserPrincipal getUserPrincipal(X500Principal x500Principal, @Nullable String userName) throws RXException {
        try {
            String name = getRxPrincipalCN(x500Principal);
            // Without a user name a plain RxUserPrincipal is built; otherwise an
            // RxUserNamedPrincipal is built from both the identity string and the user name.
            return userName == null
                ? RxUserPrincipal.fromIdentityString(name)
                : RxUserNamedPrincipal.fromIdentityString(name, userName);
        }
        catch (IllegalArgumentException e) {
            // An IllegalArgumentException raised while reading the subject or parsing the identity
            // string is reported as InvalidUserCertificateError, with the cause kept.
            throw new RXException(new InvalidUserCertificateError(), e);
        }
    }

    public static UserIdentity getInstance(X509Certificate certificate, PrivateKey privateKey) throws RXException {
        RxUserPrincipal principal = getUserPrincipal(certificate);
        return new UserIdentity(certificate, privateKey, principal);
    }

    private UserIdentity(X509Certificate certificate, PrivateKey privateKey, RxUserPrincipal principal) {
        super(certificate, privateKey, principal);
    }
}

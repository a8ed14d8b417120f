/*
 * Builds a command that adds a user certificate and its private key to the repository under a
 * fresh random id, with both turned into strings by KeyFileUtil before the command exists.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.security.KeyFileUtil;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ImportUserCertificateCommand extends AddUserKeyPairCommand {
    @NotNull
    public static AddUserKeyPairCommand create(String name,
                                               X509Certificate certificate,
                                               PrivateKey privateKey,
                                               char[] passphrase) throws RXException {
        // The private key is encoded together with the certificate's public key and the given
        // passphrase.
        String certificateString = KeyFileUtil.getCertificateString(certificate);
        SensitiveCharSequence privateKeyString = KeyFileUtil.getPrivateKeyString(certificate.getPublicKey(),
                privateKey, passphrase);
        return new ImportUserCertificateCommand(UUID.randomUUID(), name,
                certificateString, privateKeyString);
    }

    /**
     * Private, so instances are made only through create, which fills in the encoded strings.
     */
    private ImportUserCertificateCommand(UUID id, String name,
                                         String certificateBits,
                                         SensitiveCharSequence privateKeyBits) {
        super(id, name);
        this.certificateBits = certificateBits;
        this.privateKeyBits = privateKeyBits;
    }

    @Override
    public String toString() {
        // Shows only the id, not the name or any key or certificate text.
        return "ImportUserCertificateCommand[" + getId() + "]";
    }
}

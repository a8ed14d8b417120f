/*
 * Builds a command that adds a user's public and private key pair to the repository: create
 * encodes both keys with KeyFileUtil and gives the command a random id.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.security.KeyFileUtil;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ImportUserKeyPairCommand extends AddUserKeyPairCommand {
    @NotNull
    public static ImportUserKeyPairCommand create(String name,
                                                  PublicKey publicKey,
                                                  PrivateKey privateKey,
                                                  char[] passphrase) throws RXException {
        String publicKeyString = KeyFileUtil.getPublicKeyString(publicKey);
        SensitiveCharSequence privateKeyString = KeyFileUtil.getPrivateKeyString(publicKey, privateKey,
                passphrase);
        return new ImportUserKeyPairCommand(UUID.randomUUID(), name,
                publicKeyString, privateKeyString);
    }

    /**
     * Package-private, so classes in this package can build the command with a chosen id and
     * strings already encoded.
     */
    ImportUserKeyPairCommand(UUID id, String name,
                             String publicKeyBits,
                             SensitiveCharSequence privateKeyBits) {
        super(id, name);
        this.publicKeyBits = publicKeyBits;
        this.privateKeyBits = privateKeyBits;
    }

    @Override
    public String toString() {
        // Shows only the id, not the name or any key text.
        return "ImportUserKeyPairCommand[" + getId() + "]";
    }
}

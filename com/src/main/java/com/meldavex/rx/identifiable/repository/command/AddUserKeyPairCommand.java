/*
 * Abstract base for commands that persist a user key pair as two repository objects: a private key
 * record, and a key pair record that points to it by id. The key fields are protected and left
 * null here, so they must be set outside this class before execute. Execute builds both records
 * under an ACL created from the session principal. It adds the private key first, because the key
 * pair record needs that record's id.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.definition.PrivateKeySettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.UserKeyPairSettings;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.SensitiveCharSequence;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command to add a user key pair
 */
public abstract class AddUserKeyPairCommand extends RepositoryCommand {
    @NotNull protected final UUID id;
    @NotNull protected final String name;

    /**
     * When execute runs, privateKeyBits must be non-null, together with at least one of
     * certificateBits and publicKeyBits.
     */
    @Nullable protected String certificateBits;
    @Nullable protected String publicKeyBits;
    @Nullable protected SensitiveCharSequence privateKeyBits;

    protected AddUserKeyPairCommand(@NotNull UUID id, @NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AddUserKeyPairCommand that = (AddUserKeyPairCommand) o;

        if (!id.equals(that.id)) {
            return false;
        }
        if (!name.equals(that.name)) {
            return false;
        }
        if (certificateBits != null ? !certificateBits.equals(that.certificateBits) : that.certificateBits != null) {
            return false;
        }
        if (privateKeyBits != null ? !privateKeyBits.equals(that.privateKeyBits) : that.privateKeyBits != null) {
            return false;
        }

        return publicKeyBits != null ? publicKeyBits.equals(that.publicKeyBits) : that.publicKeyBits == null;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (certificateBits != null ? certificateBits.hashCode() : 0);
        result = 31 * result + (publicKeyBits != null ? publicKeyBits.hashCode() : 0);
        result = 31 * result + (privateKeyBits != null ? privateKeyBits.hashCode() : 0);
        return result;
    }

    @Override
    public void execute(@NotNull RepositoryTransaction tx) throws RXException {
        // For example, a private key with only a public key passes, while a certificate with no
        // private key fails with IllegalStateException before anything is added.
        if (privateKeyBits == null || (certificateBits == null  && publicKeyBits == null)) {
            throw new IllegalStateException("No key to persist!");
        }

        final PrivateKeySettings privateKeySettings = PrivateKeySettings
                .create(RxAclElement.create( tx.getSession().getPrincipal() ), SensitiveCharSequence.getString(privateKeyBits) );
        tx.add(privateKeySettings);

        final UserKeyPairSettings userKeyPairSettings = UserKeyPairSettings
                .create(RxAclElement.create(tx.getSession().getPrincipal()), id, name, certificateBits, publicKeyBits, privateKeySettings.getId());
        tx.add(userKeyPairSettings);
    }

    @Override
    public void clear() {
        // Wipes the private key characters after the superclass clear; the string fields are left
        // as they are.
        super.clear();
        if (privateKeyBits != null) privateKeyBits.clear();
    }
}

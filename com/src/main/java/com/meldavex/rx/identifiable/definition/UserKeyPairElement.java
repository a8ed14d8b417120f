/*
 * Records a user key pair as a definition that holds the certificate or public key text and refers
 * to its private key by id instead of holding the key. The factory sets every field at once.
 * Equals and hashCode cover both text forms and the private key id on top of the DefinitionElement
 * fields, so two pairs with the same name but different keys are not equal.
 */
package com.meldavex.rx.identifiable.definition;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.Nullable;

/**
 * A named user key pair: its certificate or its public key, in text form, and the id of the
 * separately stored {@link PrivateKeyElement}.
 */
@XmlType(name = "user-key-pair")
public class UserKeyPairElement extends DefinitionElement {

    /**
     * The caller chooses the id; pass either a certificate or a public key and leave the other
     * null, as the field comments describe.
     */
    public static UserKeyPairElement create(final UUID id, final String name, @Nullable final String certificate,
                                            @Nullable final String publicKey, final UUID privateKeyId) {
        final UserKeyPairElement element = new UserKeyPairElement();
        element.setId(id);
        element.setName(name);
        element.setCertificate(certificate);
        element.setPublicKey(publicKey);
        element.setPrivateKeyId(privateKeyId);
        return element;
    }

    /**
     * Null when the pair has only a public key.
     */
    @XmlElement(name = "certificate", required = false)
    private String certificate;

    /**
     * Null when the pair has a certificate.
     */
    @XmlElement(name = "public-key", required = false)
    private String publicKey;

    /**
     * Only the id is stored here; the private key itself has to be looked up through it.
     */
    @XmlElement(name = "private-key-id", required = true)
    private UUID privateKeyId;

    public @Nullable String getCertificate() {
        return certificate;
    }

    public void setCertificate(@Nullable final String certificate) {
        this.certificate = certificate;
    }

    public @Nullable String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(@Nullable final String publicKey) {
        this.publicKey = publicKey;
    }

    public UUID getPrivateKeyId() {
        return privateKeyId;
    }

    public void setPrivateKeyId(final UUID privateKeyId) {
        this.privateKeyId = privateKeyId;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final UserKeyPairElement that = (UserKeyPairElement) o;

        // A null certificate equals only a null certificate, so a certificate-based pair never
        // equals a public-key-based pair with the same name and private key id.
        if (certificate != null ? !certificate.equals(that.certificate) : that.certificate != null) return false;
        if (publicKey != null ? !publicKey.equals(that.publicKey) : that.publicKey != null) return false;
        return privateKeyId != null ? privateKeyId.equals(that.privateKeyId) : that.privateKeyId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each nullable field adds 0 when it is null, which keeps the hash consistent with equals.
        result = 31 * result + (certificate != null ? certificate.hashCode() : 0);
        result = 31 * result + (publicKey != null ? publicKey.hashCode() : 0);
        result = 31 * result + (privateKeyId != null ? privateKeyId.hashCode() : 0);
        return result;
    }
}

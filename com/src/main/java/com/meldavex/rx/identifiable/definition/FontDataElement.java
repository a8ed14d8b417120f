/*
 * Identifiable blob of font bytes, paired with a content hash used to find identical fonts. Only
 * the bits go to XML. The hash is either supplied through create or setHash, or computed lazily
 * from the bits with a SHA1 digest. The hash is left out of equals and hashCode.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.security.SecurityFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@XmlType(name = FontDataElement.LOCAL_NAME)
public class FontDataElement extends IdentifiableElement {
    public static final String LOCAL_NAME = "font-data";

    /**
     * Takes the hash and bits as given, without checking that the hash matches the bits, and
     * assigns a fresh random id.
     */
    public static FontDataElement create(byte[] hash, byte[] bits) {
        FontDataElement fontDataElement = new FontDataElement();
        fontDataElement.setId(UUID.randomUUID());
        fontDataElement.setHash(hash);
        fontDataElement.setBits(bits);
        return fontDataElement;
    }

    /**
     * A failed digest lookup is rethrown unchecked, so callers handle no checked exception.
     */
    @NotNull
    public static byte[] getHash(byte[] bits) {
        try {
            MessageDigest digest = SecurityFactory.getInstance().getMessageDigest("SHA1");
            byte[] hash = digest.digest(bits);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @XmlElement(name = "bits", required = true)
    private byte[] bits;

    // Computed from the bits when not set; not part of equality.
    @XmlTransient
    @OmitFromEqualsAndHashCode
    private byte[] hash;

    public FontDataElement() {
    }

    public byte[] getBits() {
        return bits;
    }

    public void setBits(byte[] bits) {
        this.bits = bits;
    }

    /**
     * The first call after unmarshalling, or after setHash(null), computes the hash and caches it;
     * setBits does not clear a cached hash.
     */
    public byte[] getHash() {
        if (hash == null) {
            hash = getHash(bits);
        }
        return hash;
    }

    public void setHash(byte[] hash) {

        this.hash = hash;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FontDataElement that = (FontDataElement) o;

        // Bits are compared by content and the hash is ignored, so two elements with equal bits
        // and equal superclass state are equal whatever hashes they cache.
        if (!Arrays.equals(bits, that.bits)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(bits);
        return result;
    }
}

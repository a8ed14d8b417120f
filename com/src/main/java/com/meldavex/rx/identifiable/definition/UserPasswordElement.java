/*
 * Stores a user password as a Base64 salt and a Base64 iterated SHA-1 digest, never as plain text.
 * setPassword draws a fresh 8-byte salt and hashes with it. checkPassword decodes the stored salt,
 * repeats the same hash over the candidate and compares digests, so both depend on createHash
 * staying unchanged.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.Base64;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@XmlType(name = "user-password")
public class UserPasswordElement extends IdentifiableElement {
    public static final String LOCAL_NAME = "user-password";

    private static final Logger logger = LogManager.getLogger();

    /**
     * Extra rounds after the first digest. Changing it makes every stored digest fail
     * checkPassword.
     */
    private static final int ITERATION_NUMBER = 1000;

    public static final String ADMIN_USER_PASSWORD = "admin";

    /**
     * Each element gets a random id and its own salt.
     */
    public static UserPasswordElement create(CharSequence password) {
        UserPasswordElement element = new UserPasswordElement();
        element.setId(UUID.randomUUID());
        element.setPassword(password);
        return element;
    }

    public static UserPasswordElement createAdmin() {
        return create(ADMIN_USER_PASSWORD);
    }

    public static byte[] createSalt() {
        SecureRandom sr = SecurityFactory.getInstance().getSecureRandom();
        byte[] saltBytes = new byte[8];
        sr.nextBytes(saltBytes);
        return saltBytes;
    }

    /**
     * The salt is fed first, then the UTF-8 password bytes, giving one digest. That digest is
     * rehashed 1000 more times, for 1001 SHA-1 passes in all. The password bytes are wiped in
     * finally, even when hashing fails.
     */
    public static byte[] createHash(CharSequence password, byte[] saltBytes) {
        MessageDigest md = null;
        byte[] passwordBytes = null;
        try {
            md = SecurityFactory.getInstance().getMessageDigest("SHA-1");
            md.update(saltBytes);
            passwordBytes = SensitiveCharSequence.getBytesUTF8(password);
            byte[] input = md.digest(passwordBytes);
            for (int i = 0; i < ITERATION_NUMBER; i++) {
                md.reset();
                input = md.digest(input);
            }
            return input;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } finally {
            SecurityCleaner.getInstance().clear(passwordBytes);
        }
    }

    @XmlElement(name = "password", required = true)
    private String digest;

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    @XmlElement(name = "salt", required = true)
    private String salt;

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * Each call uses a new salt, so setting the same password twice yields different salt and
     * digest strings, and the two elements no longer compare equal.
     */
    public void setPassword(CharSequence password) {
        byte[] saltBytes = createSalt();
        byte[] digestBytes = createHash(password, saltBytes);
        setSalt(Base64.encodeBytes(saltBytes));
        setDigest(Base64.encodeBytes(digestBytes));
    }

    /**
     * Returns false, after a warning naming the element id, when either stored field is missing.
     * MessageDigest.isEqual compares the full digests rather than stopping at the first differing
     * byte.
     */
    public boolean checkPassword(CharSequence password) {
        if (digest == null) {
            logger.warn("Password digest is null: " + getId());
        } else if (salt == null) {
            logger.warn("Password salt is null: " + getId());
        } else {
            byte[] digestBytes = Base64.decode(digest);
            byte[] saltBytes = Base64.decode(salt);
            byte[] proposedDigest = createHash(password, saltBytes);
            return MessageDigest.isEqual(proposedDigest, digestBytes);
        }
        return false;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserPasswordElement that = (UserPasswordElement) o;

        return (digest != null ? digest.equals(that.digest) : that.digest == null) &&
                (salt != null ? salt.equals(that.salt) : that.salt == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (digest != null ? digest.hashCode() : 0);
        result = 31 * result + (salt != null ? salt.hashCode() : 0);
        return result;
    }
}

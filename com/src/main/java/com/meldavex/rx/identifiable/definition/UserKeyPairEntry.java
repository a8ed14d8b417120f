/*
 * Maps a user key pair and its private key to and from a settings-file entry for XML marshaling.
 * The overrides supply what the SettingsFileEntryNamed base needs: how to build a new
 * UserKeyPairSettings, how to refresh an existing one, and a post-processing hook for each case.
 * Each hook stores the private key as its own PrivateKeySettings in the same repository
 * transaction, linked to the key pair by its private key id.
 */
package com.meldavex.rx.identifiable.definition;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * JAXB-marshaled mirror of {@link UserKeyPairSettings}.
 */
@XmlType(name = "user-key-pair-entry")
@XmlRootElement(name = "user-key-pair-entry")
public class UserKeyPairEntry extends SettingsFileEntryNamed<UserKeyPairSettings, UserKeyPairElement> {

    public static final String LOCAL_NAME = "user-key-pair-entry";

    /**
     * The private key is kept only on the entry, not on UserKeyPairSettings, and is marked
     * required for XML. The element is stored by reference.
     */
    public static UserKeyPairEntry create(
            @NotNull final UserKeyPairElement element,
            final PrivateKeyElement privateKey,
            final long lastModified) {

        final UserKeyPairEntry settings = new UserKeyPairEntry();
        settings.setLastModified(lastModified);
        settings.setElement(element);
        //The private key is not part of the UserKeyPairSettings, but is present in the UserKeyPairEntry.
        settings.setPrivateKey(privateKey);

        return settings;
    }

    /**
     * getElement/setElement and getUserKeyPair/setUserKeyPair read and write the same userKeyPair
     * field.
     */
    @Override
    public UserKeyPairElement getElement() {
        return userKeyPair;
    }

    @Override
    public void setElement(UserKeyPairElement element) {
        userKeyPair = element;
    }


    @XmlElement(name = "user-key-pair", required = true)
    @NotNull
    private UserKeyPairElement userKeyPair;

    @NotNull
    public UserKeyPairElement getUserKeyPair() {
        return userKeyPair;
    }

    public void setUserKeyPair(@NotNull UserKeyPairElement userKeyPair) {
        this.userKeyPair = userKeyPair;
    }


    /**
     * Left out of equals and hashCode, so two entries with the same key pair but different key
     * material compare equal.
     */
    @XmlElement(name = "private-key", required = true)
    @OmitFromEqualsAndHashCode
    private PrivateKeyElement privateKey;

    public PrivateKeyElement getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKeyElement privateKey) {
        this.privateKey = privateKey;
    }


    @Override
    public void addEntry(SettingsFile settingsFile) {
        settingsFile.getUserKeyPairs().add(this);
    }

    /**
     * The new settings share this entry's element object and get an ACL built from the given
     * principal. The private key is stored separately by newSettingPostProcessing.
     */
    @Override
    protected UserKeyPairSettings createSettingFromEntryElement(RxPrincipal principal) {
        return UserKeyPairSettings.create(
                RxAclElement.create(principal),
                getElement());
    }

    /**
     * Replace the element of the settings with the element of this entry.
     *
     * @param settings the settings to update
     */
    @Override
    protected void updateSettingFromEntryElement(UserKeyPairSettings settings) {
        settings.setElement(getElement());
    }

    @Override
    protected Class<UserKeyPairSettings> getSettingsTypeClass() {
        return UserKeyPairSettings.class;
    }

    @Override
    public SettingsFileEntryType getEntryType() {
        return SettingsFileEntryType.USER_KEY_PAIRS;
    }


    /**
     * Set the private key to the information for the new one.
     */
    @Override
    protected void existingSettingPostProcessing(RepositoryTransaction transaction, UserKeyPairSettings settings) throws RXException {
        // The key id comes from the stored settings, not from this entry's private key, so the key
        // is written under the id the existing key pair already references.
        UUID keyId = settings.getElement().getPrivateKeyId();

        PrivateKeyElement keyElement = PrivateKeyElement.create(keyId, getPrivateKey().getKey());
        PrivateKeySettings existing = transaction.getAsSystem(PrivateKeySettings.class, keyId);

        // When no PrivateKeySettings exists under that id, nothing is written. Otherwise the
        // existing one takes this entry's key and timestamp and is undeleted.
        if (existing != null) {
            existing.setElement(keyElement);
            existing.setLastModified(getLastModified());
            existing.setDeleted(false);
            transaction.update(existing, false);
        }
    }

    /**
     * Ensure that if there's a key conflict that we generated a new key id, and replace the existing key id
     * in the UserKeyPairElement with our newly generated one.
     */
    @Override
    protected void newSettingPostProcessing(RepositoryTransaction transaction, UserKeyPairSettings settings) throws RXException {
        UUID keyId = getPrivateKey().getId();

        // Example: if the entry's key id K is already taken, a random id R replaces it and the key
        // pair's privateKeyId becomes R, so the pair points at the newly stored key. Settings
        // built by createSettingFromEntryElement share this element object, so they see R too.
        PrivateKeySettings existing = transaction.getAsSystem(PrivateKeySettings.class, keyId);
        if (existing != null) {
            keyId = UUID.randomUUID();
            getUserKeyPair().setPrivateKeyId(keyId);
        }

        // The new key is owned by the session's principal and takes the entry's timestamp rather
        // than the current time.
        RxPrincipal principal = transaction.getSession().getPrincipal();

        PrivateKeyElement keyElement = PrivateKeyElement.create(keyId, getPrivateKey().getKey());
        PrivateKeySettings keySettings = PrivateKeySettings.create(RxAclElement.create(principal), keyElement);
        keySettings.setLastModified(getLastModified());

        transaction.add(keySettings, false);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserKeyPairEntry that = (UserKeyPairEntry) o;

        return userKeyPair.equals(that.userKeyPair);
    }

    /**
     * Requires userKeyPair to be non-null and hashes the same fields that equals compares.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + userKeyPair.hashCode();
        return result;
    }
}

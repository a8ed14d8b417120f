package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.PrivateKeySettings;
import com.meldavex.rx.identifiable.definition.RxAclElement;
import com.meldavex.rx.identifiable.definition.UserKeyPairSettings;
import com.meldavex.rx.identifiable.repository.RepositoryChange;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;

import java.util.UUID;

import javax.xml.bind.JAXBContext;

import org.jetbrains.annotations.NotNull;

/**
 * Decorates a collection of user key pairs and updates ACLs of private keys accordingly. When user key pairs are
 * removed, the associated private keys are removed.
 */
class ValidatingUserKeyPairCollection extends ValidatingCollection<UserKeyPairSettings>
{
    private final IdentifiableCollection<UserKeyPairSettings> collection;

    ValidatingUserKeyPairCollection(IdentifiableCollection<UserKeyPairSettings> collection,
                                    JAXBContext context)
    {
        super(collection, context);

        this.collection = collection;
    }

    /**
     * Updates private key ACL as necessary for a user key change. Removes associated private key for a user key pair
     * removal.
     *
     * @param change      Change to validate.
     * @param transaction Transaction that is being submitted.
     * @throws RXException If a configuration error has occurred.
     */
    @Override
    public void validateChange(@NotNull RepositoryChange<UserKeyPairSettings> change, RepositoryTransaction transaction)
            throws RXException {
        super.validateChange(change, transaction);

        if (change.isUpdate()) {
            // If the ACLs differ, update ACL on private key
            if (!change.getOldObject().getAcl().equals(change.getNewObject().getAcl())) {
                UUID privateKeyId = change.getOldObject().getElement().getPrivateKeyId();

                // If the key pair does not have a private key, privateKeyId will be null.
                if (privateKeyId != null) {
                    // The key is read and written as the system, not as the submitting user.
                    PrivateKeySettings privateKey = transaction.getAsSystem(PrivateKeySettings.class, privateKeyId);

                    privateKey.setAcl(new RxAclElement(change.getNewObject().getAcl()));

                    transaction.updateAsSystem(privateKey);
                }
            }
        } else if (change.isRemove()) {
            UUID privateKeyId = change.getOldObject().getElement().getPrivateKeyId();

            // If the key pair does not have a private key, privateKeyId will be null.
            if (privateKeyId != null) {
                // Unlike the update path, this removal goes through the regular remove, not as the
                // system.
                transaction.remove(PrivateKeySettings.class, privateKeyId);
            }
        }
    }

    @Override
    public String toString()
    {
        return collection.toString();
    }
}

/*
 * Stores a block of font bytes in the repository unless an entry with the same hash is already
 * recorded. The constructor computes the hash once from the bytes. Execute looks that hash up in
 * the font data collection. When no id comes back, it wraps hash and bytes in a new font settings
 * object and runs an AddObjectCommand for it through the same session. Collection failures are
 * reported as an internal error.
 */
package com.meldavex.rx.identifiable.repository.command;

import com.meldavex.rx.identifiable.collection.CollectionException;
import com.meldavex.rx.identifiable.collection.FontDataCollection;
import com.meldavex.rx.identifiable.definition.FontDataElement;
import com.meldavex.rx.identifiable.definition.FontDataSettings;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.security.util.Hex;

import java.util.Arrays;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class AddFontDataCommand extends RepositoryCommand {
    @NotNull final private byte[] bits;
    /**
     * Derived from bits in the constructor; it is the lookup key in execute and the only part
     * shown by toString.
     */
    @NotNull final private byte[] hash;

    public AddFontDataCommand(@NotNull byte[] bits) {
        this.bits = bits;
        this.hash = FontDataElement.getHash(bits);
    }

    @NotNull
    @Override
    public String toString() {
        return "AddFontDataCommand[" + Hex.toHex(hash) + "]";
    }

    @NotNull
    public byte[] getHash() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AddFontDataCommand that = (AddFontDataCommand) o;

        if (!Arrays.equals(bits, that.bits)) {
            return false;
        }
        return Arrays.equals(hash, that.hash);

    }

    @Override
    public int hashCode() {
        // Combines both arrays with the usual 31 multiplier, matching equals, which compares both
        // arrays as well.
        int result = Arrays.hashCode(bits);
        result = 31 * result + Arrays.hashCode(hash);
        return result;
    }

    @Override
    public void execute(RepositoryTransaction tx) throws RXException {
        try {
            final FontDataCollection collection = (FontDataCollection) tx.getSession().getRepository().getCollection(FontDataSettings.class);
            UUID fontDataId = collection.getId(hash);
            // A non-null id means this hash is already known, so the command does nothing; only a
            // null id leads to the add.
            if(fontDataId == null) {
                AddObjectCommand addCommand = new AddObjectCommand(FontDataSettings.create(FontDataElement.create(hash, bits)));
                tx.getSession().execute(addCommand);
            }

        } catch (CollectionException e) {
            throw new RXException(new RXInternalError(), e);
        }
    }
}

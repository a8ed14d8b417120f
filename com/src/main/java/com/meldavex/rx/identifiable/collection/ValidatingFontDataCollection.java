/*
 * Wraps a font data collection so changes go through ValidatingCollection's schema check, while
 * hash and ID lookups and toString are passed straight to the wrapped collection.
 */
package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.definition.FontDataSettings;

import java.util.UUID;

import javax.xml.bind.JAXBContext;

class ValidatingFontDataCollection extends ValidatingCollection<FontDataSettings> implements FontDataCollection
{
    /**
     * Held with its FontDataCollection type so the lookup methods can be forwarded without a cast.
     */
    private final FontDataCollection collection;

    ValidatingFontDataCollection(FontDataCollection collection, JAXBContext context)
    {
        super(collection, context);

        this.collection = collection;
    }

    @Override
    public UUID getId(byte[] hash) throws CollectionException
    {
        return collection.getId(hash);
    }

    @Override
    public byte[] getHash(UUID id) throws CollectionException
    {
        return collection.getHash(id);
    }

    @Override
    public String toString()
    {
        return collection.toString();
    }
}

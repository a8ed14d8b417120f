package com.meldavex.rx.identifiable.collection;

import com.meldavex.rx.identifiable.Identifiable;
import com.meldavex.rx.identifiable.repository.RepositoryChange;
import com.meldavex.rx.identifiable.repository.RepositoryTransaction;
import com.meldavex.rx.identifiable.schema.RxSchema;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.transform.sax.SAXResult;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Decorates a collection and performs validation when change is submitted.
 *
 * @param <Type> Type of object contained in collection.
 */
class ValidatingCollection<Type extends Identifiable> extends CollectionDecorator<Type>
{
    private final JAXBContext context;

    /**
     * Constructor.
     *
     * @param collection Collection to decorate.
     * @param context Used for validation.
     */
    ValidatingCollection(IdentifiableCollection<Type> collection, JAXBContext context)
    {
        super(collection);

        this.context = context;
    }

    /**
     * Performs validation before passing on the change.
     *
     * @param change      Change to validate.
     * @param transaction Transaction that is being submitted.
     * @throws RXException If a configuration error has occurred.
     */
    @Override
    public void validateChange(@NotNull RepositoryChange<Type> change, RepositoryTransaction transaction)
            throws RXException {
        // The wrapped collection validates first, so its checks run before the schema check.
        super.validateChange(change, transaction);

        if (change.isAdd() || change.isUpdate()) {
            try {
                // Adds and updates are marshalled against the current schema into a handler that
                // discards the output; only a validation failure matters. Removals are not
                // checked.
                Marshaller marshaller = context.createMarshaller();

                marshaller.setSchema(RxSchema.getCurrentRxSchema().getSchema());

                marshaller.marshal(change.getNewObject(), new SAXResult((new DefaultHandler())));
            } catch (SAXException | JAXBException e) {
                // Any marshalling or schema error rejects the change as an internal error.
                throw new RXException(new RXInternalError(), e);
            }
        }
    }
}

/*
 * Binds a read-only JTextArea to a rolling log component by giving it a RollingLogDocument fed
 * from an IndirectObservableQueue over the component. Unbind swaps in an empty PlainDocument, so
 * the area stops showing the log.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.queue.indirect.IndirectObservableQueue;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.RollingLogComponent;

import javax.swing.JTextArea;
import javax.swing.text.PlainDocument;

/**
 * Connects a JTextArea to a RollingLog component
 */
class RollingLogConnector extends ComponentConnector<JTextArea,Component<?>>
{
    static RollingLogConnector connect(JTextArea jcomponent, RollingLogComponent component)
    {
        return new RollingLogConnector(jcomponent,component);
    }

    /*package*/ RollingLogConnector(JTextArea jcomponent, RollingLogComponent component)
    {
        super(jcomponent,component);
        jcomponent.setDocument(new RollingLogDocument(IndirectObservableQueue.create(component)));
        // The document throws on public edits, so the area is also made non-editable to keep user
        // typing away from it.
        jcomponent.setEditable(false);
    }

    @Override
    public void unbind()
    {
        super.unbind();
        jcomponent.setDocument(new PlainDocument());
    }
}

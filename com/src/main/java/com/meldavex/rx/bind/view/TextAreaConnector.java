/*
 * Shows a text component's value in a read-only JTextArea. It wraps the value in an observable
 * string buffer and installs a TextAreaDocument over that buffer.
 */
package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.buffer.indirect.IndirectObservableStringBuffer;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.component.TextArea;

import javax.swing.JTextArea;
import javax.swing.text.PlainDocument;

class TextAreaConnector extends ComponentConnector<JTextArea, Component<?>> {

    static TextAreaConnector connect(JTextArea jcomponent, TextArea component) {
        return new TextAreaConnector(jcomponent, component);
    }

    TextAreaConnector(JTextArea jcomponent, TextArea component) {
        super(jcomponent, component);
        jcomponent.setDocument(new TextAreaDocument(IndirectObservableStringBuffer.create(component.getValue())));
        // Editing is turned off because the document rejects inserts and removals that come from
        // the view.
        jcomponent.setEditable(false);
    }

    @Override
    public void unbind() {
        super.unbind();
        // An empty PlainDocument replaces the bound document.
        jcomponent.setDocument(new PlainDocument());
    }
}

package com.meldavex.rx.xmanager.bind.view;

import com.meldavex.rx.bind.presentation.component.EditableComponent;
import com.meldavex.rx.bind.view.Bindings;
import com.meldavex.rx.bind.view.Connector;
import com.meldavex.rx.xserver.dix.device.XKeySym;

/**
 * This provides a centralized list of component bindings that are RX specific. Basically,
 * it contains components that are related to working with the rx software, rather than swing
 * components.
 */
public class RXBindings {
    /**
     * Connect the UI of this {@link XKeySymField4} to the given value
     *
     * @param xksField   a non-null {@link XKeySymField4}
     * @param component a non-null {@code EditableComponent<XKeySym>}
     */
    public static void bind(XKeySymField4 xksField, EditableComponent<XKeySym> component) {
        // Checked before connecting, because connecting at once overwrites the field's value with
        // the component's value and adds listeners to both sides.
        Bindings.verifyNotBound(xksField);
        Connector connector = XKeySymFieldConnector4.connect(xksField, component);
        // Stored on the field so the connector stays reachable from the field for as long as the
        // field lives.
        xksField.putClientProperty("componentConnector", connector);
    }

    private RXBindings() {
    }
}

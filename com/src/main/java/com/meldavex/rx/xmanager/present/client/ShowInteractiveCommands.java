/*
 * Gives a Boolean value, derived from a connection type value, that is true only for TELNET or
 * RLOGIN. getInstance wraps the compositor in a CompositeValue so callers get a plain Value.
 */
package com.meldavex.rx.xmanager.present.client;

import com.meldavex.rx.bind.presentation.expression.CompositeValue;
import com.meldavex.rx.bind.presentation.expression.ValueCompositor;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.identifiable.definition.ConnectionType;

class ShowInteractiveCommands extends ValueCompositor<Boolean, ConnectionType> {

    public static Value<Boolean> getInstance(Value<ConnectionType> connectionType) {
        ShowInteractiveCommands compositor = new ShowInteractiveCommands(connectionType);
        return CompositeValue.create(compositor);
    }

    ShowInteractiveCommands(Value<ConnectionType> connectionType) {
        super(connectionType);
    }

    @Override
    public Boolean getValue() {
        // A null or any other type, such as SSH, makes the result false.
        ConnectionType type = arg.getValue();
        return type == ConnectionType.TELNET || type == ConnectionType.RLOGIN;
    }
}

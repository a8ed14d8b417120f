package com.meldavex.rx.migrate.hummingbird.rules;

import com.meldavex.rx.migrate.rules.AssignmentException;
import com.meldavex.rx.migrate.rules.Rule;
import com.meldavex.rx.migrate.rules.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Build up the associated clients list from the client values, e.g.
 *
 * C1 = u\term\ClientName
 * C2 = u\bin\appname
 */
public class HumClientPathsRule<E extends HumClientPathsRule> extends Rule<E> {

    private final String clientLocation;

    public HumClientPathsRule(@NotNull Map<String, String> map, @NotNull List<String> associatedClients, @NotNull String clientLocation) {
        // The key is empty because this rule reads every C<digit> entry rather than one key.
        super(map, associatedClients, "");
        this.clientLocation = clientLocation;
    }

    @Override
    public void convert() {
        // no override, just hold the value
    }

    @Override
    public void validate() throws ValidationException {
        // no override, just hold the value
    }

    @Override
    protected void setProperty() throws AssignmentException {
        @SuppressWarnings("unchecked")
        final List<String> associatedClients = (List<String>) element;
        assert associatedClients != null;

        // The list is cleared first, so running the rule again does not duplicate clients.
        associatedClients.clear();

        // get list of all values whose key is 'C' followed by a digit
        List<String> clientList = new ArrayList<>();
        for (String key : map.keySet()) {
            if (key.length() < 2) {
                continue;
            }

            // This matches C1, C2 and C10, and also any longer key such as C1x. Client order
            // follows the map's key iteration order.
            if (key.charAt(0) != 'C' || !Character.isDigit(key.charAt(1))) {
                continue;
            }

            clientList.add(map.get(key));
        }

        for (String client : clientList) {
            // replace the u\ prefix with the path where RX clients are stored
            if (client.startsWith("u\\")) {
                // clientLocation is prepended with no separator added. For example, with R\ the
                // value u\term\ClientName becomes R\term\ClientName.
                client = clientLocation + client.substring(2);
            }
            associatedClients.add(client);
        }

    }

}

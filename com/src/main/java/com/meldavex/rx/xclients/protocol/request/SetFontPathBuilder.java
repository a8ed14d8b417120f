/*
 * Collects font path entries into a list, seeded from an array and extended at either end, then
 * sends them as a SetFontPath request with their count.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.request.RawSetFontPathRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sets the search path for font lookup.
 * <p/>
 * Builder is initialized with the given path entries; entries can be
 * prepended or appended before sending.
 */
public class SetFontPathBuilder extends BuilderBase {

    private final List<String> newFontPath = new ArrayList<String>();

    public SetFontPathBuilder(final XServerClient client, final String[] newFontPath) {
        super(client);
        // Elements are copied into the builder's own list, so later changes to the caller's array
        // do not reach it.
        Collections.addAll(this.newFontPath, newFontPath);
    }

    public void send() {
        // The count sent is the list size, which matches the number of strings in the list.
        final RawLISTofSTR list = new RawLISTofSTR(newFontPath.toArray(new String[newFontPath.size()]));
        final RawSetFontPathRequest request = new RawSetFontPathRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                newFontPath.size(), list);
        client.sendRequest(request);
    }

    public SetFontPathBuilder prepend(final String entry) {
        // Inserting at index 0 reverses repeated prepends: prepend a then b gives [b, a, ...].
        newFontPath.add(0, entry);
        return this;
    }

    public SetFontPathBuilder append(final String entry) {
        newFontPath.add(entry);
        return this;
    }
}

/*
 * Holds the window and update mode that the Composite redirect and unredirect builders read in
 * their send methods. The update mode starts as the Automatic ordinal and can be replaced by
 * either setter before send.
 */
package com.meldavex.rx.xclients.protocol.request.composite;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;

public abstract class CompositeRedirectBuilderBase extends BuilderBase {
    protected final RawWINDOW window;
    protected int update;

    public CompositeRedirectBuilderBase(XServerClient client, RawWINDOW window) {
        super(client);
        this.window = window;
        // The wire value is the enum ordinal, so reordering CompositeUpdateType constants changes
        // what is sent.
        this.update = CompositeUpdateType.Automatic.ordinal();
    }

    /**
     * Returns the base type, which still allows chaining straight into send because send is
     * declared here.
     */
    public CompositeRedirectBuilderBase setUpdate(CompositeUpdateType value) {
        this.update = value.ordinal();
        return this;
    }

    /**
     * No range check: values outside the enum's ordinals reach the request as given.
     */
    public CompositeRedirectBuilderBase setRawUpdate(int value) {
        this.update = value;
        return this;
    }

    public abstract void send();
}

/*
 * An RXMsg that carries one name string: getResourceKey supplies the fixed key and getParameters
 * passes the name as its only entry, while equals and hashCode combine that name with the base
 * class's own result.
 */
package com.meldavex.rx.messages.commandline;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class ClientShortcutDescriptionMsg extends RXMsg {
    @NotNull
    private static final String KEY = "MSG_ClientShortcutDescription";
    
    @NotNull
    private final String clientDefinitionName;
    
    /**
     * The name is stored as given and must be non-null, since equals and hashCode call methods on
     * it.
     */
    public ClientShortcutDescriptionMsg(@NotNull final String clientDefinitionName) {
        this.clientDefinitionName = clientDefinitionName;
    }

    @Override
    protected Object[] getParameters() {
        return new Object[]{clientDefinitionName};
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Matching exact classes means an instance never equals an object of a subclass, even one
        // with the same name.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final ClientShortcutDescriptionMsg that = (ClientShortcutDescriptionMsg) o;

        return clientDefinitionName.equals(that.clientDefinitionName);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + clientDefinitionName.hashCode();
        return result;
    }
}

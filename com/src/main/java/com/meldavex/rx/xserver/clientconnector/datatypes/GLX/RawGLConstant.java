/*
 * Carries a raw 32-bit GL enum value and, for protocol tracing, names it by looking up every
 * GLConstants entry that matches. Equality and hash use only the int value, so the names that are
 * found never affect identity.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGLConstant implements Serializable {

    @CARD32
    public final int value;

    public RawGLConstant(final int val) {
        value = val;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGLConstant that = (RawGLConstant) o;

        return value == that.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    public void debugString(ProtocolDebugBuilder t, final String attribName) {
        // findEnums can return several matches for one value; all of them are listed, and an empty
        // result is printed as unknown.
        final GLConstants st[] = GLConstants.findEnums(value);

        final StringBuilder sb = new StringBuilder();

        // The output is the hex value followed by the names in parentheses: two matches A and B
        // give the value then (A, B), and no match gives the value then (unknown).
        sb.append(ProtocolDebugBuilder.hexPrefixedValue(value, 10 ));
        sb.append(" (");
        if ( st.length > 0 )
        {
            for ( int n = 0; n < st.length; n++ )
            {
                if ( n > 0 ) sb.append(", ");
                sb.append(st[n].toString());
            }
        }
        else
        {
            sb.append("unknown");
        }
        sb.append(')');

        // The whole built string goes out as one description entry under the caller's attribute
        // name.
        t.description(attribName, sb.toString());
    }
}

/*
 * Maps every request opcode to a new AgnosticRequestFactory, passing the header's detail byte as
 * the minor opcode; instance is a shared copy with no state.
 */
package com.meldavex.rx.xscope.extensionsupport;

import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xprotocol.factory.request.IRequestVector;
import com.meldavex.rx.xserver.protocol.OpCode;

public class AgnosticRequestVector implements IRequestVector
{
    public static final AgnosticRequestVector instance = new AgnosticRequestVector();

    @Override
    @SuppressWarnings("unchecked")
    public IRequestFactory getFactory(OpCode opcode, byte detail)
    {
        return new AgnosticRequestFactory(opcode, detail /* minor opcode */);
    }
}

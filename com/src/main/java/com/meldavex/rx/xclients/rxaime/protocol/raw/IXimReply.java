/*
 * A message that can also serialize itself into a buffer.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;

public interface IXimReply extends IRawXimProtocol {

    public void write(XByteBuffer b);

}

/*
 * Decodes an XIM open request, which carries only a locale name, and prints that name for
 * debugging.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimOpenRequest implements IRawXimProtocol
{
	private final String localeName;

	public RawXimOpenRequest(String localeName)
	{
		this.localeName = localeName;
	}

	public String getLocaleName() { return localeName; }
	
	public XimOpCode getOpCode()
	{
		return XimOpCode.XIM_OPEN;
	}

	public void debug(ProtocolDebugBuilder builder)
	{
		builder.description("locale name", localeName);
	}
	
	public static RawXimOpenRequest read(XByteBuffer buf)
	{
		String localeName = buf.getSTR();
		// The padding is computed over the characters plus one extra byte, so the data after it
		// starts at the aligned offset.
		buf.skipPAD8(XByteBuffer.pad(localeName.length() + 1));
		return new RawXimOpenRequest(localeName);
	}
}

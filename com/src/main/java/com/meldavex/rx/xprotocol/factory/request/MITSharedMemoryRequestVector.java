/*
 * Resolves the minor field of MIT_SHM requests to the static factory of the matching envelope
 * class. It covers codes 0x00 to 0x05, and any other code returns null.
 */
package com.meldavex.rx.xprotocol.factory.request;

import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMAttachRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMCreatePixmapRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMDetachRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMGetImageRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMPutImageRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.MIT_SHM.MIT_SHMQueryVersionRequestEnvelope;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MITSharedMemoryRequestVector implements IRequestVector {
    public static final MITSharedMemoryRequestVector instance = new MITSharedMemoryRequestVector();
	@Override
	public IRequestFactory getFactory(OpCode opCode, byte genericField) {
		// The mask reads the byte as unsigned, so a negative byte such as 0x80 becomes 128 and
		// reaches default instead of matching a case.
		int field = genericField & 0xFF;
		switch (field) {
			case 0x00: // QueryVersion
				return MIT_SHMQueryVersionRequestEnvelope.factory;
			case 0x01: // Attach
				return MIT_SHMAttachRequestEnvelope.factory;
			case 0x02: // Detach
				return MIT_SHMDetachRequestEnvelope.factory;
			case 0x03: // PutImage
				return MIT_SHMPutImageRequestEnvelope.factory;
			case 0x04: // GetImage
				return MIT_SHMGetImageRequestEnvelope.factory;
			case 0x05: // CreatePixmap
                return MIT_SHMCreatePixmapRequestEnvelope.factory;
			// Codes from 0x06 upward have no envelope here, and the null tells the caller that no
			// factory exists for the request.
			default:
				return null;
		}
	}
}

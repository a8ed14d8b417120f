/*
 * Holds a decoded RotateProperties request: the target window, the list of property atoms and the
 * rotation delta. The server turns it into a RotatePropertiesRequest bound to the client. The same
 * fields drive the debug trace, equality and hashing, and hasTime reports true for this request
 * type.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.RotatePropertiesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRotatePropertiesRequest extends RawRequest {
	@NotNull
	public final RawWINDOW wid;
	@CARD16
	@BLOCKSIZE(4)
	public final int nProperties;
	@INT16
	@BLOCKSIZE(4)
	public final int delta;
	/**
	 * The annotation ties this array's length to nProperties; the constructor itself does not
	 * check that the two agree.
	 */
	@OBJECT_ARRAY("that.nProperties")
	public final RawATOM[] properties;

	/**
	 * The window and the atom array are stored by reference, not copied.
	 */
	public RawRotatePropertiesRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid, int nProperties, int delta, RawATOM[] properties) {
		super(clientIndex, sequenceNumber, OpCode.ROTATE_PROPERTIES);
		this.wid = wid;
		this.nProperties = nProperties;
		this.delta = delta;
		this.properties = properties;
	}

	@NotNull
	@Override
	public RotatePropertiesRequest createRealRequest(Client client) {
		return new RotatePropertiesRequest(client, this);
	}

	@Override
	public void traceRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
		// The trace follows field order: the window, the count, the delta, then one line labelled
		// "property" for each atom.
		wid.debugString(protocolDebugBuilder);
		protocolDebugBuilder.decimal("number of properties", nProperties);
		protocolDebugBuilder.decimal("delta", delta);
		// The iteration hands each element over as Object, so it is cast back to RawATOM.
		protocolDebugBuilder.iteration("properties", properties, new IArrayElementDebug() {
			@Override
			public void debugElement(int index, Object element) {
				RawATOM property = (RawATOM)element;
				property.debugString(protocolDebugBuilder, "property");
			}
		});
	}

	@Override
	public boolean hasTime() {
		return true;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		RawRotatePropertiesRequest that = (RawRotatePropertiesRequest)o;

		if (delta != that.delta) {
			return false;
		}
		if (nProperties != that.nProperties) {
			return false;
		}
		// wid is dereferenced directly, relying on its NotNull contract; hashCode does the same.
		if (!wid.equals(that.wid)) {
			return false;
		}
		// Arrays.equals compares the atoms one by one in order, so the same atoms in a different
		// order make two requests unequal.
		return Arrays.equals(properties, that.properties);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + wid.hashCode();
		result = 31 * result + nProperties;
		result = 31 * result + delta;
		result = 31 * result + Arrays.hashCode(properties);
		return result;
	}
}

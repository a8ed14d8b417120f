/*
 * Base for server-side requests, holding the opcode and sequence number that equality and hashing
 * compare. It also provides static checks that turn bad client values into an ErrorException
 * carrying an X error code. Subclasses supply debugString, while isValidBoolean and verifyEnum
 * validate decoded fields and throw BadValue unless another code is given.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.dix.structures.IHasClientIndex;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common request machinery.  Requests are specified by the Raw* classes, e.g., RawAllocColorCellsRequest,
 * but internally we turn them into server-side classes like AllocColorCellsRequest.
 */
public abstract class CommonRequest implements IHasClientIndex
{
	@NotNull public final OpCode opcode;
	public final long sequenceNumber;

	protected CommonRequest(@NotNull OpCode opcode, long sequenceNumber)
	{
		this.opcode = opcode;
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * @return the {@link OpCode} of the request
	 */
	@NotNull public final OpCode getOpcode()
	{
		return opcode;
	}

	/**
	 * Just returns the opcode as an int.
	 *
	 * @return the opcode as an int
	 */
	public final int getOpcodeNum() { return opcode.ordinal(); }

	public final long getSequenceNumber() { return sequenceNumber; }

	public abstract String debugString(ProtocolDebugContext state);

	/**
	 * Accepts only 0 or 1, returning false for 0 and true for 1; any other byte, such as 2, throws
	 * BadValue carrying that byte.
	 */
	public static boolean isValidBoolean(byte val) throws ErrorException
	{
		if(val != 0 && val != 1) throw new ErrorException("Boolean must be 0 or 1", ErrorCode.BadValue, val);
		return val != 0;
	}

	@NotNull public static <T extends Enum<T>> T verifyEnum(Class<T> type, int value, String description) throws ErrorException
	{
		return verifyEnum(type, value, description, ErrorCode.BadValue);
	}

	/**
	 * Delegates the lookup to Enumerations.verifyEnum and treats a null result as an invalid
	 * value, throwing the given error code with the description and the raw value.
	 */
	@NotNull public static <T extends Enum<T>> T verifyEnum(Class<T> type, int value, String description, ErrorCode errorCode) throws ErrorException
	{
		T v = Enumerations.verifyEnum(type, value);
		if(v == null) throw new ErrorException(description, errorCode, value);
		return v;
	}

	////////////////////////////////////////////////
	// Overrides
	////////////////////////////////////////////////

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;

		final CommonRequest that = (CommonRequest) obj;

		return sequenceNumber == that.sequenceNumber && opcode == that.opcode;

	}

	@Override
	public int hashCode()
	{
		int result = opcode.hashCode();
		// Folds the 64-bit sequence number into 32 bits by XOR-ing its high and low halves, the
		// same scheme Long.hashCode uses.
		result = 31 * result + (int) (sequenceNumber ^ (sequenceNumber >>> 32));
		return result;
	}
}

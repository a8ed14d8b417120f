package com.meldavex.rx.xprotocol.envelope.error;

import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xprotocol.factory.error.IErrorVector;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Repository of factories to be vended based on the error code.
 * <p>
 * Does <b>not</b> create instances, just passes along the factory instances.
 */
@SuppressWarnings("ConstantConditions")
public class ErrorVector implements IErrorVector
{
	public static final ErrorVector instance = new ErrorVector();

	private final IErrorFactory[] vector;


	// Build by iterating over all defined errors
	private ErrorVector()
	{
		// The table has one slot per ErrorCode constant, indexed by ordinal.
		Set<ErrorCode> errors = EnumSet.allOf(ErrorCode.class);
		vector = new IErrorFactory[errors.size()];

		for (ErrorCode error : errors)
		{
			// Success and RESERVED codes keep a null slot, so getFactory returns null for them.
			if (error == ErrorCode.Success) continue;
			if (error.toString().startsWith("RESERVED")) continue;

			// Errors whose bad value is illegal use the body without the bad ID field.
			if (error.isBadValueIllegal())
			{
				vector[error.ordinal()] = ErrorNoBadIDEnvelope.factory;
			}
			else
			{
				vector[error.ordinal()] = ErrorWithBadIDEnvelope.factory;
			}
		}
	}


	@Override
	@Nullable
	public IErrorFactory getFactory(ErrorCode errorCode)
	{
		// Codes outside the table have no factory
		if (errorCode.ordinal() < vector.length)
		{
			return vector[errorCode.ordinal()];
		}
		return null;
	}
}

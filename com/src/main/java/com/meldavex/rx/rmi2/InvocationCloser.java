package com.meldavex.rx.rmi2;

import com.meldavex.rx.util.LogUtil;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Provides a safe and central point for closing {@link TearOff} and {@link InvocationEndPoint} objects.
 */
@SuppressWarnings("unused")
public class InvocationCloser
{
	private static final Logger logger = LogManager.getLogger();


	private InvocationCloser() {}


	/**
	 * Calls {@link TearOff#release()} and ignores any {@link InvocationCommunicationsException} since the error indicates a disconnect which
	 * is fine when releasing a {@link TearOff}, that may have happened because of a disconnect.
	 * @param tearOffRef the ref to be released
	 */
	public static void release(@SuppressWarnings("SameParameterValue") TearOff tearOffRef) {
		// Null is ignored. Communications failures are logged only at debug level, other
		// InvocationExceptions as errors, and unchecked exceptions propagate.
		if(tearOffRef != null) {
			try {tearOffRef.release();}
			catch(InvocationCommunicationsException e) {
				if(logger.isDebugEnabled())
					LogUtil.debug(logger, "Failed to release " + ServiceDescription.get(tearOffRef) + " due to a communications failure: ", Level.TRACE, e);
			}
			catch(InvocationException e) {
				logger.error("Unexpected InvocationException releasing " + ServiceDescription.get(tearOffRef), e);
			}
		}
	}

	/**
	 * Checks to see if the endPoint is null before calling {@link InvocationEndPoint#close()}

	 * @param endPoint the end point to close, may be null.
	 */
	public static void close(@Nullable InvocationEndPoint endPoint) {
		// Null is accepted and ignored.
		if(endPoint != null) {
			endPoint.close();
		}
	}
}

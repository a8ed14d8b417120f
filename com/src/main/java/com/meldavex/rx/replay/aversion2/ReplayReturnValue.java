/*
 * Enumerates the outcome codes a replay run can finish with.
 */
package com.meldavex.rx.replay.aversion2;

public enum ReplayReturnValue {
	NO_ERROR,
	ARGUMENT_ERROR,
	TRACE_FILE_ERROR,
	DISPLAY_ERROR,
	DIRECTIVE_ERROR,
	UNEXPECTED_ERROR
}

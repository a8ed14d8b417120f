/*
 * A Task whose failure type is fixed to ErrorException.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.xerror.ErrorException;

public interface ErrableTask<ResultType> extends Task<ResultType, ErrorException> {
}

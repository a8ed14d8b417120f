/*
 * Exception for an operation that needs a running object; the no-argument and cause-only
 * constructors supply a fresh NotRunningError as the message.
 */
package com.meldavex.rx.service.state;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.NotRunningError;

public class NotRunningException extends RXException {
    public NotRunningException(RXError message) {
        super(message);
    }

    public NotRunningException() {
        super(new NotRunningError());
    }

    public NotRunningException(Throwable cause) {
        super(new NotRunningError(), cause);
    }
}

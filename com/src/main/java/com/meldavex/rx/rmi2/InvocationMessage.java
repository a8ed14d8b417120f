package com.meldavex.rx.rmi2;

import java.io.Serializable;

/**
 * A request or response written to a conversation's object stream.
 */
interface InvocationMessage extends Serializable {
}

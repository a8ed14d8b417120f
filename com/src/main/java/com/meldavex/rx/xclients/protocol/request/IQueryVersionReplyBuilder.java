/*
 * Lets callers run any extension's version query and receive its reply as T.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;

/**
 * A builder for an extension's version query; send blocks until the typed reply arrives.
 */
public interface IQueryVersionReplyBuilder<T extends RawReply> {

    T send();
}

/*
 * Exposes a version reply's major and minor numbers and its raw reply.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

public interface IQueryVersionReply {
    int getMajor();
    int getMinor();

    RawReply getRawReply();
}

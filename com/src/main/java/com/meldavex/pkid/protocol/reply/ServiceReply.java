package com.meldavex.pkid.protocol.reply;

import java.util.Arrays;

/**
 * A reply to a service request.
 */
public class ServiceReply extends Reply {

    private final int result;
    private final String message;
    private final String[] replyData;

    /**
     * Create a new service reply.
     *
     * @param result The reply result code.
     * @param message The reply message.
     * @param replyData The data included in this reply. Can be null.
     */
    public ServiceReply(int result, String message, String[] replyData) {
        this.result = result;
        this.message = message;

        // Null stays null rather than becoming an empty array, so "no data" and "empty data"
        // remain distinct.
        if (replyData == null) {
            this.replyData = null;
        }
        else {
            // Copied so later changes to the caller's array do not reach this reply.
            this.replyData = Arrays.copyOf(replyData, replyData.length);
        }
    }

    @Override
    public int getType() {
        return ReplyType.Service;
    }

    /**
     * The result code of the reply.
     *
     * @return The result code.
     */
    public int getResult() {
        return result;
    }

    /**
     * The reply message.
     *
     * @return The reply message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * The data included with this reply. Optional. Can return null.
     *
     * @return Reply data. Can be null.
     */
    public String[] getReplyData() {
        // Each call hands out a new copy; null stays null.
        if (replyData != null) {
            return Arrays.copyOf(replyData, replyData.length);
        }
        else {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ServiceReply that = (ServiceReply) o;

        if (result != that.result)
            return false;
        // A null message equals only another null message.
        if (message != null ? !message.equals(that.message) : that.message != null)
            return false;
        if (!Arrays.equals(replyData, that.replyData))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal replies hash alike. For
        // result 2 with no message and no data: 31 * (31 * 2 + 0) + 0 = 1922.
        int result1 = result;
        result1 = 31 * result1 + (message != null ? message.hashCode() : 0);
        result1 = 31 * result1 + (replyData != null ? Arrays.hashCode(replyData) : 0);
        return result1;
    }
}

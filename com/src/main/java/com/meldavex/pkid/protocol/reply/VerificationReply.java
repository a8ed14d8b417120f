package com.meldavex.pkid.protocol.reply;

import java.util.Arrays;

/**
 * A base class for host and user verification replies.
 */
public abstract class VerificationReply extends Reply {

    private final int result;
    private final String[] messages;
    private final String matches;

    /**
     * Construct a verification reply.
     *
     * @param result
     *            An integer representing the result of the verification.
     * @param messages
     *            An array of messages related to the verification. Optional.
     *            Can be null.
     * @param matches
     *            A string describing all identities the certificate is valid
     *            for. Optional. Can be null.
     */
    protected VerificationReply(int result, String[] messages, String matches) {
        this.result = result;
        this.matches = matches;

        // Null stays null so getMessages can report an absent optional element; an empty array is
        // a different value.
        if (messages == null) {
            this.messages = null;
        }
        else {
            this.messages = Arrays.copyOf(messages, messages.length);
        }
    }

    /**
     * A numeric value representing the status of the verification.
     *
     * @return The verification status.
     */
    public int getResult() {
        return result;
    }

    /**
     * An array of messages related to the verification. Messages provide user
     * feedback regarding the verification. Messages do not describe the reason
     * for failure. Optional. Can return null.
     *
     * @return An array of messages related to the verification. Can be null.
     */
    public String[] getMessages() {
        // A new copy on each call, so callers cannot change the stored messages.
        if (messages != null) {
            return Arrays.copyOf(messages, messages.length);
        }
        else {
            return null;
        }
    }

    /**
     * A string consisting of all the identities the certificate is valid for.
     * Optional. Can return null.
     *
     * @return A string consisting of all the identities the certificate is valid
     *         for. Can be null.
     */
    public String getMatches() {
        return matches;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing classes keeps a host reply and a user reply with identical fields unequal.
        if (o == null || getClass() != o.getClass())
            return false;

        VerificationReply that = (VerificationReply) o;

        if (result != that.result)
            return false;
        if (matches != null ? !matches.equals(that.matches) : that.matches != null)
            return false;
        // Arrays.equals treats two null arrays as equal, and null and empty as different.
        if (!Arrays.equals(messages, that.messages))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result1 = result;
        // Arrays.hashCode gives 0 for null, which matches how equals treats null messages. For
        // result 1 with no messages and no matches: 31 * (31 * 1 + 0) + 0 = 961.
        result1 = 31 * result1 + Arrays.hashCode(messages);
        result1 = 31 * result1 + (matches != null ? matches.hashCode() : 0);
        return result1;
    }
}

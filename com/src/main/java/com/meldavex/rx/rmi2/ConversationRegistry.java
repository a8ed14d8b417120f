package com.meldavex.rx.rmi2;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of the currently running conversations, looked up by local ID, by remote ID
 * and by the current thread.
 */
interface ConversationRegistry {

    int getLocalConversationCount();
    /**
     * Local and remote IDs are separate namespaces, assigned by each end.
     */
    Conversation getConversationByLocalId(int id);
    void addLocalConversation(Conversation conversation);
    /**
     * Returns null when no conversation has that ID.
     */
    @Nullable Conversation removeLocalConversation(int id);

    Conversation getConversationByRemoteId(int id);
    void addRemoteConversation(Conversation conversation);
    @Nullable Conversation removeRemoteConversation(int id);

    Conversation getConversationForCurrentThread();
    Conversation setConversationForCurrentThread(Conversation conversation);
}

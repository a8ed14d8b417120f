/*
 * Declares the factory that creates a conversation, optionally carrying context data.
 */
package com.meldavex.rx.rmi2;

import org.jetbrains.annotations.Nullable;

interface ConversationFactory {
    Conversation create(@Nullable ContextData contextData);
}

package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.model.prompt.UserPrompt;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;

import java.util.Collections;
import java.util.List;

/**
 * A prompt for the user to pick which user key to use for a connection.
 */
public class PickUserKeyPrompt extends UserPrompt {
    public static final Property<PickUserKeyPrompt, String> USER = Property.get(PickUserKeyPrompt.class, String.class, "user");
    public static final Property<PickUserKeyPrompt, String> HOST = Property.get(PickUserKeyPrompt.class, String.class, "host");
    public static final Property<PickUserKeyPrompt, KeyPair> CHOSEN_KEY_PAIR = Property.get(PickUserKeyPrompt.class, KeyPair.class, "chosenKeyPair");

    private final String user;
    private final String host;
    private final List<KeyPair> allKeyPairs;
    private final List<KeyPair> failedKeyPairs;
    /**
     * Null until the user picks a key.
     */
    private KeyPair chosenKeyPair;

    /**
     * Creates a new instance of <tt>PickUserKeyPrompt</tt>.
     * 
     * @param user The user whose key is being chosen.
     * @param host The host that the user is connecting to.
     * @param allKeyPairs A viewable list of key pairs for this user.  This list is unmodifiable.
     * @param failedKeyPairs A list of key pairs that failed to authenticate.  This list is unmodifiable.
     */
    public PickUserKeyPrompt(String user, String host, List<KeyPair> allKeyPairs, List<KeyPair> failedKeyPairs) {
        // Both lists are wrapped in read-only views. A null list throws NullPointerException here.
        // Changes the caller makes to the original lists still show through the views.
        super(PromptResult.OK, PromptResult.CANCEL);
        this.user = user;
        this.host = host;
        this.allKeyPairs = Collections.unmodifiableList(allKeyPairs);
        this.failedKeyPairs = Collections.unmodifiableList(failedKeyPairs);
    }

    public final String getUser() {
        return user;
    }

    public final String getHost() {
        return host;
    }

    /**
     * @return The list of all key pairs for a user.  This list may contain pairs that failed authentication.
     */
    public final List<KeyPair> getKeyPairList() {
        return allKeyPairs;
    }

    public final KeyPair getChosenKeyPair() {
        return chosenKeyPair;
    }
    
    /**
     * Null is accepted and clears the choice. An event fires only when the choice actually
     * changes.
     */
    public final void setChosenKeyPair(KeyPair chosenKeyPair) {
        if (!AbstractBean.equals(this.chosenKeyPair, chosenKeyPair)) {
            KeyPair oldKeyPair = this.chosenKeyPair;
            this.chosenKeyPair = chosenKeyPair;
            firePropertyChange(CHOSEN_KEY_PAIR, oldKeyPair, this.chosenKeyPair);
        }
    }
}

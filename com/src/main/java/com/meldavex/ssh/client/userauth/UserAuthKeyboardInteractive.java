/*
 * Runs keyboard-interactive authentication in two nested loops. The outer loop checks that the
 * method is still allowed and sends a fresh request. The inner loop reads replies until success,
 * failure or cancel, passing each challenge to the UserInfo callback and sending the answers. A
 * plain failure after at least one challenge restarts the outer loop so the user can try again,
 * while a partial success or a failure before any challenge ends the method. Answer buffers are
 * zeroized after each reply is sent or refused.
 */
package com.meldavex.ssh.client.userauth;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.userauth.UserAuthBannerMessage;
import com.meldavex.ssh.message.userauth.UserAuthFailureMessage;
import com.meldavex.ssh.message.userauth.keyboard.UserAuthInfoRequestMessage;
import com.meldavex.ssh.message.userauth.keyboard.UserAuthInfoResponseMessage;
import com.meldavex.ssh.message.userauth.keyboard.UserAuthRequestKeyboardMessage;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.LocalizedMsg;

public final class UserAuthKeyboardInteractive extends UserAuth {
    private final UserInfo userinfo;

    public UserAuthKeyboardInteractive(final Session session, final SessionIO io, final UserInfo userInfo, final UserAuthListener[] listeners) {
        super(session, io, listeners);

        // Rejected here because run calls the callback for banners and challenges.
        if (userInfo == null) {
            throw new IllegalArgumentException("userAuthCallback cannot be null");
        }

        this.userinfo = userInfo;
    }

    public String getMethod() {
        return "keyboard-interactive";
    }

    public final boolean run() throws DisconnectException {
        final String username = session.getUsername();
        final String destination = session.getDestination();

        // Each outer pass checks isMethodSupported again, since a failure reply in the previous
        // pass may have replaced the method list.
        for (;;) {
            // If the method no longer supported (i.e. some other auth method called and completed
            // successfully) then we can skip this method.
            if (!isMethodSupported()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("keyboard-interactive authentication method no longer supported by server");
                }
                return false;
            }
            
            // Send the inital keyboard-interactive message
            Message request = new UserAuthRequestKeyboardMessage(username, "", "");
            io.writeMessage(request);

            // See if we received a message, handle empty challeng (which means
            // that the server only want's to comunicate it's banner), or
            // present challenge to user.

            Message response;
            // Stays false until a challenge arrives, and decides whether a failure means wrong
            // answers (retry) or that the server never offered this method (give up).
            boolean serverSupportsKbdAuth = false;
            for (;;) {

                response = io.readMessage();
                
                if (response.getMessageType() == Message.USERAUTH_SUCCESS) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("keyboard-interactive authentication successful");
                    }
                    fireSucceeded();
                    return true;
                } else if (response.getMessageType() == Message.USERAUTH_BANNER) {
                    String message = ((UserAuthBannerMessage)response).getMessage();
                    userinfo.showBanner(destination, message);
                    // The while loop continues to read responses from the server
                }else if (response.getMessageType() == Message.USERAUTH_FAILURE) {
                    UserAuthFailureMessage failMsg = (UserAuthFailureMessage)response;
                    setMethods(failMsg.getAuthentications());
                    
                    if (logger.isDebugEnabled()) {
                        if (failMsg.isPartialSuccess()) {
                            logger.debug("keyboard-interactive authentication partially successful");
                        } else {
                            if (serverSupportsKbdAuth)
                                logger.debug("keyboard-interactive authentication failed");
                            else
                                logger.debug("keyboard-interactive authentication not supported by the server");
                        }
                    }
                    // Listeners are told of every failure reply, including a partial success and
                    // the retry case.
                    fireFailed();
                    // E.g. a failure with no earlier challenge returns false, while a non-partial
                    // failure after a challenge breaks to the outer loop. Retries go on until
                    // success, partial success, cancel, or the method drops off the server's list.
                    if (failMsg.isPartialSuccess() || !serverSupportsKbdAuth) {
                        return false;
                    }
                    // Start over with a new keyboard-interactive request
                    break;
                } else if (response.getMessageType() == Message.USERAUTH_INFO_REQUEST) {
                    // We received a challenge.
                    serverSupportsKbdAuth = true;

                    UserAuthInfoRequestMessage info = (UserAuthInfoRequestMessage)response;
                    int pCount = 0;

                    String name = info.getName();
                    String instruction = info.getInstruction();
                    pCount = info.getPromptCount();

                    // The arrays hold one prompt text and one echo flag per index, sized by the
                    // server's prompt count.
                    String prompt[] = new String[pCount];
                    boolean echo[] = new boolean[pCount];
                    for (int i = 0; i < pCount; i++) {
                        prompt[i] = info.getPrompt(i);
                        echo[i] = info.getEcho(i);
                    }

                    byte[][] responses;
                    // The callback is skipped for a challenge with no prompts, an empty name and
                    // an empty instruction; such a challenge gets an empty answer list, which
                    // passes the count check below since 0 equals 0.
                    if (pCount > 0 || name.length() > 0 || instruction.length() > 0) {
                        responses = userinfo.promptForKeyboardInteractive(destination, name, instruction, prompt, echo);
                    } else {
                        // The server doesn't expect anything. Use a size 0 array to get to next step.
                        // After this we (probably) get some new prompt.
                        responses = new byte[0][0];
                    }

                    // Answer the questions only if the count is matching
                    UserAuthInfoResponseMessage responseMessage = null;
                    try {
                        // A null answer, or one whose count differs from the prompt count, is
                        // taken as the user canceling, e.g. two prompts and one answer leads to
                        // fireCanceled and false.
                        if (responses == null || responses.length!=prompt.length) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("keyboard-interactive authentication canceled by user.");
                            }
                            fireCanceled();
                            return false;
                        }

                        responseMessage = new UserAuthInfoResponseMessage(responses);
                        io.writeMessage(responseMessage);
                    } finally {
                        // This runs on both the send path and the cancel path, zeroing each answer
                        // buffer and the message's own copy.
                        if (responses != null) {
                            for (int i = 0; i < responses.length; i++) {
                                BufferUtils.zeroize(responses[i]);
                            }
                        }

                        if (responseMessage != null) {
                            responseMessage.zeroize(); // Clear out answers from memory
                        }
                    }
                } else {
                    // Any other message type ends the session with a protocol-error disconnect.
                    throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", new Object[] { response.getMessageName() }));
                }
            }
        }
    }

    /**
     * Only the info request and info response types are parsed here; any other type disconnects.
     */
    public Message parseMessage(int messageType, SshBuffer buffer) throws LocalDisconnectException {
        switch (messageType) {
        case Message.USERAUTH_INFO_REQUEST:
            return UserAuthInfoRequestMessage.read(buffer);
        case Message.USERAUTH_INFO_RESPONSE:
            return UserAuthInfoResponseMessage.read(buffer);
        default:
            throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, new LocalizedMsg("com.meldavex.ssh.util.Resources", "af", new Object[] { Integer.toString(messageType) }));
        }
    }
}

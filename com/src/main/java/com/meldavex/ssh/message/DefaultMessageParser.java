/*
 * Turns a message type code and its SshBuffer into the matching Message subclass by calling that
 * class's static read method. Transport, authentication, global-request and channel types are
 * recognised. A user authentication request, and any type without a case, ends the connection with
 * a LocalDisconnectException. That exception carries the protocol-error reason and a localized
 * message whose argument is the type number.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.channel.ChannelCloseMessage;
import com.meldavex.ssh.message.channel.ChannelDataMessage;
import com.meldavex.ssh.message.channel.ChannelEOFMessage;
import com.meldavex.ssh.message.channel.ChannelExtendedDataMessage;
import com.meldavex.ssh.message.channel.ChannelFailureMessage;
import com.meldavex.ssh.message.channel.ChannelOpenConfirmationMessage;
import com.meldavex.ssh.message.channel.ChannelOpenFailureMessage;
import com.meldavex.ssh.message.channel.ChannelOpenMessage;
import com.meldavex.ssh.message.channel.ChannelRequestMessage;
import com.meldavex.ssh.message.channel.ChannelSuccessMessage;
import com.meldavex.ssh.message.channel.ChannelWindowAdjustMessage;
import com.meldavex.ssh.message.kex.KexInitMessage;
import com.meldavex.ssh.message.kex.NewKeysMessage;
import com.meldavex.ssh.message.userauth.UserAuthBannerMessage;
import com.meldavex.ssh.message.userauth.UserAuthFailureMessage;
import com.meldavex.ssh.message.userauth.UserAuthSuccessMessage;
import com.meldavex.ssh.util.LocalizedMsg;

public class DefaultMessageParser implements MessageParser
{
/**
 * Parses a message of the specified <code>type</code> from the provided <code>buffer</code>.
 */
    public Message parseMessage( int type,
				 SshBuffer buffer )
	throws LocalDisconnectException
    {
        // Each read parses only the fields after the type; DebugMessage.read, for example, takes
        // its flag byte first, so the buffer must already be past the type code.
        switch ( type )
        {
            case Message.SSH_MSG_DISCONNECT:
            {
		return DisconnectMessage.read( buffer );
            }
            case Message.SSH_MSG_IGNORE:
            {
		return IgnoreMessage.read( buffer );
            }
            case Message.SSH_MSG_DEBUG:
            {
		return DebugMessage.read( buffer );
            }
            case Message.SSH_MSG_SERVICE_REQUEST:
            {
                return ServiceRequestMessage.read( buffer );
            }
            case Message.SSH_MSG_SERVICE_ACCEPT:
            {
                return ServiceAcceptMessage.read( buffer );
            }
            case Message.SSH_MSG_KEXINIT:
            {
                return KexInitMessage.read( buffer );
            }
            case Message.SSH_MSG_NEWKEYS:
            {
                return NewKeysMessage.read( buffer );
            }
            case Message.SSH_MSG_USERAUTH_REQUEST:
            {
                // An authentication request is refused rather than parsed and is reported under
                // its own resource key, separate from the unknown-type case.
                throw new LocalDisconnectException( DisconnectMessage.SSH_DISCONNECT_PROTOCOL_ERROR,
                    new LocalizedMsg( "com.meldavex.ssh.util.Resources", "ae",
                        new Object[] {Integer.toString(type)} ) );
            }
            // Of the authentication messages, only failure, success and banner are parsed.
            case Message.SSH_MSG_USERAUTH_FAILURE:
            {
                return UserAuthFailureMessage.read( buffer );
            }
            case Message.SSH_MSG_USERAUTH_SUCCESS:
            {
                return UserAuthSuccessMessage.read( buffer );
            }
            case Message.SSH_MSG_USERAUTH_BANNER:
            {
                return UserAuthBannerMessage.read( buffer );
            }
            // Global requests and their success and failure replies.
            case Message.SSH_MSG_GLOBAL_REQUEST:
            {
                return GlobalRequestMessage.read( buffer );
            }
            case Message.SSH_MSG_REQUEST_SUCCESS:
            {
                return RequestSuccessMessage.read( buffer );
            }
            case Message.SSH_MSG_REQUEST_FAILURE:
            {
                return RequestFailureMessage.read( buffer );
            }
            // Channel messages, from opening through window adjustment and data to close.
            case Message.SSH_MSG_CHANNEL_OPEN:
            {
                return ChannelOpenMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_OPEN_CONFIRMATION:
            {
                return ChannelOpenConfirmationMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_OPEN_FAILURE:
            {
                return ChannelOpenFailureMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_WINDOW_ADJUST:
            {
                return ChannelWindowAdjustMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_DATA:
            {
                return ChannelDataMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_EXTENDED_DATA:
            {
                return ChannelExtendedDataMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_EOF:
            {
                return ChannelEOFMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_CLOSE:
            {
                return ChannelCloseMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_REQUEST:
            {
                return ChannelRequestMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_SUCCESS:
            {
                return ChannelSuccessMessage.read( buffer );
            }
            case Message.SSH_MSG_CHANNEL_FAILURE:
            {
		return ChannelFailureMessage.read( buffer );
            }
            default:
            {
		// Any other code throws with reason SSH_DISCONNECT_PROTOCOL_ERROR, which is 2, and the
		// type written in decimal by Integer.toString as the message argument.
		throw new LocalDisconnectException( DisconnectMessage.SSH_DISCONNECT_PROTOCOL_ERROR,
                    new LocalizedMsg( "com.meldavex.ssh.util.Resources", "af",
                        new Object[] {Integer.toString(type)} ) );
            }
        }
    }
}

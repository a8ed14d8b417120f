/*
 * Holds the one field every SSH message shares, its number, and the static tables that classify
 * and name numbers. getMessageCategory maps a number to its RFC range. The reader uses that range
 * to pick a parser, and isKeyExchangeMessage uses it to decide which messages may pass during key
 * exchange. Subclasses extend getPayloadSize, write and visitFields in step, so the size always
 * matches the bytes written; the debug and trace builders work from the message to render toString
 * and log lines. convertToString and convertToBytes are the UTF-8 bridge for string fields.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

import java.nio.charset.StandardCharsets;

/**
 * Base of every SSH message. The payload starts with the one-byte message number (RFC 4253 6);
 * subclasses add their fields after it in getPayloadSize(), write() and visitFields().
 */
public abstract class Message
{
    // Message numbers, RFC 4250 4.1.2
    public static final int SSH_MSG_DISCONNECT                =   1;
    public static final int SSH_MSG_IGNORE                    =   2;
    public static final int SSH_MSG_UNIMPLEMENTED             =   3;
    public static final int SSH_MSG_DEBUG                     =   4;
    public static final int SSH_MSG_SERVICE_REQUEST           =   5;
    public static final int SSH_MSG_SERVICE_ACCEPT            =   6;
    public static final int SSH_MSG_KEXINIT                   =  20;
    public static final int SSH_MSG_NEWKEYS                   =  21;
    public static final int SSH_MSG_USERAUTH_REQUEST          =  50;
    public static final int SSH_MSG_USERAUTH_FAILURE          =  51;
    public static final int SSH_MSG_USERAUTH_SUCCESS          =  52;
    public static final int SSH_MSG_USERAUTH_BANNER           =  53;
    public static final int SSH_MSG_GLOBAL_REQUEST            =  80;
    public static final int SSH_MSG_REQUEST_SUCCESS           =  81;
    public static final int SSH_MSG_REQUEST_FAILURE           =  82;
    public static final int SSH_MSG_CHANNEL_OPEN              =  90;
    public static final int SSH_MSG_CHANNEL_OPEN_CONFIRMATION =  91;
    public static final int SSH_MSG_CHANNEL_OPEN_FAILURE      =  92;
    public static final int SSH_MSG_CHANNEL_WINDOW_ADJUST     =  93;
    public static final int SSH_MSG_CHANNEL_DATA              =  94;
    public static final int SSH_MSG_CHANNEL_EXTENDED_DATA     =  95;
    public static final int SSH_MSG_CHANNEL_EOF               =  96;
    public static final int SSH_MSG_CHANNEL_CLOSE             =  97;
    public static final int SSH_MSG_CHANNEL_REQUEST           =  98;
    public static final int SSH_MSG_CHANNEL_SUCCESS           =  99;
    public static final int SSH_MSG_CHANNEL_FAILURE           = 100;

    // Short names used by the user authentication methods. Numbers 60 to 79 are method
    // specific, so one number has a different meaning for each method (RFC 4252, 4256, 4462).
    public static final int USERAUTH_REQUEST           = SSH_MSG_USERAUTH_REQUEST;
    public static final int USERAUTH_FAILURE           = SSH_MSG_USERAUTH_FAILURE;
    public static final int USERAUTH_SUCCESS           = SSH_MSG_USERAUTH_SUCCESS;
    public static final int USERAUTH_BANNER            = SSH_MSG_USERAUTH_BANNER;
    /**
     * 60 and 61 each appear under several names, so a switch cannot use more than one of them as a
     * case label, since duplicate case constants do not compile. Their meaning depends on the
     * authentication method in progress.
     */
    public static final int USERAUTH_PASSWD_CHANGEREQ  = 60;
    public static final int USERAUTH_INFO_REQUEST      = 60;
    public static final int USERAUTH_INFO_RESPONSE     = 61;
    public static final int USERAUTH_GSSAPI_RESPONSE   = 60;
    public static final int USERAUTH_GSSAPI_TOKEN      = 61;
    public static final int USERAUTH_GSSAPI_ERROR      = 64;
    public static final int USERAUTH_GSSAPI_ERRTOK     = 65;

    /**
     * Same value as DisconnectMessage.SSH_DISCONNECT_PROTOCOL_ERROR, reachable by that name
     * through any Message subclass.
     */
    public static final int DISCONNECT_PROTOCOL_ERROR  = DisconnectMessage.SSH_DISCONNECT_PROTOCOL_ERROR;

    // Message categories, the number ranges of RFC 4250 4.1.2
    public static final int CATEGORY_TRANSPORT             = 1; //   1 to  19
    public static final int CATEGORY_ALGORITHM_NEGOTIATION = 2; //  20 to  29
    public static final int CATEGORY_KEY_EXCHANGE          = 3; //  30 to  49
    public static final int CATEGORY_USERAUTH              = 4; //  50 to  59
    public static final int CATEGORY_USERAUTH_METHOD       = 5; //  60 to  79
    public static final int CATEGORY_CONNECTION            = 6; //  80 to  89
    public static final int CATEGORY_CHANNEL               = 7; //  90 to 127
    public static final int CATEGORY_RESERVED              = 8; // 128 to 191
    public static final int CATEGORY_LOCAL_EXTENSION       = 9; // 192 to 255

    /**
     * The message number as given to the constructor; write() sends only its low byte.
     */
    private final int type;

    protected Message( int type )
    {
        this.type = type;
    }

    public final int getMessageType()
    {
        return type;
    }

    public final int getMessageCategory()
    {
        return getMessageCategory( type );
    }

    /**
     * Tests the upper bounds in rising order, so the first bound passed decides. For example, 34
     * fails < 20 and < 30, then passes < 50 and gives CATEGORY_KEY_EXCHANGE. There is no range
     * check, so a negative number falls into CATEGORY_TRANSPORT, and anything from 192 up, 256
     * included, falls into CATEGORY_LOCAL_EXTENSION.
     */
    public static int getMessageCategory( int type )
    {
        if ( type < 20 )
        {
            return CATEGORY_TRANSPORT;
        }
        if ( type < 30 )
        {
            return CATEGORY_ALGORITHM_NEGOTIATION;
        }
        if ( type < 50 )
        {
            return CATEGORY_KEY_EXCHANGE;
        }
        if ( type < 60 )
        {
            return CATEGORY_USERAUTH;
        }
        if ( type < 80 )
        {
            return CATEGORY_USERAUTH_METHOD;
        }
        if ( type < 90 )
        {
            return CATEGORY_CONNECTION;
        }
        if ( type < 128 )
        {
            return CATEGORY_CHANNEL;
        }
        if ( type < 192 )
        {
            return CATEGORY_RESERVED;
        }
        return CATEGORY_LOCAL_EXTENSION;
    }

    /**
     * Messages that may be sent while keys are exchanged (RFC 4253 7.1): algorithm negotiation and
     * key exchange method messages.
     */
    public boolean isKeyExchangeMessage()
    {
        // KEXINIT (20) and NEWKEYS (21) both fall in 20 to 29 and so count, while SERVICE_REQUEST
        // (5), in the transport range, does not.
        int category = getMessageCategory();
        return category == CATEGORY_ALGORITHM_NEGOTIATION || category == CATEGORY_KEY_EXCHANGE;
    }

    /**
     * The name and number, for example "SSH_MSG_KEXINIT(20)". Messages whose number is shared by
     * several methods override this.
     */
    public String getMessageName()
    {
        return getMessageName( type );
    }

    /**
     * Only numbers with a constant above have a case. Method specific numbers such as 60 and key
     * exchange numbers such as 31 take the default, so 60 yields "SSH_MSG_UNKNOWN(60)".
     */
    public static String getMessageName( int type )
    {
        String name;
        switch ( type )
        {
            case SSH_MSG_DISCONNECT:                name = "SSH_MSG_DISCONNECT"; break;
            case SSH_MSG_IGNORE:                    name = "SSH_MSG_IGNORE"; break;
            case SSH_MSG_UNIMPLEMENTED:             name = "SSH_MSG_UNIMPLEMENTED"; break;
            case SSH_MSG_DEBUG:                     name = "SSH_MSG_DEBUG"; break;
            case SSH_MSG_SERVICE_REQUEST:           name = "SSH_MSG_SERVICE_REQUEST"; break;
            case SSH_MSG_SERVICE_ACCEPT:            name = "SSH_MSG_SERVICE_ACCEPT"; break;
            case SSH_MSG_KEXINIT:                   name = "SSH_MSG_KEXINIT"; break;
            case SSH_MSG_NEWKEYS:                   name = "SSH_MSG_NEWKEYS"; break;
            case SSH_MSG_USERAUTH_REQUEST:          name = "SSH_MSG_USERAUTH_REQUEST"; break;
            case SSH_MSG_USERAUTH_FAILURE:          name = "SSH_MSG_USERAUTH_FAILURE"; break;
            case SSH_MSG_USERAUTH_SUCCESS:          name = "SSH_MSG_USERAUTH_SUCCESS"; break;
            case SSH_MSG_USERAUTH_BANNER:           name = "SSH_MSG_USERAUTH_BANNER"; break;
            case SSH_MSG_GLOBAL_REQUEST:            name = "SSH_MSG_GLOBAL_REQUEST"; break;
            case SSH_MSG_REQUEST_SUCCESS:           name = "SSH_MSG_REQUEST_SUCCESS"; break;
            case SSH_MSG_REQUEST_FAILURE:           name = "SSH_MSG_REQUEST_FAILURE"; break;
            case SSH_MSG_CHANNEL_OPEN:              name = "SSH_MSG_CHANNEL_OPEN"; break;
            case SSH_MSG_CHANNEL_OPEN_CONFIRMATION: name = "SSH_MSG_CHANNEL_OPEN_CONFIRMATION"; break;
            case SSH_MSG_CHANNEL_OPEN_FAILURE:      name = "SSH_MSG_CHANNEL_OPEN_FAILURE"; break;
            case SSH_MSG_CHANNEL_WINDOW_ADJUST:     name = "SSH_MSG_CHANNEL_WINDOW_ADJUST"; break;
            case SSH_MSG_CHANNEL_DATA:              name = "SSH_MSG_CHANNEL_DATA"; break;
            case SSH_MSG_CHANNEL_EXTENDED_DATA:     name = "SSH_MSG_CHANNEL_EXTENDED_DATA"; break;
            case SSH_MSG_CHANNEL_EOF:               name = "SSH_MSG_CHANNEL_EOF"; break;
            case SSH_MSG_CHANNEL_CLOSE:             name = "SSH_MSG_CHANNEL_CLOSE"; break;
            case SSH_MSG_CHANNEL_REQUEST:           name = "SSH_MSG_CHANNEL_REQUEST"; break;
            case SSH_MSG_CHANNEL_SUCCESS:           name = "SSH_MSG_CHANNEL_SUCCESS"; break;
            case SSH_MSG_CHANNEL_FAILURE:           name = "SSH_MSG_CHANNEL_FAILURE"; break;
            default:                                name = "SSH_MSG_UNKNOWN"; break;
        }
        // The number is always appended, so distinct unknown numbers stay apart in logs.
        return name + "(" + type + ")";
    }

    /**
     * The size of the payload that write() puts out: here the message number byte.
     */
    public int getPayloadSize()
    {
        // Subclasses return super.getPayloadSize() plus the size of their own fields, and the
        // total must equal the bytes their write() adds.
        return 1;
    }

    public void write( SshBuffer buffer )
    {
        // The cast keeps the low 8 bits, so 100 goes out as 0x64 and 200 as 0xC8 even though that
        // Java byte is negative. A reader restores the value with & 0xFF, as MessageReader does.
        buffer.putByte( (byte)type );
    }

    /**
     * Hands each field to the visitor; a level of 5 or more asks for the fields shown only when
     * tracing.
     */
    protected void visitFields( FieldVisitor visitor, int level )
    {
    }

    public String getDebugDescription()
    {
        // A new builder per call keeps each description independent; its text is read only after
        // visit has walked the whole message.
        DebugDescriptionBuilder builder = new DebugDescriptionBuilder();
        builder.visit( this );
        return builder.toString();
    }

    public String getTraceDescription()
    {
        // MessageReader uses this when trace logging is on, printing it on a new line under the
        // message name.
        TraceDescriptionBuilder builder = new TraceDescriptionBuilder();
        builder.visit( this );
        return builder.toString();
    }

    public String toString()
    {
        // toString gives the debug text, not the trace text.
        return getDebugDescription();
    }

    /**
     * SSH strings carry text as UTF-8 (RFC 4251 5).
     */
    public static String convertToString( byte[] value )
    {
        // null passes through as null. Bytes that are not valid UTF-8 are replaced by the String
        // constructor rather than rejected.
        return value == null ? null : new String( value, StandardCharsets.UTF_8 );
    }

    public static byte[] convertToBytes( String value )
    {
        // The inverse, for outgoing fields; null also maps to null.
        return value == null ? null : value.getBytes( StandardCharsets.UTF_8 );
    }
}

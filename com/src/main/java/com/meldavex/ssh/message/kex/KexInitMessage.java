/*
 * Holds the algorithm proposal exchanged at the start of SSH key exchange as raw byte arrays, one
 * per name-list, plus a cookie and a flag. write lays these out after the base message part: first
 * the cookie as bare bytes, then the ten name-lists as length-prefixed strings in a fixed order,
 * then the flag, then a zero 4-byte int. getPayloadSize adds up the same pieces so that getPayload
 * can fill an array of exactly that length. read parses the fields back in the same order, and the
 * getters and visitFields turn each list into text through convertToString.
 */
package com.meldavex.ssh.message.kex;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

/**
 * This class implements the SSH_MSG_KEXINIT message, defined in the SSH Transport Layer Protocol.
 * This class does not verify that the client has requested proper algorithms.
 */
public class KexInitMessage extends Message {

    /**
     * Written and read with no length prefix, so its size is set by convention rather than by the
     * data; read takes exactly 16 bytes.
     */
    private byte[] cookie; /* random bytes */
    /**
     * Each name-list array holds only the list bytes; the length prefix is added by putString when
     * writing and stripped by getString when reading.
     */
    private byte[] kexAlgorithms; // name-list
    private byte[] serverHostKeyAlgorithms; // name-list
    private byte[] encryptionAlgorithmsC2S; // name-list
    private byte[] encryptionAlgorithmsS2C; // name-list
    private byte[] macAlgorithmsC2S; // name-list
    private byte[] macAlgorithmsS2C; // name-list
    private byte[] compressionAlgorithmsC2S; /* name-list */
    private byte[] compressionAlgorithmsS2C; /* name-list */
    private byte[] languagesC2S; /* name-list */
    private byte[] languagesS2C; /* name-list */
    private boolean firstKexPacketFollows;

    public KexInitMessage(byte[] cookie, byte[] kexAlgorithms, byte[] serverHostKeyAlgorithms, byte[] encryptionAlgorithmsC2S, byte[] encryptionAlgorithmsS2C, byte[] macAlgorithmsC2S, byte[] macAlgorithmsS2C, byte[] compressionAlgorithmsC2S, byte[] compressionAlgorithmsS2C, byte[] languagesC2S, byte[] languagesS2C, boolean firstKexPacketFollows) {
        // Passes the message number to Message, whose share of the payload is placed ahead of
        // these fields by both write and getPayloadSize.
        super(20);

        // The arrays are kept as given, not copied, so a caller that changes one afterwards
        // changes what this message writes.
        this.cookie = cookie;
        this.kexAlgorithms = kexAlgorithms;
        this.serverHostKeyAlgorithms = serverHostKeyAlgorithms;
        this.encryptionAlgorithmsC2S = encryptionAlgorithmsC2S;
        this.encryptionAlgorithmsS2C = encryptionAlgorithmsS2C;
        this.macAlgorithmsC2S = macAlgorithmsC2S;
        this.macAlgorithmsS2C = macAlgorithmsS2C;
        this.compressionAlgorithmsC2S = compressionAlgorithmsC2S;
        this.compressionAlgorithmsS2C = compressionAlgorithmsS2C;
        this.languagesC2S = languagesC2S;
        this.languagesS2C = languagesS2C;
        this.firstKexPacketFollows = firstKexPacketFollows;
    }


    public String getKexAlgorithms() {
        return convertToString(kexAlgorithms);
    }

    public String getServerHostKeyAlgorithms() {
        return convertToString(serverHostKeyAlgorithms);
    }

    public String getEncryptionAlgorithmsC2S() {
        return convertToString(encryptionAlgorithmsC2S);
    }

    public String getEncryptionAlgorithmsS2C() {
        return convertToString(encryptionAlgorithmsS2C);
    }

    public String getMacAlgorithmsC2S() {
        return convertToString(macAlgorithmsC2S);
    }

    public String getMacAlgorithmsS2C() {
        return convertToString(macAlgorithmsS2C);
    }

    public String getCompressionAlgorithmsC2S() {
        return convertToString(compressionAlgorithmsC2S);
    }

    public String getCompressionAlgorithmsS2C() {
        return convertToString(compressionAlgorithmsS2C);
    }

    public String getLanguagesC2S() {
        return convertToString(languagesC2S);
    }

    public String getLanguagesS2C() {
        return convertToString(languagesS2C);
    }

    public boolean isFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    /**
     * Allocates exactly getPayloadSize bytes and lets write fill them, so the two methods must
     * agree byte for byte; adding a field to one without the other leaves the array too short or
     * with unfilled trailing bytes.
     */
    public byte[] getPayload() {
        byte[] bytes = new byte[getPayloadSize()];
        SshBuffer buffer = new SshBuffer(bytes);
        write(buffer);
        return bytes;
    }

    @Override
    public int getPayloadSize() {
        // Each name-list costs its SSH string size, which is a 4-byte length plus its bytes. For
        // example, a 16-byte cookie and ten lists of 10 bytes each give 16 + 10 * 14 + 1 + 4 = 161
        // bytes on top of the base size.
        return super.getPayloadSize() + cookie.length +
                SshBuffer.getStringSize(kexAlgorithms) +
                SshBuffer.getStringSize(serverHostKeyAlgorithms) +
                SshBuffer.getStringSize(encryptionAlgorithmsC2S) +
                SshBuffer.getStringSize(encryptionAlgorithmsS2C) +
                SshBuffer.getStringSize(macAlgorithmsC2S) +
                SshBuffer.getStringSize(macAlgorithmsS2C) +
                SshBuffer.getStringSize(compressionAlgorithmsC2S) +
                SshBuffer.getStringSize(compressionAlgorithmsS2C) +
                SshBuffer.getStringSize(languagesC2S) +
                SshBuffer.getStringSize(languagesS2C) +
                1 + // firstKexPacketFollows
                4; // reserved, always 0
    }

    @Override
    public void write(SshBuffer buffer) {
        // The base part goes first, and the field order below is the wire order that read expects;
        // swapping two putString calls would silently exchange two lists on the receiving side.
        super.write(buffer);
        buffer.put(cookie, 0, cookie.length);
        buffer.putString(kexAlgorithms);
        buffer.putString(serverHostKeyAlgorithms);
        buffer.putString(encryptionAlgorithmsC2S);
        buffer.putString(encryptionAlgorithmsS2C);
        buffer.putString(macAlgorithmsC2S);
        buffer.putString(macAlgorithmsS2C);
        buffer.putString(compressionAlgorithmsC2S);
        buffer.putString(compressionAlgorithmsS2C);
        buffer.putString(languagesC2S);
        buffer.putString(languagesS2C);
        buffer.putBoolean(firstKexPacketFollows);
        // The reserved field is written as zero on every message.
        buffer.putInt(0);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        // The detailed fields are reported only at level 5 and above, and even then the cookie's
        // bytes are never shown.
        if (level >= 5) {
            visitor.visit("cookie", "<omitted>");
            visitor.visit("kex-algorithms", convertToString(kexAlgorithms));
            visitor.visit("server-host-key-algorithms", convertToString(serverHostKeyAlgorithms));
            visitor.visit("encryption-algorithms-client-to-server", convertToString(encryptionAlgorithmsC2S));
            visitor.visit("encryption-algorithms-server-to-client", convertToString(encryptionAlgorithmsS2C));
            visitor.visit("mac-algorithms-client-to-server", convertToString(macAlgorithmsC2S));
            visitor.visit("mac-algorithms-server-to-client", convertToString(macAlgorithmsS2C));
            visitor.visit("compression-algorithms-client-to-server", convertToString(compressionAlgorithmsC2S));
            visitor.visit("compression-algorithms-server-to-client", convertToString(compressionAlgorithmsS2C));
            visitor.visit("languages-client-to-server", convertToString(languagesC2S));
            visitor.visit("languages-server-to-client", convertToString(languagesS2C));
            visitor.visit("first-kex-packet-follows", firstKexPacketFollows);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static KexInitMessage read(SshBuffer buffer) {
        // A 16-byte cookie is taken before the first name-list is read.
        byte[] cookie = new byte[16];
        buffer.get(cookie, 0, cookie.length);
        // Java evaluates arguments left to right, so the ten getString calls consume the
        // name-lists in the order the constructor parameters list them, which is the order write
        // emits them.
        return new KexInitMessage(
                cookie,
                buffer.getString(), buffer.getString(),
                buffer.getString(), buffer.getString(),
                buffer.getString(), buffer.getString(),
                buffer.getString(), buffer.getString(),
                buffer.getString(), buffer.getString(),
                buffer.getBoolean());
    }
}

package com.meldavex.ssh.message.kex.dhgex;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

/**
 * This class implements the SSH_MSG_KEX_DH_GEX_REQUEST message of the
 * Diffie-Hellman group exchange.
 */
public class KexDHGEXRequestMessage extends KexDHGEXMessage {

    /**
     * All three are group sizes in bits; the constructor stores them as given, without checking
     * min <= n <= max.
     */
    private final int min;
    private final int n;
    private final int max;

    /**
     * Construct a new Kex DHGEX Request Message w/ a values for the minimum, preferred and maximum group sizes (bits)
     */
    public KexDHGEXRequestMessage(int min, int n, int max) {
        // 34 is SSH_MSG_KEX_DH_GEX_REQUEST.
        super(34);

        this.min = min;
        this.n = n;
        this.max = max;
    }

    /**
     * Get the minimum group size
     */
    public int getMin() {
        return min;
    }

    /**
     * Get the preferred group size
     */
    public int getN() {
        return n;
    }

    /**
     * Get the maximum group size
     */
    public int getMax() {
        return max;
    }

    @Override
    public String getMessageName() {
        return "SSH_MSG_KEX_DH_GEX_REQUEST(34)";
    }

    @Override
    public int getPayloadSize() {
        // Fixed size whatever the values: for example, 1024, 2048 and 8192 still take 3 x 4 = 12
        // bytes.
        return super.getPayloadSize() + 12; // 4 bytes x 3 ints
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        // Wire order is min, n, max, and read() passes its three ints to the constructor in that
        // same order.
        buffer.putInt(min);
        buffer.putInt(n);
        buffer.putInt(max);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        if (level >= 5) {
            visitor.visit("min", min);
            visitor.visit("n", n);
            visitor.visit("max", max);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static KexDHGEXRequestMessage read(SshBuffer buffer) {
        return new KexDHGEXRequestMessage(buffer.getInt(), buffer.getInt(), buffer.getInt());
    }
}

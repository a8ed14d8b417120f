/*
 * Base of the virtual-interface protocol messages. Each message carries a MessageType, which the
 * writer encodes as a leading byte, and each subclass writes its own body. Envelope reference
 * counting does nothing here and isShutdown is always false. Equality compares only the concrete
 * class and the type.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.envelope.Envelope;

import org.jetbrains.annotations.Nullable;

abstract class VirtualInterfaceMessage implements Envelope
{
    private final MessageType type;

    VirtualInterfaceMessage(MessageType type)
    {
        this.type = type;
    }

    MessageType getMessageType()
    {
        return type;
    }

    @Override
    public void addRef()
    {

    }

    @Override
    public void release()
    {

    }

    @Override
    public boolean isShutdown()
    {
        return false;
    }

    public abstract void write(OutputBuffer<BasicByteBuffer> outputBuffer);

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VirtualInterfaceMessage that = (VirtualInterfaceMessage) o;

        return type == that.type;

    }

    @Override
    public int hashCode()
    {
        return type != null ? type.hashCode() : 0;
    }
}

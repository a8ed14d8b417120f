package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.compressor.jdxpc.Constants;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

/**
 * Base for emitters that may write a value in fewer bits than its primitive width, chosen by
 * bitSize.
 */
public abstract class AbstractEmitterWithBITSIZE
    extends AbstractEmitter<Primitive>
{
    protected final int bitSize;
    protected final boolean bitSizeIsHint;

    public AbstractEmitterWithBITSIZE(final Primitive type, final int bitSize, final boolean bitSizeIsHint)
    {
        super(type);
        this.bitSizeIsHint = bitSizeIsHint;
        this.bitSize = bitSize;
    }

    /**
     * Writes a conditional decode expression that reads a one bit flag choosing between the full
     * primitive size and the hinted bit size, or just the full size decode if the bit size is not a hint.
     */
    protected void emitDecodeTest(final EmitBitSizeStatements emitBitSizeStatements)
    {
        final JavaFileBuilder builder = emitBitSizeStatements.builder;

        // With a hint, each value is preceded by a one-bit flag: 1 selects primitiveBits, 0
        // selects bitSize. This must match the flag written by emitEncodeTest.
        if (bitSizeIsHint)
        {
            // Starts with a space because the caller has already printed the assignment prefix on
            // this line.
            builder.println(" (" +
                    emitBitSizeStatements.bufferName + ".readLowOrderNBits(1) == 1) ?"
            );
            builder.iprint("    ");
            emitBitSizeStatements.emitStatement(primitiveBits);
            builder.println(" :");
            builder.iprint("    ");
            emitBitSizeStatements.emitStatement(bitSize);
        }
        else
        {
            emitBitSizeStatements.emitStatement(primitiveBits);
        }
    }

    /**
     * Writes an if statement testing whether the value fits in bitSize, or just the full size
     * stream write statement if the bit size is not a hint.
     */
    protected void emitEncodeTest(final EmitBitSizeStatements emitBitSizeStatements, final CharSequence valueVarName, final CharSequence bufferVarName)
    {
        final JavaFileBuilder builder = emitBitSizeStatements.builder;

        if (bitSizeIsHint)
        {
            // The short path is taken only when no bit outside partialIntMask(bitSize) is set;
            // otherwise the value needs the full width.
            builder.iprintln("if ((" +
                    valueVarName + " & ~0x" + Integer.toHexString(Constants.partialIntMask(bitSize)) + ") != 0)");
            builder.iprintln("{");
            builder.incrementIndent();
            // The flag is written before the value, so the decoder can read it first.
            builder.iprintln(bufferVarName + ".writeLowOrderNBits(1, 1);");
            emitBitSizeStatements.emitStatement(primitiveBits);
            builder.decrementIndent();
            builder.iprintln("}");
            builder.iprintln("else");
            builder.iprintln("{");
            builder.incrementIndent();
            builder.iprintln(bufferVarName + ".writeLowOrderNBits(0, 1);");
            emitBitSizeStatements.emitStatement(bitSize);
            builder.decrementIndent();
            builder.iprintln("}");
        }
        else
        {
            emitBitSizeStatements.emitStatement(primitiveBits);
        }
    }

    protected static abstract class EmitBitSizeStatements
    {
        protected final JavaFileBuilder builder;
        protected final CharSequence bufferName;

        protected EmitBitSizeStatements(JavaFileBuilder builder, CharSequence bufferName)
        {
            this.builder = builder;
            this.bufferName = bufferName;
        }

        /**
         * Decode implementations print an expression without a newline; encode implementations
         * print a full statement line.
         */
        protected abstract void emitStatement(int bitSize);
    }
}

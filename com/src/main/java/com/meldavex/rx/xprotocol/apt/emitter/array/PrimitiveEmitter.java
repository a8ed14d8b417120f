/*
 * Holds the Primitive type and the pad32 flag for subclasses, and provides static helpers that
 * print Java source moving bytes, shorts, ints, longs, floats and doubles to and from a byte array
 * in either byte order. Read helpers print a bare expression with no indent or newline, so a
 * caller can embed it in an assignment. Write helpers print whole indented statements. In every
 * helper the generated index variable acts as a cursor: each byte access post-increments it, so
 * after the generated code runs the index points just past the value.
 */
package com.meldavex.rx.xprotocol.apt.emitter.array;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import java.nio.ByteOrder;

abstract class PrimitiveEmitter extends AbstractEmitter<Primitive>
{
    /**
     * When true, a value narrower than four bytes takes up a four-byte slot. This class only
     * stores the flag, and subclasses such as Int8Emitter skip the filler bytes themselves.
     */
    protected final boolean pad32;

    PrimitiveEmitter(Primitive type, boolean pad32)
    {
        super(type);
        this.pad32 = pad32;
    }

    //<editor-fold defaultstate="collapsed" desc="Read/Write (Byte|Int|Short|Long|Float|Double) from|to Byte Array">
    public static void emitReadByteFromArray(JavaFileBuilder builder, CharSequence arrayVarName,
            CharSequence indexVarName)
    {
        // The element is not masked, so the expression keeps Java's signed byte value, from -128
        // to 127.
        builder.print(arrayVarName + "[" + indexVarName + "++]");
    }

    public static void emitWriteByteToArray(JavaFileBuilder builder, CharSequence valueVarName,
            CharSequence arrayVarName, CharSequence indexVarName)
    {
        // The value must already have type byte, since no cast is added here. Int8Emitter adds the
        // cast when its Java type differs.
        builder.iprintln(arrayVarName + "[" + indexVarName + "++] = " + valueVarName + ";");
    }

    public static void emitReadShortFromArray(JavaFileBuilder builder, CharSequence arrayVarName,
            CharSequence indexVarName, ByteOrder order)
    {
        // The read helpers rely on Java evaluating the operands of | from left to right: each
        // post-increment takes the next element, so the printed order of the terms is the byte
        // order in the array.
        if (order == ByteOrder.LITTLE_ENDIAN) // LSB_FIRST
        {
            // & 0xff removes the sign extension of each byte, since otherwise a byte 0xFF (-1)
            // would set every high bit of the result. With LSB-first bytes 0x34 and 0x12 the
            // result is 0x34 | 0x1200 = 0x1234, and the expression is an int from 0 to 65535.
            builder.print("(((" + arrayVarName + "[" + indexVarName + "++] & 0xff)) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8))");
        }
        else
        {
            // With MSB-first bytes 0x12 and 0x34 the result is 0x1200 | 0x34 = 0x1234.
            builder.print("(((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 8) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff)))");
        }
    }

    public static void emitWriteShortToArray(JavaFileBuilder builder, CharSequence valueVarName,
            CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order)
    {
        // Each shifted copy is cast to byte, which keeps only its low eight bits, so the
        // arithmetic >> is enough: any sign bits it shifts in are thrown away.
        if (order == ByteOrder.LITTLE_ENDIAN) // LSB_FIRST
        {
            // The blank padding inside the printed text only lines up the statements in the
            // generated source.
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + "     );");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 8);");
        }
        else
        {
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 8);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + "     );");
        }
    }

    public static void emitReadIntFromArray(JavaFileBuilder builder, CharSequence arrayVarName,
            CharSequence indexVarName, ByteOrder order)
    {
        if (order == ByteOrder.LITTLE_ENDIAN) // LSB_FIRST
        {
            // The fourth byte is shifted by 24, which puts its top bit in the int sign bit, so a
            // stored 0x80000000 comes out as Integer.MIN_VALUE.
            builder.print("(((" + arrayVarName + "[" + indexVarName + "++] & 0xff)) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 16) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 24))");
        }
        else
        {
            // With MSB-first bytes 0x11, 0x22, 0x33, 0x44 in that order, the result is 0x11223344.
            builder.print("(((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 24) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 16) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff)))");
        }
    }

    public static void emitWriteIntToArray(JavaFileBuilder builder, CharSequence valueVarName,
            CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order)
    {
        if (order == ByteOrder.LITTLE_ENDIAN) // LSB_FIRST
        {
            // An LSB-first write of 0x11223344 stores 0x44, 0x33, 0x22, 0x11 and advances the
            // index by four.
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + "      );");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >>  8);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 16);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 24);");
        }
        else
        {
            // An MSB-first write of 0x11223344 stores 0x11, 0x22, 0x33, 0x44.
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 24);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 16);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >>  8);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + "      );");
        }
    }

    public static void emitReadLongFromArray(JavaFileBuilder builder, CharSequence arrayVarName,
            CharSequence indexVarName, ByteOrder order)
    {
        if (order == ByteOrder.LITTLE_ENDIAN) // LSB_FIRST
        {
            // Each byte is widened to long before it is masked and shifted. An int shift count is
            // taken modulo 32, so on an int << 32 would leave the byte unshifted and << 56 would
            // act as << 24.
            builder.print("((((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff)) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 16) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 24) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 32) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 40) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 48) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 56))");
        }
        else
        {
            // The extra leading spaces on some terms only change the layout of the generated
            // source.
            builder.print("((((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 56) | ");
            builder.print(" (((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 48) | ");
            builder.print(" (((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 40) | ");
            builder.print(" (((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 32) | ");
            builder.print(" (((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 24) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 16) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff)))");
        }
    }

    public static void emitWriteLongToArray(JavaFileBuilder builder, CharSequence valueVarName,
            CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order)
    {
        if (order == ByteOrder.LITTLE_ENDIAN) // LSB_FIRST
        {
            // valueVarName must name a long here. On an int, the shifts of 32 to 56 would be taken
            // modulo 32 and write the low four bytes a second time.
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + "      );");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >>  8);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 16);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 24);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 32);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 40);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 48);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 56);");
        }
        else
        {
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 56);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 48);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 40);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 32);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 24);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >> 16);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + " >>  8);");
            builder.iprintln(arrayVarName + "[" + indexVarName + "++] = (byte) (" + valueVarName + "      );");
        }
    }

    public static void emitReadFloatFromArray(JavaFileBuilder builder, CharSequence arrayVarName,
            CharSequence indexVarName, ByteOrder order)
    {
        // The method name is printed right before the byte-assembling expression, whose outer
        // parentheses also serve as the call's argument list, so no other parentheses are needed.
        builder.print("Float.intBitsToFloat");
        if (order == ByteOrder.LITTLE_ENDIAN) // LSB_FIRST
        {
            builder.print("(((" + arrayVarName + "[" + indexVarName + "++] & 0xff)) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 16) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 24))");
        }
        else
        {
            builder.print("(((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 24) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 16) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8) | ");
            builder.print("((" + arrayVarName + "[" + indexVarName + "++] & 0xff)))");
        }
    }

    public static void emitWriteFloatToArray(JavaFileBuilder builder, CharSequence valueVarName,
            CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order)
    {
        // The raw bits are held in a separate int local so that the int writer's shifts act on the
        // bit pattern. Its name is asked of the builder, built from the value name plus Bits.
        String bitsVarName = builder.addVariable(valueVarName + "Bits", true);
        // Float.floatToIntBits maps every NaN to one canonical bit pattern, so NaN payloads are
        // not kept on write.
        builder.iprintln("int " + bitsVarName + " = Float.floatToIntBits(" + valueVarName + ");");
        // The int writer then stores the four bytes of those bits in the chosen order and advances
        // the index by four.
        emitWriteIntToArray(builder, bitsVarName, arrayVarName, indexVarName, order);
    }

    public static void emitReadDoubleFromArray(JavaFileBuilder builder, CharSequence arrayVarName,
            CharSequence indexVarName, ByteOrder order)
    {
        // This has the same shape as the float read, with the long-widened eight-byte expression
        // as the argument to longBitsToDouble.
        builder.print("Double.longBitsToDouble");
        if (order == ByteOrder.LITTLE_ENDIAN) // LSB_FIRST
        {
            builder.print("((((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff)) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 16) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 24) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 32) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 40) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 48) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 56))");
        }
        else
        {
            builder.print("((((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 56) | ");
            builder.print(" (((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 48) | ");
            builder.print(" (((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 40) | ");
            builder.print(" (((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 32) | ");
            builder.print(" (((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 24) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) << 16) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff) <<  8) | ");
            builder.print("(((long)" + arrayVarName + "[" + indexVarName + "++] & 0xff)))");
        }
    }

    public static void emitWriteDoubleToArray(JavaFileBuilder builder, CharSequence valueVarName,
            CharSequence arrayVarName, CharSequence indexVarName, ByteOrder order)
    {
        // The local is declared long so that the long writer's shifts of 32 to 56 reach the high
        // word of the bits.
        String bitsVarName = builder.addVariable(valueVarName + "Bits", true);
        // Double.doubleToLongBits likewise gives every NaN a single canonical bit pattern.
        builder.iprintln("long " + bitsVarName + " = Double.doubleToLongBits(" + valueVarName + ");");
        emitWriteLongToArray(builder, bitsVarName, arrayVarName, indexVarName, order);
    }
    //</editor-fold>
}

/*
 * Splits a byte[] property at zero bytes, converts each piece with the injected IUnicodeConverter,
 * and writes the resulting list as an array.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.dix.clipboard.IUnicodeConverter;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Decodes NUL-separated strings through the associated {@code IUnicodeConverter}.
 */
public class StringDebugger implements IPropertyTypeDebugger {

	private final IUnicodeConverter unicodeConverter;

	@NotNull
	private final byte[] data;

	public StringDebugger(IUnicodeConverter unicodeConverter, Object data) {
		this.unicodeConverter = unicodeConverter;
		this.data = (byte[])data;
	}

	@Override
	public void debug(@NotNull ProtocolDebugBuilder builder, @NotNull String label) {
		builder.array(label, getStrings());
	}

	/**
	 * For example, the bytes a b 0 c give "ab" and then "c". A single trailing zero adds nothing,
	 * but a leading zero or two zeros in a row each add an empty string, and empty data gives an
	 * empty list.
	 */
	public List<String> getStrings() {
		List<String> strings = new ArrayList<>();
		for (int index = 0; index < data.length; index++) {
			int endIndex = index;
			while (endIndex < data.length && data[endIndex] != 0)
				endIndex++;

			byte[] temp = new byte[endIndex - index];
			System.arraycopy(data, index, temp, 0, temp.length);
			strings.add(unicodeConverter.convertToUnicode(temp));
			// Jumping to the terminator lets the loop's increment step past the zero byte.
			index = endIndex;
		}
		return strings;
	}
}

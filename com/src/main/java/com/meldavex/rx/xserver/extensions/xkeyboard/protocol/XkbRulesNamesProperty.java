package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

import com.meldavex.rx.xserver.dix.clipboard.IUnicodeConverter;
import com.meldavex.rx.xserver.dix.clipboard.UnicodeConverterFactory;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.IPropertyTypeDebugger;
import com.meldavex.rx.xserver.protocol.protocolDebug.properties.StringDebugger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class XkbRulesNamesProperty implements IPropertyTypeDebugger {

    @NotNull
    public final String rules;

    @NotNull
    public final String model;

    @NotNull
    public final String layout;

    @NotNull
    public final String variant;

    @NotNull
    public final String options;

    public final boolean valid;

    public final int typeAtom;

    @NotNull
    public final byte[] data;

    public XkbRulesNamesProperty(@NotNull byte[] data, int typeAtom) {

        boolean tempValid = false;
        String tempRules = "";
        String tempModel = "";
        String tempLayout = "";
        String tempVariant = "";
        String tempOptions = "";

        if (data.length > 0 && typeAtom != 0) {
            IUnicodeConverter unicodeConverter = UnicodeConverterFactory.getConverter(typeAtom);
            if (unicodeConverter != null) {
                StringDebugger stringDebugger = new StringDebugger(unicodeConverter, data);
                List<String> strings = stringDebugger.getStrings();

                if (strings.size() == 5) {
                    tempRules = strings.get(0);
                    tempModel = strings.get(1);
                    tempLayout = strings.get(2);
                    tempVariant = strings.get(3);
                    tempOptions = strings.get(4);

                    tempValid = true;
                }
            }
        }

        this.typeAtom = typeAtom;
        this.data = data;
        this.rules = tempRules;
        this.model = tempModel;
        this.layout = tempLayout;
        this.variant = tempVariant;
        this.options = tempOptions;
        this.valid = tempValid;
    }

    public XkbRulesNamesProperty(@NotNull String rules, @NotNull String model, @NotNull String layout, @NotNull String variant, @NotNull String options, int typeAtom) {
        this.rules = rules;
        this.model = model;
        this.layout = layout;
        this.variant = variant;
        this.options = options;
        this.valid = true;

        this.typeAtom = typeAtom;

        IUnicodeConverter unicodeConverter = UnicodeConverterFactory.getConverter(typeAtom);

        if (unicodeConverter == null) {
            throw new IllegalArgumentException("Type atom " + typeAtom + " did not identify a valid unicode converter");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] tempData = null;
        try {
            appendStringToStream(unicodeConverter, baos, rules);
            appendStringToStream(unicodeConverter, baos, model);
            appendStringToStream(unicodeConverter, baos, layout);
            appendStringToStream(unicodeConverter, baos, variant);
            appendStringToStream(unicodeConverter, baos, options);

            tempData = baos.toByteArray();
        } catch (IOException e) {
            tempData = new byte[5];
            assert false;
        }

        this.data = tempData;
    }

    protected void appendStringToStream(IUnicodeConverter unicodeConverter, ByteArrayOutputStream baos, String text) throws IOException {
        // Make sure there aren't any embedded null characters
        if (text.contains("\u0000")) {
            throw new IllegalArgumentException("String may not contain embedded null characters: " + text);
        }
        byte[] textBytes = unicodeConverter.convertToByteArray(text);
        baos.write(textBytes);
        baos.write(0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        XkbRulesNamesProperty that = (XkbRulesNamesProperty) obj;

        if (typeAtom != that.typeAtom) return false;
        if (valid != that.valid) return false;
        if (!layout.equals(that.layout)) return false;
        if (!model.equals(that.model)) return false;
        if (!options.equals(that.options)) return false;
        if (!rules.equals(that.rules)) return false;
        if (!variant.equals(that.variant)) return false;
        if (!Arrays.equals(data, that.data)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = rules.hashCode();
        result = 31 * result + model.hashCode();
        result = 31 * result + layout.hashCode();
        result = 31 * result + variant.hashCode();
        result = 31 * result + options.hashCode();
        result = 31 * result + (valid ? 1 : 0);
        result = 31 * result + typeAtom;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder, String label) {
        builder.label(label);
        if (valid) {
            builder.description("rules", rules);
            builder.description("model", model);
            builder.description("layout", layout);
            builder.description("variant", variant);
            builder.description("options", options);
        } else {
            builder.array("invalid data", data);
        }
    }
}

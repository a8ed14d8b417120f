/*
 * Turns user command text into CompiledCommand values and builds session titles to embed in
 * command lines. compile expands %name% macros through ClientMacros, treats %% as a literal
 * percent sign and zeroes its working buffer afterwards. The static helpers quote and encode a
 * title based on three things: whether it is ASCII, the remote window manager charset and the
 * connection type. decodeEmbeddedUTF7 turns a tagged UTF-7 span back into text.
 */
package com.meldavex.rx.service.node.xconnector.client;

import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.messages.client.UnterminatedMacroError;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.util.LocaleUtil;
import com.meldavex.rx.xserver.dix.clipboard.IUnicodeConverter;
import com.meldavex.rx.xserver.dix.clipboard.UTF7UnicodeConverter;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.jetbrains.annotations.Nullable;

/**
 * Expands macros, including handling the embedded encoding prefixes (UTF7, etc) in text.
 */
public class CommandCompiler {

    /**
     * Shared by all calls; decodeEmbeddedUTF7 uses it to turn the bytes between the tags into
     * text.
     */
    private static final IUnicodeConverter UTF7_CONVERTER = new UTF7UnicodeConverter();
    protected static final String UTF7_TAG = "<UTF7>";
    protected static final String UTF7_END_TAG = "</UTF7>";

    /**
     * Only the first <UTF7>...</UTF7> pair is decoded, and any later pairs are left as they are.
     * For example, "a<UTF7>xyz</UTF7>b" becomes "a" + converted "xyz" + "b". Text with no opening
     * tag, or with no closing tag after it, is returned unchanged.
     */
    public static String decodeEmbeddedUTF7(String convertedData)
    {
        int indexOfPrefix = convertedData.indexOf(UTF7_TAG);
        if (indexOfPrefix < 0)
            return convertedData;

        int indexOfData = indexOfPrefix+UTF7_TAG.length();
        int indexOfSuffix = convertedData.indexOf(UTF7_END_TAG, indexOfData);
        if (indexOfSuffix < 0)
            return convertedData;

        byte[] bytes;
        try
        {
            bytes = convertedData.substring(indexOfData, indexOfSuffix).getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support US-ASCII, so this branch is not expected to run.
            throw new RuntimeException("A required character decoder is missing", e);
        }

        return convertedData.substring(0,indexOfPrefix) + UTF7_CONVERTER.convertToUnicode(bytes) + convertedData.substring(indexOfSuffix+UTF7_END_TAG.length());
    }

    /**
     * Quotes are added when the title has a space or any non-ASCII character: "Term" stays as is,
     * and My Term becomes "My Term". A non-ASCII title gets UTF-7 tags when the remote charset is
     * UTF-7. Otherwise embedEncoding encodes it with the remote charset, or with the connection
     * type's default when that charset is null or empty.
     */
    public static String getEmbeddedTitle(String title, @Nullable String remoteWMCharset, ConnectionType connType){
        boolean isAllASCII = SensitiveCharSequence.isASCII(title);
        boolean quotesRequired;

        quotesRequired = title.contains(" ") || !isAllASCII;

        StringBuilder result = new StringBuilder();
        if (quotesRequired)
            result.append('"');

        if (isAllASCII) {
            result.append(title);
        } else if ("UTF-7".equals(remoteWMCharset)) {
            result.append(UTF7_TAG).append(CompiledCommand.wrapStringWithEncoding(title, "UTF-7")).append(UTF7_END_TAG);
        } else {
            // The JVM's default charset is passed as the charset that rexec and rsh text must be
            // representable in.
            embedEncoding(title, connType, remoteWMCharset == null || remoteWMCharset.isEmpty() ? getDefaultCharset(connType) : remoteWMCharset, Charset.defaultCharset().name(), result);
        }

        if (quotesRequired)
            result.append('"');
        return result.toString();
    }

    /**
     * Gets the default charset for the given connection type.
     */
    protected static String getDefaultCharset(ConnectionType connType) {
        String result;
        // SSH always gets UTF-8, whatever the locale. Other types get EUC-JP under a Japanese
        // language setting and ISO_8859_1 otherwise.
        if (connType == ConnectionType.SSH) {
            result = "UTF-8";
        } else if (LocaleUtil.isJapaneseLanguage()) {
            result = "EUC-JP";
        } else {
            result = "ISO_8859_1";
        }
        return result;
    }

    /**
     * Wrap title of session in alternate encodings, if necessary/possible.
     * @param title title to process
     * @param embeddedCharset charset to use when embedding in text
     * @param defaultCharset charset the wrapped text must be representable in for rexec and rsh
     */
    protected static void embedEncoding(String title, ConnectionType connType, String embeddedCharset, String defaultCharset, StringBuilder result)
    {
        // The title is wrapped in the embedding charset up front, and for types other than REXEC
        // and RSH this wrapped text is appended as is.
        String temp = CompiledCommand.wrapStringWithEncoding(title, embeddedCharset);
        switch(connType)
        {
            case REXEC:
            case RSH: {
                CompiledCommand compiledCommand = new CompiledCommand(new SensitiveCharSequence(temp));
                try {
                    // If the wrapped text cannot be represented in defaultCharset, the title is
                    // wrapped as US-ASCII instead.
                    if (compiledCommand.canGetBytesAsString(defaultCharset)) {
                        result.append(temp);
                    } else {
                        result.append(makeAllASCII(title));
                    }
                } finally {
                    // clear is in a finally block, so it runs even if the charset check throws.
                    compiledCommand.clear();
                }
            }break;
            default:
                result.append(temp);
                break;
        }
    }

    protected static String makeAllASCII(String text) {
        return CompiledCommand.wrapStringWithEncoding(text, "US-ASCII");
    }

    /**
     * Supplies macro values to expandMacros.
     */
    private final ClientMacros macros;

    public CommandCompiler(ClientMacros macros) 
    {
        this.macros = macros;
    }

    /**
     * The command's text is macro-expanded and then wrapped; an unterminated macro throws
     * InvalidCommandException.
     */
    public CompiledCommand compile(Command command) throws InvalidCommandException 
    {
        return new CompiledCommand(expandMacros(command.getCommand()));
    }

    /**
     * Examples: "run %%x" gives "run %x", and "cd %DIR%/bin" gives "cd " + macros.getValue("DIR")
     * + "/bin". A lone trailing "%" throws UnterminatedMacroError with an empty name. "echo %DIR",
     * with no closing percent, throws it with "%DIR".
     */
    protected SensitiveCharSequence expandMacros(String command) throws InvalidCommandException {
        StringBuilder output = new StringBuilder();
        try {
        for (int i = 0; i < command.length(); i++) {
            char ch = command.charAt(i);
            if(ch == '%')
            {
                i++;
                if (i >= command.length())
                    throw new InvalidCommandException(new UnterminatedMacroError(""));
                ch = command.charAt(i);

                // "%%" yields a literal % sign
                if( ch != '%')
                {
                    StringBuilder macro = new StringBuilder();
                    do
                    {
                        macro.append(ch);
                        i++;
                        // Past the end ch becomes 0, so the loop stops on the length check instead
                        // of reading beyond the string.
                        ch = (i < command.length()) ? command.charAt(i) : 0;
                    } while(ch != '%' && i < command.length());
                    String macroName = macro.toString();

                    // If i is still inside the command, the loop stopped on a closing '%';
                    // reaching the end means no closing '%' was found.
                    if (i < command.length())
                        output.append(macros.getValue(macroName));
                    else {
                        throw new InvalidCommandException(new UnterminatedMacroError('%' + macroName));
                    }
                }
                else
                {
                    output.append(ch);
                }
            }
            else
            {
                output.append(ch);
            }
        }

            return new SensitiveCharSequence(output);
        }
        finally {
            // Every char of the working buffer is overwritten with zero, whether expansion
            // returned or threw.
            for(int i = 0; i < output.length(); i++) {
                output.setCharAt(i, (char)0);
            }
        }
    }

}

/*
 * Parses a fonts.ali stream into a FontsAli by pulling tokens one at a time from lexAlias, which
 * runs a small state machine over characters that lexc classifies. Each line must give two tokens,
 * an alias and a font name, or the single token FILE_NAMES_ALIASES, which sets the flag instead.
 * Blank and comment-only lines are skipped. The lexer reports the kind of each token through the
 * tokenType field and keeps the last character class in charClass, so read depends on that shared
 * state after every call, and one instance should parse one stream at a time.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Read fonts.ali files.
 * 
 * A small lexer splits each line into tokens, honouring quotes, backslash escapes and '!' comments;
 * each non-empty line is expected to hold an alias and a font name.
 */
public class FontsAliReader {
	
	//
	// Read aliases, and return in a list in the same order they exist in the file
	//
	public @NotNull FontsAli read( InputStream inputStream ) throws IOException {
		FontsAli fontsAli = new FontsAli();
		
        BufferedReader r = new BufferedReader( new InputStreamReader( inputStream ) );

        String firstToken, secondToken;
        
        // When the first token is NEWLINE, the line was empty or held only a comment, so the loop
        // starts again. DONE here is the only normal way out of the loop.
        done: while( true ) {
            firstToken = lexAlias( r );
            switch (tokenType) {
                case NEWLINE:
                    continue;

                case DONE:
                    break done;
            }

            secondToken = lexAlias( r );

            // The kind of the second token decides what the line means: "a b" adds an entry, a
            // lone FILE_NAMES_ALIASES followed by a line end sets the flag, and end of input after
            // one token is an error.
            switch (tokenType) {
                case NAME:
                    // Lowercasing with Locale.ENGLISH keeps the result independent of the default
                    // locale, for example the Turkish dotted and dotless i.
                    firstToken = firstToken.toLowerCase(Locale.ENGLISH);
                    secondToken = secondToken.toLowerCase(Locale.ENGLISH).intern(); // intern only the font name
                    fontsAli.getEntries().add(new FontsAli.Entry(firstToken, secondToken));
                    break;

                case NEWLINE:
                    // This check runs on the raw token before any lowercasing, so it is
                    // case-sensitive.
                    if (firstToken.equals("FILE_NAMES_ALIASES"))
                        fontsAli.setFileNameAliases();
                    else
                        throw new IOException( "alias file contained line with only one token, not FILE_NAMES_ALIASES" );
                    break;

                case DONE:
                    throw new IOException( "unexpected EOF in alias file" );
            }

        }
        
        // Closing the BufferedReader also closes the caller's inputStream.
        r.close();
        
        return fontsAli;
	}
	
	/**
	 * BEGIN means no character of the token has been seen yet, NORMAL means inside an unquoted
	 * run, QUOTED means between double quotes, and COMMENT means after a '!' that began a token,
	 * until the line ends.
	 */
	private enum State { BEGIN, NORMAL, QUOTED, COMMENT }
    private enum CharClass { QUOTE, WHITE, NORMAL, END_OF_LINE, NEWLINE, BANG }
    private enum TokenType { NAME, NEWLINE, DONE }

    /**
     * lexc sets this on every call and lexAlias reads it straight after. END_OF_LINE stands for
     * end of input, not for a line break.
     */
    private @NotNull CharClass charClass = CharClass.END_OF_LINE;
    private TokenType tokenType;
    private final @NotNull StringBuilder tokenBuf = new StringBuilder(64);
    
    /**
     * Returns the next token text and sets tokenType: NAME for a token, or NEWLINE or DONE with an
     * empty string when a line end or end of input comes before any token text. Quotes switch
     * quoting on and off and are dropped, so a"b c"d yields "ab cd" as one token, and "" yields an
     * empty NAME.
     */
    private String lexAlias( @NotNull BufferedReader r ) throws IOException {
        tokenBuf.setLength(0);
        State state = State.BEGIN;

        int c;
        while (true) {
            // Marking before each character lets the line-end and end-of-input cases push that
            // character back with reset. A token that ends a line is therefore followed by a
            // NEWLINE or DONE token on the next call.
            r.mark( 1 );
            c = lexc( r );
            switch (charClass) {
                case QUOTE:
                    switch (state) {
                        case BEGIN:
                        case NORMAL:
                            state = State.QUOTED;
                            break;
                        case QUOTED:
                            state = State.NORMAL;
                            break;
                        default:
                            break;
                    }
                    break;
                                
                case BANG:
                    switch (state) {
                        // '!' only opens a comment where a token would begin. Inside a word or
                        // inside quotes it is kept as text, so a!b is one token.
                        case BEGIN:
                            state = State.COMMENT;
                            break;
                        case COMMENT:
                            break;
                        default:
                            tokenBuf.append((char)c);
                            break;
                    }
                    break;
                                
                case WHITE:
                    switch (state) {
                        case BEGIN:
                        case COMMENT:
                            break;
                        case NORMAL:
                            tokenType = TokenType.NAME;
                            return tokenBuf.toString();
                        default:
                            // Only QUOTED reaches this branch, so whitespace inside quotes becomes
                            // part of the token.
                            if (state == State.BEGIN)
                                state = State.NORMAL;
                            tokenBuf.append((char)c);
                            break;
                    }
                    break;
                                
                case END_OF_LINE:
                case NEWLINE:
                    switch (state) {
                        case BEGIN:
                        case COMMENT:
                            tokenType = (charClass == CharClass.END_OF_LINE ? TokenType.DONE: TokenType.NEWLINE);
                            return "";
                        default:
                            tokenType = TokenType.NAME;
                            // Reset un-reads the terminator, so buffered text such as an
                            // unterminated quote still comes back as NAME, and the line end is
                            // seen on the next call.
                            r.reset();
                            return tokenBuf.toString();
                    }
                                
                case NORMAL:
                    if (state == State.BEGIN)
                        state = State.NORMAL;
                            
                    switch (state) {
                        case COMMENT:
                            break;
                        default:
                            tokenBuf.append((char)c);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Reads one character and classifies it. A backslash consumes the character after it and
     * returns that character as NORMAL, so an escaped quote, '!' or space becomes literal text. A
     * backslash at end of input counts as END_OF_LINE. '\r' and '\n' are both NEWLINE, so CRLF
     * gives two NEWLINE tokens, and read skips both.
     */
    int lexc( @NotNull BufferedReader r ) throws IOException {
        int c = r.read();

        switch (c) {
            case -1:
                charClass = CharClass.END_OF_LINE;
                break;

            case '\t':
            case ' ':
                charClass = CharClass.WHITE;
                break;

            case '\r':
            case '\n':
                charClass = CharClass.NEWLINE;
                break;

            case '\\':
                c = r.read();
                if (c == -1)
                    charClass = CharClass.END_OF_LINE;
                else
                    charClass = CharClass.NORMAL;
                break;

            case '"':
                charClass = CharClass.QUOTE;
                break;

            case '!':
                charClass = CharClass.BANG;
                break;

            default:
                charClass = CharClass.NORMAL;
                break;
        }

        return c;
    }
}

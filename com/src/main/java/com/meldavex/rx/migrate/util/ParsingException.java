/*
 * RXException subclass that carries an RXError; the CommandLineParser.Option checks throw it when
 * an option's values break their rule.
 */
package com.meldavex.rx.migrate.util;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;

@SuppressWarnings({"serial"})
public class ParsingException extends RXException
  {
  public ParsingException(RXError rxError)
    {
    super(rxError);
    }
  }

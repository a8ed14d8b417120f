package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.presentation.command.Command;

/**
 * Holds the main trace file's presentation and the command that closes this presentation.
 */
public class DirectivesPresentation
{
   private final TraceFilePresentation filePresentation;
   private final Command<Void> closeCommand;

   /**
    *  Constructor
    * @param filePresentation   The TraceFilePresentation of the main trace file.
    * @param closeCommand       The Command to execute to close this presentation.
    */
   public DirectivesPresentation(TraceFilePresentation filePresentation, Command<Void> closeCommand)
   {
      this.filePresentation = filePresentation;
      this.closeCommand     = closeCommand;
   }
}

package com.meldavex.rx.javatuner.environment;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Each write takes the whole file as one '\n'-delimited string. contents may be null, and the
 * interface does not say what null means.
 */
public interface IEnvironmentWriter {
    /**
     * Write an XManager application tuning file
     *
     * @param contents Consists of '\n' delimited key=value pairs.
     * @throws IOException thrown if file couldn't be written
     */
    void writeApplicationTuningFile(@Nullable String contents) throws IOException;

    /**
     * Write the full-content for the service application tuning file
     *
     * @param contents A single-string with '\n' delimiting all the lines.
     * @throws IOException   thrown if file couldn't be written
     * @throws NotAuthorizedException if the current user is not authorized to write to this file
     */
    void writeServiceTuningFile(@Nullable String contents) throws NotAuthorizedException, IOException;
}

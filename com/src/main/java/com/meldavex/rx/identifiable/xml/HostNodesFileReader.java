package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.identifiable.definition.Context;
import com.meldavex.rx.identifiable.definition.HostNodesFile;

import org.jetbrains.annotations.NotNull;

/** <p>This is a class for reading a {@link HostNodesFile} from a stream.</p>
 */
public class HostNodesFileReader extends FileReader<HostNodesFile> {
    public HostNodesFileReader() {
        super(Context.get());
    }

    /**
     * Each call returns a new handler bound to the context this reader took from Context.get() at
     * construction.
     */
    @NotNull
    @Override
    protected HostNodesFileHandler createFileHandler() {
        return new HostNodesFileHandler(context);
    }
}

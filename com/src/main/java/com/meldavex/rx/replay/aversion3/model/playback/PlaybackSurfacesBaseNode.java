package com.meldavex.rx.replay.aversion3.model.playback;

import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base node for the {@link PlaybackSurfacesTree}.
 * 
 */
public class PlaybackSurfacesBaseNode
    extends AbstractXIDNode<XIDNode, AbstractXIDNode>
{
    private final XID traceXID;

    /**
     * Create a base node.
     *
     * @param traceXID the trace xid
     * @param parent the parent
     */
    public PlaybackSurfacesBaseNode(final XID traceXID,
                                    @Nullable final XIDNode parent)
    {
        // Each node gets its own empty MutableArrayList, which getChildren later relies on.
        super(parent, new MutableArrayList<AbstractXIDNode>());
        this.traceXID = traceXID;
    }

    /** {@inheritDoc} */
    @Override
    public final XID getXID() {
        return traceXID;
    }

    /** {@inheritDoc} */
    @NotNull
    @Override
    public MutableList<AbstractXIDNode> getChildren() {
        // This cast holds only because the constructor always passes a MutableArrayList as the
        // child list.
        return (MutableList<AbstractXIDNode>) super.getChildren();
    }
}

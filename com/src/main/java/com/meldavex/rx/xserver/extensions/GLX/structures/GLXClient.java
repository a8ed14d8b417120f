package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.GLXClientThread;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.runnables.ClientDispose;
import com.meldavex.rx.xserver.extensions.GLX.runnables.GLXRunnable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A class to be attached to a Client that encapsulates GLX information.
 */
public class GLXClient {
    @NotNull
    private final XServer server;
    private final IRXGLX iGLX;
    /**
     * OpenGL supported extensions string.
     */
    @Nullable
    private String oglExtensions = null;
    /**
     * GLX supported extensions string.
     */
    @Nullable
    private String glxExtensions;
    /**
     * GLX major and minor versions supported.
     */
    @Nullable
    private int[] versions;
    private int major;
    private int minor;
    private final ArrayList<GLXContext> tagTable = new ArrayList<GLXContext>();
    @NotNull
    private final Client client;
    private int other;
    private GLXClientThread thread;
    /**
     * A GLXContextID to be used to signify a GLXContext used for copying contexts.
     */
    private final GLXContextID copyToGLContextID;

    public GLXClient(Client client, int major, int minor) {
        server = client.getXserver();
        iGLX = GLXExtension.findGLX(server).getIndirectModeImpl().getDDglX().getiGLX();
        // A fake ID from this client stands for the target context of copies.
        copyToGLContextID = new GLXContextID(client.fakeClientID().value());

        this.client = client;
        this.major = major;
        this.minor = minor;
        // -1 means no other client is set.
        other = -1;
        thread = null;
    }

    public IRXGLX getIGLX() {
        return iGLX;
    }

    public GLXContextID getCopyToGLContextID() {
        return copyToGLContextID;
    }

    @Nullable
    public String getGlxExtensions() {
        return glxExtensions;
    }

    public void setGlxExtensions(@Nullable String data) {
        glxExtensions = data;
    }

    public void setOglExtensions(@Nullable String data) {
        oglExtensions = data;
    }

    public void setVersions(@Nullable int[] versions) {
        this.versions = versions;
    }

    @Nullable
    public int[] getVersions() {
        return versions;
    }

    @Nullable
    public String getOglExtensions() {
        return oglExtensions;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public ArrayList<GLXContext> getTagTable() {
        return tagTable;
    }

    /**
     * Lookup a GLXContext based on it's tag ID (if the tag is out of the table then return null).
     *
     * @param tag the tag ID of the requested context.
     * @return the context with that tag.
     */
    @Nullable
    public GLXContext getContextFromTag(int tag) {
        GLXContext glXContext = null;

        // Tags are 1-based, so 0 and negative tags never match a context and return null.
        if (tag > 0) {
            if (tag <= tagTable.size()) {
                // Tag N reads index N - 1, e.g. tag 3 in a table of size 3 reads index 2. A freed
                // slot yields null.
                glXContext = tagTable.get(tag - 1);
            } else if (other != -1) {
                // Fall back to the tag table of the other client.
                Client otherClient = server.getClientManager().getClient(other);
                if (otherClient != null) {
                    final GLXClient otherGLXClient = (GLXClient) otherClient.getGlxClient();

                    if (otherGLXClient != null) {
                        final ArrayList<GLXContext> otherTable = otherGLXClient.getTagTable();
                        // Only tags past the end of this table reach here. The other client's
                        // table is indexed with the same 1-based tag.
                        if (tag <= otherTable.size()) {
                            glXContext = otherTable.get(tag - 1);
                        }
                    }
                }
            }
        }
        // Tag is 1 more than the index in the table.

        return glXContext;
    }

    /**
     * Adds a GLXContext to the tag table.  If it is already in the table then the tag ID can be looked up.
     * NOTE: The table index is not destroyed until the context is destroyed.
     *
     * @param glXContext The context to add.
     * @return The index of the context (one more than it's actual index in the table).
     */
    public int addContextToTagTable(GLXContext glXContext) {
        int i;

        // Contexts are matched by identity, not equals(). The whole table is searched, the first
        // null slot is remembered, and that slot is reused so existing tags never shift.
        int free = -1;
        for (i = 0; i < tagTable.size(); i++) {
            GLXContext context = tagTable.get(i);
            if (context == glXContext) {
                return (i + 1);
            } else if (context == null && free == -1) {
                // This is the first free position (remember it and use this index).
                free = i;
            }
        }
        if (free != -1) {
            i = free;
        }
        // For example, with [A, null, B], adding C fills index 1 and returns tag 2. With [A, B], C
        // is appended and gets tag 3.
        if (i < tagTable.size()) {
            tagTable.set(i, glXContext);
        } else {
            tagTable.add(i, glXContext);
        }

        int tag = i + 1;
        // The context keeps its own tag so it can report it without searching the table.
        glXContext.setTag(tag);

        return tag;
    }

    public void removeContextFromTagTable(GLXContext glXContext) {
        for (int i = 0; i < tagTable.size(); i++) {
            if (tagTable.get(i) == glXContext) {
                // The slot is set to null rather than removed, so later contexts keep their tag
                // numbers.
                tagTable.set(i, null);
                break;
            }
        }
    }

    @NotNull
    private ResourceTypeManager getResourceManager() {
        return server.getGlobals().getResourceTypeManager();
    }

    private void cleanTagTable() {
        // Each entry is removed before its context is freed or destroyed, so the
        // removeContextFromTagTable call inside GLXContext.destroy finds nothing left to null out.
        while (!tagTable.isEmpty()) {
            final GLXContext glXContext = tagTable.remove(0);
            if (glXContext != null) {
                glXContext.setIsCurrent(false);
                GLXDrawable glXWin = glXContext.dropGLXDrawableReferences();

                if (glXWin != null) {
                    glXWin.destroy();
                }
                final Client ownerClient;
                // When another client is set, its resources are searched instead. If that client
                // is no longer present, the context is only taken out of the table.
                if (other != -1)
                {
                    ownerClient = server.getClientManager().getClient(other);
                } else {
                    ownerClient = client;
                }

                if (ownerClient != null) {
                    // Determine if this is from the resource database (which will destroy it) or not.
                    if (ownerClient.lookupIDByType(glXContext.getXID(), getResourceManager().rtGLXContext) != null) {
                        // This ID exists in the resource database, the context will be destroyed in freeResource.
                        ownerClient.freeResource(glXContext.getXID());
                    } else {
                        // Context not in resource database so destroy it directly.
                        glXContext.destroy(true);
                    }
                }
            }
        }
    }

    /**
     * Indicates a second client whose tag table and resources are also consulted.
     *
     * @param otherIndex The index of the second client.
     */
    public void setOther(int otherIndex) {
        other = otherIndex;
    }

    public void destroy() {
        // This must run before the GLX client is detached below, because GLXContext.destroy
        // reaches this object through client.getGlxClient().
        cleanTagTable();

        if (thread != null) {
            // The dispose runnable is queued before termination is requested on the thread.
            runOnGLXThread(new ClientDispose(iGLX, client.getClientIndex()));
            thread.setTerminate(); // close the thread
        }

        // After this, contexts of this client skip tag table cleanup in destroy, and their
        // getGLXClient() fails its assertion.
        client.setGlxClient(null);
    }

    /**
     * This method nulls out all references to the GLXDrawableID in any GLXContexts associated with us.
     *
     * @param drawId The GLXDrawableID to undefine.
     * @return The GLXContext that contained the drawable ID as it's current XID, or null if there was none.
     */
    public GLXContext nukeDrawableReference(XID drawId) {
        GLXContext purgedContext = null;

        for (GLXContext glXContext : tagTable) {
            if (glXContext == null) {
                continue;
            }

            GLXDrawableID glXDrawID = glXContext.getDID();

            // Compared by value, since the ID objects themselves differ.
            if (glXDrawID.value() == drawId.value()) {
                // It is the current drawable.
                purgedContext = glXContext;
                // Mark the drawable ID undefined.
                glXContext.setDID(new GLXDrawableID(0));
                // Do not break because we should go on and look for active read draw references.
            }

            // Read drawables.
            GLXDrawable readDraw = glXContext.getReadDrawable();
            if (readDraw != null) {
                if (readDraw.getXID().value() == drawId.value()) {
                    // It is the current read drawable.
                    glXContext.setReadDrawID(new GLXDrawableID(0));
                }
            }
        }
        return purgedContext;
    }

    public void runOnGLXThread(GLXRunnable runnable) {
        // Without a thread from initThreadInstance, the runnable is silently dropped.
        if (thread != null) {
            thread.execute(runnable);
        }
    }

    public boolean initThreadInstance() {
        // Returns true only for the call that creates the thread. Later calls keep the existing
        // one.
        boolean result = thread == null;
        if (result) {
            thread = new GLXClientThread(client.getClientIndex());
        }
        return result;
    }
}

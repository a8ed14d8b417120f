package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubjectService;

import org.jetbrains.annotations.NotNull;

/**
 * Decorator for a HostNodeForUser that returned from authentication. On release it
 * also closes the client and shuts down the repository session factory service.
 */
class HostNodeForUserClient extends HostNodeForUserDecorator {
    /**
     * The client and the repository session factory service belong to this wrapper. Their lifetime
     * ends with release().
     */
    private final InvocationClient client;
    private final RepositorySessionFactoryForSubjectService repositorySessionFactoryService;    

    @NotNull
    static HostNodeForUserClient getInstance(HostNodeForUser node, InvocationClient client, RepositorySessionFactoryForSubjectService repositorySessionFactoryService) {
        return new HostNodeForUserClient(node, client, repositorySessionFactoryService);
    }    

    private HostNodeForUserClient(HostNodeForUser node, InvocationClient client, RepositorySessionFactoryForSubjectService repositorySessionFactoryService) {
        super(node);

        this.client = client;
        this.repositorySessionFactoryService = repositorySessionFactoryService;        
    }

    /**
     * Adds the addition steps of closing the client.
     */
    @Override
    public void release() throws InvocationException {
        // The cleanup runs even if the decorated release throws. The client is closed first and
        // the service is shut down second, so if close throws, shutdown does not run.
        try {
            super.release();
        } finally {
            client.close();
            repositorySessionFactoryService.shutdown();            
        }
    }
}

/*
 * Serves a connected node's remote calls against a DomainController. create builds a fresh Subject
 * that holds only the node's principal and the everyone group principal, then exports the instance
 * with it. When the export ends, the base handling runs, the logout is logged and the Node is told
 * it has disconnected.
 */
package com.meldavex.rx.service.domain.authentication;

import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.domain.DomainController;
import com.meldavex.rx.service.domain.node.Node;

import javax.security.auth.Subject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A tear-off that implements the remote interface for the domain controller.
 * <p>
 * Used for nodes.
 */
class DomainControllerForNodeTearOff extends DomainForSubjectTearOff<DomainController> implements DomainControllerForNode {

    private static final Logger logger = LogManager.getLogger();

    private final Node node;
    private final InvocationClient client;


    /**
     * Create an instance of this class and export it as a service to support remote calls.
     */
    public static DomainControllerForNodeTearOff create(DomainController domain, @NotNull Node node, InvocationClient client) {

        final Subject subject = new Subject();

        // The node principal is keyed by the node's id.
        subject.getPrincipals().add(new RxNodePrincipal(node.getId()));
        subject.getPrincipals().add(RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL);

        final DomainControllerForNodeTearOff domainForNode = new DomainControllerForNodeTearOff(subject, domain, node, client);

        domainForNode.export();

        return domainForNode;
    }


    /**
     * Unlike create, this constructor does not export the instance.
     */
    DomainControllerForNodeTearOff(Subject subject, DomainController domain, Node node, InvocationClient client) {
        super(subject, domain);
        this.node = node;
        this.client = client;
    }



    @Override
    public boolean isFIPS() throws InvocationException {
        // Reports this process's FIPS mode; the connecting side reads it through isFIPS on
        // DomainControllerForNode.
        return RXSecurity.isFipsMode();
    }


    @Override
    protected void unexported() {

        super.unexported();

        logger.info("Client " + client.getCanonicalRemoteAddress() + " logged out as node " + node);

        // Called after the log line, so the Node learns of the disconnect once the export has
        // ended.
        node.disconnected();
    }
}

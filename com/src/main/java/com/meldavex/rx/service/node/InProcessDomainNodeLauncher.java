/*
 * Starts a domain node inside the current process. It loads the node identity and root certificate
 * from the given files through the service's sensitive-file factory. It then hands off to
 * NodeFactory.startDomainNode, which builds the node and starts it before returning it.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.ServiceControl;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.security.NodeIdentity;
import com.meldavex.rx.service.security.NodeIdentityFactory;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.RootCertificateFactory;

import java.io.File;

public class InProcessDomainNodeLauncher implements DomainNodeLauncher{

    @Override
    public ServiceControl launch(DomainNodeListeningAddress nodeAddress, File nodeIdentityFile, DomainAddress domainAddress, File rootCertificateFile) throws RXException {
        FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();

        NodeIdentityFactory nodeIdentityFactory = NodeIdentityFactory.getInstance(fileFactory);
        NodeIdentity nodeIdentity = nodeIdentityFactory.create(nodeIdentityFile);

        RootCertificate rootCertificate = RootCertificateFactory.getInstance().create(rootCertificateFile);

        // A NullDomainVersionListener is supplied instead of null, so the node always gets a
        // listener even though this launcher does not react to domain version changes.
        return NodeFactory.startDomainNode(nodeAddress, nodeIdentity, domainAddress, rootCertificate, new NullDomainVersionListener());
    }
}

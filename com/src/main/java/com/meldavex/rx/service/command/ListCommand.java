/*
 * Lists every service configured on this system. Domain controllers, domain nodes and host nodes
 * are read in that order from three configuration files, each entry becoming one ServiceInfo. The
 * list is sorted by listening port and printed one line per service, with the abbreviated address
 * padded so descriptions line up. A read failure stops the command at once with that file's code
 * (6, 8 or 19) and nothing is printed.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.identifiable.definition.DomainControllerElement;
import com.meldavex.rx.identifiable.definition.DomainControllersFile;
import com.meldavex.rx.identifiable.definition.DomainNodeElement;
import com.meldavex.rx.identifiable.definition.DomainNodesFile;
import com.meldavex.rx.identifiable.definition.HostNodeElement;
import com.meldavex.rx.identifiable.definition.HostNodesFile;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.commandline.DomainControllerServiceMsg;
import com.meldavex.rx.messages.commandline.DomainNodeServiceMsg;
import com.meldavex.rx.messages.commandline.HostNodeServiceMsg;
import com.meldavex.rx.messages.commandline.NoServicesConfiguredMsg;
import com.meldavex.rx.service.InvalidArgumentsException;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.authentication.ListeningAddress;
import com.meldavex.rx.service.config.DomainNodesFileFactory;
import com.meldavex.rx.service.config.DomainsFileFactory;
import com.meldavex.rx.service.config.HostNodesFileFactory;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class ListCommand extends ServiceCommand {

    @NotNull
    public static final String COMMAND = "list";

    private static final Logger logger = LogManager.getLogger();

    public static ListCommand create(final CallbackHandler callbackHandler,
            final ServicePathManager servicePathManager, final String[] args) throws InvalidArgumentsException {
        // Parsing is done only to reject arguments; the ListArgs result is not kept.
        ListArgs.parse(args);
        return create(callbackHandler, servicePathManager);
    }

    public static ListCommand create(final CallbackHandler callbackHandler, final ServicePathManager servicePathManager) {
        return new ListCommand(callbackHandler, servicePathManager);
    }

    private ListCommand(final CallbackHandler callbackHandler, final ServicePathManager servicePathManager) {
        // No domain is contacted here, so a NullDomainVersionListener is passed instead of a
        // caller's listener.
        super(callbackHandler, servicePathManager, new NullDomainVersionListener(), false);
    }

    @Override
    @SuppressWarnings("OverlyLongMethod")
    protected int executeImpl() {
        // list all services that have configurations on this system
        List<ServiceInfo> services = new ArrayList<ServiceInfo>();

        // First all the domain controllers
        try {
            DomainControllersFile domainControllersFile = DomainsFileFactory
                    .getInstance(servicePathManager.getDomainsFile()).create();
            for (DomainControllerElement element : domainControllersFile.getDomains()) {
                ListeningAddress listeningAddress = DomainListeningAddress.getInstance(element.getAddress());
                services.add(new DomainControllerInfo(listeningAddress));
            }
        }
        catch (final RXException e) {
            logger.error("Unable to read domain.xml file: " + servicePathManager.getDomainsFile(), e);
            error(e.getError());
            return 6;
        }

        // Now any domain nodes
        try {
            DomainNodesFile domainNodesFile = DomainNodesFileFactory
                    .getInstance(servicePathManager.getDomainNodesFile()).create();
            for (DomainNodeElement element : domainNodesFile.getNodes()) {
                ListeningAddress listeningAddress = DomainListeningAddress.getInstance(element.getNodeAddress());
                // The domain address is kept so the node's line can name the domain it belongs to.
                final DomainAddress domainAddress = DomainAddress.getInstance(element.getDomainAddress());
                services.add(new DomainNodeInfo(listeningAddress, domainAddress));
            }
        }
        catch (final RXException e) {
            logger.error("Unable to read domain-nodes.xml file: " + servicePathManager.getDomainNodesFile(), e);
            error(e.getError());
            return 8;
        }

        // Then all the host nodes
        try {
            HostNodesFile hostNodesFile = HostNodesFileFactory
                    .getInstance(servicePathManager.getHostNodesFile()).create();
            for (HostNodeElement element : hostNodesFile.getNodes()) {
                ListeningAddress listeningAddress = HostNodeListeningAddress.getInstance(element.getAddress());
                services.add(new HostNodeInfo(listeningAddress));
            }
        }
        catch (final RXException e) {
            logger.error("Unable to read host-nodes.xml file: " + servicePathManager.getHostNodesFile(), e);
            error(e.getError());
            return 19;
        }

        // With no entries in any of the three files a single NoServicesConfiguredMsg is shown
        // instead of lines.
        if (services.isEmpty()) {
            info(new NoServicesConfiguredMsg());
        }
        else {
            // sort the list by port
            Collections.sort(services, new Comparator<ServiceInfo>() {
                @Override
                public int compare(final ServiceInfo service1, final ServiceInfo service2) {
                    // Ascending by port, using comparisons instead of subtraction;
                    // Collections.sort is stable, so equal ports keep the read order of
                    // controllers, domain nodes, host nodes.
                    int port1 = service1.getListeningAddress().getPort();
                    int port2 = service2.getListeningAddress().getPort();
                    if (port1 < port2) {
                        return -1;
                    }
                    else if (port1 > port2) {
                        return 1;
                    }
                    return 0;
                }
            });

            // build up one line per service: the abbreviated listening address,
            // padded to a common width, followed by the service description

            int maxAddressLength = 0;
            // First pass finds the longest abbreviated address so the second pass can align every
            // description.
            for (ServiceInfo service : services) {
                int addressLength = service.getListeningAddress().getAbbreviatedAddress().length();
                if (addressLength > maxAddressLength) {
                    maxAddressLength = addressLength;
                }
            }

            for (ServiceInfo service : services) {
                StringBuilder buffer = new StringBuilder();
                buffer.append(service.getListeningAddress().getAbbreviatedAddress());
                // Pads to the longest address plus 5; for example with a longest length of 15, a
                // 9-character address gets 11 spaces and every description starts in column 21.
                int spaces = (maxAddressLength - buffer.length()) + 5;
                for (int i = 0; i < spaces; i++) {
                    buffer.append(' ');
                }
                buffer.append(service.getDescription());
                // The line goes out through the String overload of info, with the description
                // message appended by StringBuilder.append(Object).
                info(buffer.toString());
            }
        }

        return 0;
    }

    /**
     * Base for the three service kinds: holds the listening address used for sorting and padding,
     * and leaves the line text to getDescription.
     */
    private abstract static class ServiceInfo {
        private final ListeningAddress listeningAddress;

        protected ServiceInfo(final ListeningAddress listeningAddress) {
            this.listeningAddress = listeningAddress;
        }

        @SuppressWarnings("ReturnOfCollectionOrArrayField")
        public ListeningAddress getListeningAddress() {
            return listeningAddress;
        }

        /**
         * Each call builds a new message object.
         */
        public abstract RXMsg getDescription();
    }

    private static class DomainControllerInfo extends ServiceInfo {
        private DomainControllerInfo(final ListeningAddress listeningAddress) {
            super(listeningAddress);
        }

        @Override
        public RXMsg getDescription() {
            return new DomainControllerServiceMsg();
        }
    }

    private static class DomainNodeInfo extends ServiceInfo {
        private final DomainAddress domainAddress;

        private DomainNodeInfo(final ListeningAddress listeningAddress, final DomainAddress domainAddress) {
            super(listeningAddress);
            this.domainAddress = domainAddress;
        }

        public DomainAddress getDomainAddress() {
            return domainAddress;
        }

        public RXMsg getDescription() {
            // Domain-node lines include the abbreviated address of the node's domain; the other
            // two kinds take no arguments.
            return new DomainNodeServiceMsg(domainAddress.getAbbreviatedAddress());
        }
    }

    private static class HostNodeInfo extends ServiceInfo {

        private HostNodeInfo(final ListeningAddress listeningAddress) {
            super(listeningAddress);
        }

        public RXMsg getDescription() {
            return new HostNodeServiceMsg();
        }
    }
}

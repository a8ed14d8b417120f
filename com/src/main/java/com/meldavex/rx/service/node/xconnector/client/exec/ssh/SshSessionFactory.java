/*
 * Builds SSH client sessions that all share one algorithm factory. Each session identifies itself
 * with a version string built from the build number, and has TCP_NODELAY set so small packets are
 * sent immediately.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.util.BuildProperties;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.security.AlgorithmFactory;
import com.meldavex.ssh.security.jce.DefaultAlgorithmFactory;

import java.util.Locale;

public class SshSessionFactory
{
    private final AlgorithmFactory algorithmFactory;

    public SshSessionFactory()
    {
        // FIPS mode is read once here, so sessions from this factory keep the mode that was in
        // effect when the factory was constructed.
        this.algorithmFactory = new DefaultAlgorithmFactory(RXSecurity.isFipsMode());
    }

    public Session createNewSession()
    {
        String version = "ReflectionX_" + BuildProperties.getBuildNumber();
        Session session = new Session(version, Locale.ENGLISH, algorithmFactory);
        session.setTcpNoDelay(true);
        return session;
    }
}

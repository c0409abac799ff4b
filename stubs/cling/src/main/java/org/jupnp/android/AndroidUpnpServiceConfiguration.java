// Stand-in for Cling's Android glue (org.fourthline.cling.android.AndroidUpnpServiceConfiguration),
// built on jUPnP and relocated into Cling's names with it.
package org.jupnp.android;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

/**
 * The default configuration without its runtime check (it refuses Android), with a Jetty stream
 * client and a Jetty stream server of its own that listens on an ephemeral port.
 */
public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {

    /**
     * Cling's Android configuration also sets its own network address factory, descriptor binders
     * and registry maintenance interval; this one keeps the defaults.
     */
    public AndroidUpnpServiceConfiguration() {
        super(0, 0, false);
    }

    @Override
    public StreamClient createStreamClient() {
        return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new ServletStreamServerImpl(
                new ServletStreamServerConfigurationImpl(new JettyContainer(), networkAddressFactory.getStreamListenPort()));
    }

    /**
     * One Jetty server per stream server; unlike jUPnP's shared JettyServletContainer it opens the
     * connector it is asked for.
     */
    static class JettyContainer implements ServletContainerAdapter {
        private Server server = new Server();

        @Override
        public void setExecutorService(ExecutorService executorService) {
            // Jetty keeps its own thread pool
        }

        @Override
        public synchronized int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public synchronized void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            if (contextPath != null && !contextPath.isEmpty()) {
                handler.setContextPath(contextPath);
            }
            handler.addServlet(new ServletHolder(servlet), "/*");
            server.setHandler(handler);
        }

        @Override
        public synchronized void startIfNotRunning() {
            if (!server.isStarted() && !server.isStarting()) {
                try {
                    server.start();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        @Override
        public synchronized void stopIfRunning() {
            if (!server.isStopped() && !server.isStopping()) {
                try {
                    server.stop();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}

/*
 * Stand-in server for tests and tries, not part of the program: WebDAV over HTTP and HTTPS
 * (Apache Tomcat's WebdavServlet over the home folder, basic authentication).
 */
package dalrinex.stubs;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

public final class WebDavStub {
    public int port = -1;
    public int securePort = -1;
    private Tomcat tomcat;

    /** Starts the server on 127.0.0.1; a port of 0 takes a free one. */
    public static WebDavStub start(String user, String password, File home, File keystore, int port, int securePort)
        throws Exception {
        WebDavStub stub = new WebDavStub();
        Tomcat tomcat = stub.tomcat = new Tomcat();
        tomcat.setBaseDir(new File(keystore.getParentFile(), "tomcat").getAbsolutePath());
        Connector http = new Connector();
        http.setProperty("address", "127.0.0.1");
        http.setPort(port);
        tomcat.setConnector(http);
        Connector https = new Connector();
        https.setProperty("address", "127.0.0.1");
        https.setPort(securePort);
        https.setSecure(true);
        https.setScheme("https");
        https.setProperty("SSLEnabled", "true");
        SSLHostConfig ssl = new SSLHostConfig();
        SSLHostConfigCertificate cert = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
        cert.setCertificateKeystoreFile(keystore.getAbsolutePath());
        cert.setCertificateKeystorePassword(ServerLauncher.KEYSTORE_PASSWORD);
        cert.setCertificateKeystoreType("JKS");
        cert.setCertificateKeyAlias("server");
        ssl.addCertificate(cert);
        https.addSslHostConfig(ssl);
        tomcat.getService().addConnector(https);

        Context context = tomcat.addContext("", home.getAbsolutePath());
        // no cache: tests change the home folder behind the server's back
        StandardRoot root = new StandardRoot(context);
        root.setCachingAllowed(false);
        context.setResources(root);
        Wrapper dav = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        dav.addInitParameter("readonly", "false");
        dav.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");

        SecurityCollection all = new SecurityCollection();
        all.addPattern("/*");
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addCollection(all);
        constraint.addAuthRole("dav");
        context.addConstraint(constraint);
        context.addSecurityRole("dav");
        context.setLoginConfig(new LoginConfig("BASIC", "dav", null, null));
        context.getPipeline().addValve(new BasicAuthenticator());
        tomcat.addUser(user, password);
        tomcat.addRole(user, "dav");

        tomcat.start();
        stub.port = http.getLocalPort();
        stub.securePort = https.getLocalPort();
        return stub;
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }
}

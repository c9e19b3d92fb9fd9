// Stand-in for the host: the start. Builds the Spring context over the plug-in and stubs/, makes the File blob
// stores named on the command line and serves every Resource bean over HTTP on localhost.
package org.sonatype.nexus.host;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import com.sun.net.httpserver.HttpServer;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.rest.Resource;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.RegexPatternTypeFilter;

public final class Host
{
  /**
   * The older versions of classes whose bean names and task id the newer ones hold.
   */
  private static final Pattern OLDER_VERSIONS =
      Pattern.compile("com\\.telralix\\.nexus\\.blobstore\\.group\\.internal\\.(BlobStoreGroupFeature|tasks\\..*)");

  private static ConfigurableApplicationContext context;

  private static HttpServer server;

  private Host() {
  }

  /**
   * Arguments: the port, then the names of the File blob stores to make. The work folder is the system property
   * host.work, "work" by default.
   */
  public static void main(final String[] args) throws Exception {
    start(Integer.parseInt(args[0]), Paths.get(System.getProperty("host.work", "work")),
        Arrays.copyOfRange(args, 1, args.length));
    System.out.println("Serving on http://localhost:" + port() + "/");
  }

  public static synchronized ConfigurableApplicationContext start(final int port, final Path work,
                                                                  final String... stores)
  {
    System.setProperty("host.work", work.toAbsolutePath().toString());
    AnnotationConfigApplicationContext applicationContext = new AnnotationConfigApplicationContext();
    ClassPathBeanDefinitionScanner scanner = new ClassPathBeanDefinitionScanner(applicationContext);
    scanner.addIncludeFilter(new AnnotationTypeFilter(javax.inject.Named.class));
    scanner.addExcludeFilter(new RegexPatternTypeFilter(OLDER_VERSIONS));
    scanner.scan("com.telralix.nexus", "org.sonatype");
    applicationContext.refresh();

    BlobStoreManager manager = applicationContext.getBean(BlobStoreManager.class);
    for (String store : stores) {
      BlobStoreConfiguration configuration = manager.newConfiguration();
      configuration.setName(store);
      configuration.setType("File");
      configuration.attributes("file").set("path", store);
      manager.create(configuration);
    }

    ResourceConfig resourceConfig = new ResourceConfig().register(JacksonFeature.class).register(Refusal.class);
    applicationContext.getBeansOfType(Resource.class).values().forEach(resourceConfig::register);
    server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"), resourceConfig);
    context = applicationContext;
    return applicationContext;
  }

  /**
   * The running context, for code that begins behind the licence.
   */
  public static synchronized ConfigurableApplicationContext context() {
    return context;
  }

  public static synchronized int port() {
    return server.getAddress().getPort();
  }

  public static synchronized void stop() {
    server.stop(0);
    context.close();
  }

  /**
   * A request the host's validation refuses is a bad request; another failure is a server error, with its message.
   */
  public static class Refusal
      implements ExceptionMapper<RuntimeException>
  {
    @Override
    public Response toResponse(final RuntimeException exception) {
      if (exception instanceof WebApplicationException) {
        return ((WebApplicationException) exception).getResponse();
      }
      Response.Status status = exception instanceof IllegalArgumentException
          ? Response.Status.BAD_REQUEST
          : Response.Status.INTERNAL_SERVER_ERROR;
      return Response.status(status).entity("\"" + exception.getMessage() + "\"").type(MediaType.APPLICATION_JSON)
          .build();
    }
  }
}

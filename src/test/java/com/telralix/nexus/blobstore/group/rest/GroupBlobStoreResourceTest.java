/*
 * Tests the group REST handlers over real HTTP against a host started once for the class. Both the
 * current v1 path and the beta path are exercised. The static call helper is also reused by the
 * convert tests.
 */
package com.telralix.nexus.blobstore.group.rest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.host.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;

public class GroupBlobStoreResourceTest
{
  @TempDir
  static Path work;

  @BeforeAll
  static void start() {
    Host.start(0, work, "a", "b", "c", "d", "e");
  }

  @AfterAll
  static void stop() {
    Host.stop();
  }

  /**
   * Sends a JSON request to the running host at Host.port(). A null body sends no body. Each call
   * uses a new client, and the response body comes back as a string.
   */
  public static HttpResponse<String> call(final String method, final String path, final String body) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Host.port() + path))
        .header("Content-Type", "application/json")
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
        .build();
    return HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
  }

  @Test
  void createUpdateAndReadUnderBothPaths() throws Exception {
    // Each case gives the base path, the group name, the first member and the member added by the
    // update. The two cases use separate members because a store may sit in only one group.
    String[][] cases = {{"/v1/blobstores/group", "g1", "a", "c"}, {"/beta/blobstores/group", "g2", "b", "d"}};
    for (String[] path : cases) {
      String created =
          "{\"name\":\"" + path[1] + "\",\"members\":[\"" + path[2] + "\"],\"fillPolicy\":\"writeToFirst\"}";
      // The update body carries no name, because the name is taken from the path.
      String updated = "{\"members\":[\"" + path[2] + "\",\"" + path[3] + "\"],\"fillPolicy\":\"roundRobin\"}";
      assertEquals(204, call("POST", path[0], created).statusCode());
      assertEquals(created, call("GET", path[0] + "/" + path[1], null).body());
      assertEquals(204, call("PUT", path[0] + "/" + path[1], updated).statusCode());
      // Dropping the opening brace splices the name in front of the update. For g1 the expected
      // body is {"name":"g1","members":["a","c"],"fillPolicy":"roundRobin"}.
      assertEquals("{\"name\":\"" + path[1] + "\"," + updated.substring(1),
          call("GET", path[0] + "/" + path[1], null).body());
    }
  }

  @Test
  void refusesBadReadsAndGroups() throws Exception {
    // e exists but is a File store, so it gives 400; an unknown name gives 404.
    assertEquals(400, call("GET", "/v1/blobstores/group/e", null).statusCode());
    assertEquals(404, call("GET", "/v1/blobstores/group/unknown", null).statusCode());
    assertEquals(400, call("POST", "/v1/blobstores/group",
        "{\"name\":\"g3\",\"members\":[\"missing\"],\"fillPolicy\":\"writeToFirst\"}").statusCode());
    // random is not one of the two known fill policies, writeToFirst and roundRobin, so creation
    // is refused.
    assertEquals(400, call("POST", "/v1/blobstores/group",
        "{\"name\":\"g3\",\"members\":[\"e\"],\"fillPolicy\":\"random\"}").statusCode());
  }
}

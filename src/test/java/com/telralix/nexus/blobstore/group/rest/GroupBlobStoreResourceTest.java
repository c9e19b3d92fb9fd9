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
    Host.start(0, work, "a", "b", "c");
  }

  @AfterAll
  static void stop() {
    Host.stop();
  }

  public static HttpResponse<String> call(final String method, final String path, final String body) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Host.port() + path))
        .header("Content-Type", "application/json")
        .method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body))
        .build();
    return HttpClient.newHttpClient().send(request, BodyHandlers.ofString());
  }

  @Test
  void createUpdateAndReadUnderBothPaths() throws Exception {
    for (String prefix : new String[]{"/v1/blobstores/group", "/beta/blobstores/group/group"}) {
      String name = prefix.startsWith("/v1") ? "g1" : "g2";
      String first = prefix.startsWith("/v1") ? "a" : "b";
      assertEquals(204, call("POST", prefix, "{\"name\":\"" + name + "\",\"members\":[\"" + first
          + "\"],\"fillPolicy\":\"writeToFirst\"}").statusCode());
      assertEquals("{\"name\":\"" + name + "\",\"members\":[\"" + first + "\"],\"fillPolicy\":\"writeToFirst\"}",
          call("GET", prefix + "/" + name, null).body());
      assertEquals(204, call("PUT", prefix + "/" + name,
          "{\"members\":[\"" + first + "\"],\"fillPolicy\":\"roundRobin\"}").statusCode());
      assertEquals("{\"name\":\"" + name + "\",\"members\":[\"" + first + "\"],\"fillPolicy\":\"roundRobin\"}",
          call("GET", prefix + "/" + name, null).body());
    }
  }

  @Test
  void refusesBadReadsAndGroups() throws Exception {
    assertEquals(400, call("GET", "/v1/blobstores/group/c", null).statusCode());
    assertEquals(404, call("GET", "/v1/blobstores/group/unknown", null).statusCode());
    assertEquals(400, call("POST", "/v1/blobstores/group",
        "{\"name\":\"g3\",\"members\":[\"missing\"],\"fillPolicy\":\"writeToFirst\"}").statusCode());
    assertEquals(400, call("POST", "/v1/blobstores/group",
        "{\"name\":\"g3\",\"members\":[\"c\"],\"fillPolicy\":\"random\"}").statusCode());
  }
}

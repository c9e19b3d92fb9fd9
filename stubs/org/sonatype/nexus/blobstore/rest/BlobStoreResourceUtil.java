// Stand-in for the host: the REST errors of blob store resources.
package org.sonatype.nexus.blobstore.rest;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;

import org.sonatype.nexus.rest.WebApplicationMessageException;

public final class BlobStoreResourceUtil
{
  private BlobStoreResourceUtil() {
  }

  public static void throwCreateBlobStoreNotFoundException(final String type, final String name) {
    throw new WebApplicationMessageException(Status.NOT_FOUND,
        "\"Unable to find " + type + " blob store " + name + "\"", MediaType.APPLICATION_JSON);
  }

  public static void throwBlobStoreBadRequestException(final String message) {
    throw new WebApplicationMessageException(Status.BAD_REQUEST, "\"" + message + "\"", MediaType.APPLICATION_JSON);
  }
}

// Stand-in for the host: reads a group's member names from its configuration.
package org.sonatype.nexus.blobstore.group;

import java.util.List;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;

public final class BlobStoreGroupConfigurationHelper
{
  private BlobStoreGroupConfigurationHelper() {
  }

  @SuppressWarnings("unchecked")
  public static List<String> memberNames(final BlobStoreConfiguration configuration) {
    List<String> members = configuration.attributes("group").get("members", List.class);
    return members == null ? List.of() : members;
  }
}

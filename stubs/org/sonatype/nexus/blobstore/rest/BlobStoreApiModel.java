// Stand-in for the host: the REST view of a blob store's name.
package org.sonatype.nexus.blobstore.rest;

import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;

public class BlobStoreApiModel
{
  private String name;

  public BlobStoreApiModel() {
  }

  public BlobStoreApiModel(final BlobStoreConfiguration configuration) {
    this.name = configuration.getName();
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public BlobStoreConfiguration toBlobStoreConfiguration(final BlobStoreConfiguration configuration) {
    configuration.setName(name);
    return configuration;
  }
}

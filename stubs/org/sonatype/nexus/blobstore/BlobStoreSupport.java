// Stand-in for the host: the base of blob stores, holding the configuration that the manager's update replaces.
package org.sonatype.nexus.blobstore;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;

public abstract class BlobStoreSupport
    extends ComponentSupport
    implements BlobStore
{
  private volatile BlobStoreConfiguration configuration;

  protected BlobStoreSupport(final BlobStoreConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public BlobStoreConfiguration getBlobStoreConfiguration() {
    return configuration;
  }

  @Override
  public void setBlobStoreConfiguration(final BlobStoreConfiguration configuration) {
    this.configuration = configuration;
  }
}

// Stand-in for the host: what the host knows of a blob store type.
package org.sonatype.nexus.blobstore;

import java.util.List;

public interface BlobStoreDescriptor
{
  List<String> getSensitiveConfigurationFields();
}

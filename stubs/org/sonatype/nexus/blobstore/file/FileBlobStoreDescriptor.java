// Stand-in for the host: the descriptor of File blob stores, which have no sensitive fields.
package org.sonatype.nexus.blobstore.file;

import java.util.List;

import org.sonatype.nexus.blobstore.BlobStoreDescriptor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@Qualifier("File")
public class FileBlobStoreDescriptor
    implements BlobStoreDescriptor
{
  @Override
  public List<String> getSensitiveConfigurationFields() {
    return List.of();
  }
}

/*
 * Offers blob store to group conversion as a lifecycle-managed service whose started state is
 * driven by the capability. Conversion is permitted only while started and is handed entirely to
 * the converter. The converter recreates the original store under the replacement name and creates
 * a one-member group under the old name, rolling back on failure.
 */
package com.telralix.nexus.blobstore.group.internal;

import com.google.common.base.Preconditions;
import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.group.BlobStoreGroup;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupService;
import org.sonatype.nexus.common.stateguard.Guarded;
import org.sonatype.nexus.common.stateguard.StateGuardLifecycleSupport;
import org.springframework.stereotype.Component;

@ConditionalOnEdition(pro = true, community = true, cloud = true)
@Component
@Singleton
public class BlobStoreGroupServiceImpl
    extends StateGuardLifecycleSupport
    implements BlobStoreGroupService {

  private final BlobStoreGroupConverter blobStoreGroupConverter;

  @Inject
  public BlobStoreGroupServiceImpl(final BlobStoreGroupConverter blobStoreGroupConverter) {
    this.blobStoreGroupConverter = Preconditions.checkNotNull(blobStoreGroupConverter);
  }

  @Override
  public boolean isEnabled() {
    // Enabled simply means started, so it follows capability activation.
    return isStarted();
  }

  /**
   * Service layer for converting blob store to group
   */
  @Guarded(by = "STARTED")
  public BlobStoreGroup convert(BlobStore from, String newNameForOriginal) {
    return blobStoreGroupConverter.convert(from, newNameForOriginal);
  }
}

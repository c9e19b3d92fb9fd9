package com.telralix.nexus.blobstore.group.internal;

import com.telralix.nexus.bootstrap.entrypoint.conditional.ConditionalOnEdition;

import jakarta.inject.Singleton;

import org.sonatype.nexus.capability.CapabilityBooterSupport;
import org.sonatype.nexus.capability.CapabilityRegistry;
import org.springframework.stereotype.Component;

/**
 * Enables Blob Store Group by automatically enabling the capability.
 */
@ConditionalOnEdition(pro = true, community = true, cloud = true)
@Component
@Singleton
public class BlobStoreGroupCapabilityBooter
    extends CapabilityBooterSupport {

  /**
   * Adds the capability as enabled, with no properties, so group support is switched on by default
   * and activates once its licence condition holds.
   */
  @Override
  protected void boot(final CapabilityRegistry registry) throws Exception {
    // creates the blob store group capability by default
    maybeAddCapability(registry, BlobStoreGroupCapability.TYPE, true, null, null);
  }
}

// Stand-in for the host: a Group blob store, writing to its members by its fill policy.
package org.sonatype.nexus.blobstore.group;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.sonatype.nexus.blobstore.BlobStoreSupport;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.api.BlobStoreMetrics;

import static com.google.common.base.Preconditions.checkState;

public class BlobStoreGroup
    extends BlobStoreSupport
{
  private final BlobStoreManager manager;

  private final AtomicInteger nextMember = new AtomicInteger();

  public BlobStoreGroup(final BlobStoreManager manager, final BlobStoreConfiguration configuration) {
    super(configuration);
    this.manager = manager;
  }

  /**
   * The members, resolved by name through the manager when called.
   */
  public List<BlobStore> getMembers() {
    return BlobStoreGroupConfigurationHelper.memberNames(getBlobStoreConfiguration()).stream().map(manager::get)
        .collect(Collectors.toList());
  }

  /**
   * The member a new blob is written to: the first writable one, or the writable ones in turn for roundRobin.
   */
  public BlobStore pickMember() {
    List<BlobStore> writable = getMembers().stream().filter(BlobStore::isWritable).collect(Collectors.toList());
    BlobStoreConfiguration configuration = getBlobStoreConfiguration();
    checkState(!writable.isEmpty(), "Group %s has no writable member", configuration.getName());
    boolean roundRobin = "roundRobin".equals(configuration.attributes("group").get("fillPolicy"));
    return writable.get(roundRobin ? Math.floorMod(nextMember.getAndIncrement(), writable.size()) : 0);
  }

  @Override
  public BlobStoreMetrics getMetrics() {
    long count = getMembers().stream().mapToLong(member -> member.getMetrics().getBlobCount()).sum();
    return () -> count;
  }

  @Override
  public Stream<BlobId> getBlobIdStream() {
    return getMembers().stream().flatMap(BlobStore::getBlobIdStream);
  }

  @Override
  public Stream<BlobId> getDirectPathBlobIdStream(final String prefix) {
    return getMembers().stream().flatMap(member -> member.getDirectPathBlobIdStream(prefix));
  }

  @Override
  public boolean delete(final BlobId blobId, final String reason) {
    return getMembers().stream().map(member -> member.delete(blobId, reason)).reduce(false, Boolean::logicalOr);
  }
}

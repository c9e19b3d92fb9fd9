// Stand-in for the host: the blob store manager, keeping the File and Group blob stores by name.
package org.sonatype.nexus.blobstore.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.sonatype.goodies.common.ComponentSupport;
import org.sonatype.nexus.blobstore.file.FileBlobStore;
import org.sonatype.nexus.blobstore.group.BlobStoreGroup;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupConfigurationHelper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import static com.google.common.base.Preconditions.checkArgument;

@Component
public class BlobStoreManager
    extends ComponentSupport
{
  private static final List<String> FILL_POLICIES = List.of("writeToFirst", "roundRobin");

  private final Map<String, BlobStore> stores = new ConcurrentHashMap<>();

  /**
   * The host's work folder; the path of a File blob store is relative to it.
   */
  @Value("${host.work:work}")
  private String workDirectory;

  public BlobStoreConfiguration newConfiguration() {
    return new BlobStoreConfiguration();
  }

  public boolean exists(final String name) {
    return name != null && stores.containsKey(name.toLowerCase(Locale.ROOT));
  }

  public BlobStore get(final String name) {
    return name == null ? null : stores.get(name.toLowerCase(Locale.ROOT));
  }

  public synchronized BlobStore create(final BlobStoreConfiguration configuration) {
    validateConfiguration(configuration, false);
    BlobStore store = "Group".equals(configuration.getType())
        ? new BlobStoreGroup(this, configuration)
        : new FileBlobStore(Paths.get(workDirectory), configuration);
    stores.put(configuration.getName().toLowerCase(Locale.ROOT), store);
    log.info("Created {} blob store {}", configuration.getType(), configuration.getName());
    return store;
  }

  public synchronized BlobStore update(final BlobStoreConfiguration configuration) {
    validateConfiguration(configuration, true);
    BlobStore store = get(configuration.getName());
    checkArgument(store.getBlobStoreConfiguration().getType().equals(configuration.getType()),
        "Blob store %s is of type %s", configuration.getName(), store.getBlobStoreConfiguration().getType());
    store.setBlobStoreConfiguration(configuration);
    return store;
  }

  /**
   * Drops the store and leaves its files, so a store made again on that path finds its blobs.
   */
  public synchronized void forceDelete(final String name) {
    checkArgument(stores.remove(name.toLowerCase(Locale.ROOT)) != null, "No blob store named %s", name);
  }

  /**
   * Checks a configuration; the name must be free for a new store, and be taken for an existing one.
   */
  public void validateConfiguration(final BlobStoreConfiguration configuration, final boolean existing) {
    String name = configuration.getName();
    checkArgument(name != null && !name.isBlank(), "Blob store name is required");
    checkArgument(exists(name) == existing,
        existing ? "No blob store named %s" : "Blob store %s is already used, must be unique (ignoring case)", name);
    if ("File".equals(configuration.getType())) {
      checkArgument(configuration.attributes("file").get("path") != null, "File blob store %s needs a path", name);
      return;
    }
    checkArgument("Group".equals(configuration.getType()), "Unknown blob store type %s", configuration.getType());
    List<String> members = BlobStoreGroupConfigurationHelper.memberNames(configuration);
    checkArgument(members != null && !members.isEmpty(), "Group %s needs members", name);
    for (String member : members) {
      checkArgument(exists(member), "Member %s does not exist", member);
      checkArgument(!(get(member) instanceof BlobStoreGroup), "Member %s is a group", member);
      BlobStoreGroup group = groupOf(member);
      checkArgument(group == null || group.getBlobStoreConfiguration().getName().equalsIgnoreCase(name),
          "Member %s is in another group", member);
    }
    checkArgument(FILL_POLICIES.contains(configuration.attributes("group").get("fillPolicy")),
        "Unknown fill policy, expected one of %s", FILL_POLICIES);
  }

  /**
   * A store can be converted to a group when it exists, is no group and sits in no group.
   */
  public boolean isConvertable(final String name) {
    return exists(name) && !(get(name) instanceof BlobStoreGroup) && groupOf(name) == null;
  }

  public boolean existBlobFile(final BlobId blobId, final BlobStore store) {
    return store instanceof FileBlobStore && Files.isRegularFile(((FileBlobStore) store).file(blobId));
  }

  /**
   * Reads the blob from src, writes it into dest (a group writes to the member its fill policy picks) and
   * deletes it from src.
   */
  public void moveBlob(final BlobId blobId, final BlobStore src, final BlobStore dest) {
    FileBlobStore from = (FileBlobStore) src;
    FileBlobStore to = (FileBlobStore) (dest instanceof BlobStoreGroup ? ((BlobStoreGroup) dest).pickMember() : dest);
    byte[] content;
    try {
      content = Files.readAllBytes(from.file(blobId));
    }
    catch (IOException e) {
      throw new BlobInputStreamException("Unable to read blob " + blobId + ": " + e, e, blobId);
    }
    try {
      Path target = to.file(blobId);
      Files.createDirectories(target.getParent());
      Files.write(target, content);
    }
    catch (IOException e) {
      throw new BlobStoreException("Unable to write blob " + blobId, e, blobId);
    }
    from.delete(blobId, "moved to " + dest.getBlobStoreConfiguration().getName());
  }

  private BlobStoreGroup groupOf(final String member) {
    return stores.values().stream()
        .filter(BlobStoreGroup.class::isInstance)
        .map(BlobStoreGroup.class::cast)
        .filter(group -> BlobStoreGroupConfigurationHelper.memberNames(group.getBlobStoreConfiguration()).stream()
            .anyMatch(member::equalsIgnoreCase))
        .findFirst().orElse(null);
  }
}

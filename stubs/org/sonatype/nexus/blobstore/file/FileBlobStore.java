// Stand-in for the host: a File blob store, whose blobs are the regular files under its folder.
package org.sonatype.nexus.blobstore.file;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.sonatype.nexus.blobstore.BlobStoreSupport;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreMetrics;

public class FileBlobStore
    extends BlobStoreSupport
{
  /**
   * Blobs under this folder are the direct-path blobs.
   */
  public static final String DIRECT_PATH_ROOT = "directpath/";

  private final Path workDirectory;

  public FileBlobStore(final Path workDirectory, final BlobStoreConfiguration configuration) {
    super(configuration);
    this.workDirectory = workDirectory;
  }

  public Path file(final BlobId blobId) {
    return root().resolve(blobId.value());
  }

  @Override
  public BlobStoreMetrics getMetrics() {
    // Counts by walking the folder on each call, whereas Nexus's version keeps running totals.
    try (Stream<BlobId> ids = getBlobIdStream()) {
      long count = ids.count();
      return () -> count;
    }
  }

  @Override
  public Stream<BlobId> getBlobIdStream() {
    Path root = root();
    if (!Files.isDirectory(root)) {
      return Stream.empty();
    }
    try {
      return Files.walk(root)
          .filter(Files::isRegularFile)
          .map(path -> new BlobId(root.relativize(path).toString().replace('\\', '/')));
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public Stream<BlobId> getDirectPathBlobIdStream(final String prefix) {
    return getBlobIdStream().filter(id -> id.value().startsWith(DIRECT_PATH_ROOT + prefix));
  }

  @Override
  public boolean delete(final BlobId blobId, final String reason) {
    try {
      // Removes the file at once, unlike Nexus's File blob store, whose delete only marks a blob
      // deleted until compaction.
      boolean deleted = Files.deleteIfExists(file(blobId));
      log.info("Deleted blob {} from {}: {}", blobId, getBlobStoreConfiguration().getName(), reason);
      return deleted;
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private Path root() {
    return workDirectory.resolve(getBlobStoreConfiguration().attributes("file").get("path", String.class));
  }
}

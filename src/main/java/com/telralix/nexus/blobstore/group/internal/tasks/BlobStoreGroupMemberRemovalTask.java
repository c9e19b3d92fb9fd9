/*
 * Drains one member of a blob store group by moving each of its blobs into the group, then drops
 * it from the group's member list. execute() validates the configured group and member and marks
 * the member read-only. It then repeatedly takes chunks of blob ids from the member and moves each
 * chunk in parallel on the task's own fork-join pool. Finally it rewrites the group configuration
 * and makes the member writable again. cancel() shuts that pool down and restores the member's
 * writability, which the CancellationException path in execute() relies on.
 */
package com.telralix.nexus.blobstore.group.internal.tasks;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.group.BlobStoreGroup;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupConfigurationHelper;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupService;
import org.sonatype.nexus.logging.task.ProgressLogIntervalHelper;
import org.sonatype.nexus.logging.task.TaskLoggingMarkers;
import org.sonatype.nexus.scheduling.Cancelable;
import org.sonatype.nexus.scheduling.TaskInterruptedException;
import org.sonatype.nexus.scheduling.TaskSupport;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.lang.String.format;
import static java.util.stream.Collectors.toList;
import static org.sonatype.nexus.thread.NexusForkJoinPoolFactory.createForkJoinPool;

/**
 * Moves all blobs from a member store to the rest of the group members and updates the metadata so that the member can
 * be removed from the group.
 */
@Named
public class BlobStoreGroupMemberRemovalTask
    extends TaskSupport
    implements Cancelable
{
  private static final Messages messages = I18N.create(Messages.class);

  /**
   * Progress logger the per-blob consumer calls after every move; it is shared across pool
   * threads.
   */
  private final ProgressLogIntervalHelper intervalLogger;

  private final BlobStoreManager manager;

  /**
   * Created once per task instance; execute() shuts it down in its finally block, and cancel()
   * stops it with shutdownNow.
   */
  private final ForkJoinPool forkJoinPool;

  private final BlobStoreGroupService blobStoreGroupService;

  @Inject
  public BlobStoreGroupMemberRemovalTask(final BlobStoreManager manager,
                                         final BlobStoreGroupService blobStoreGroupService)
  {
    this.manager = checkNotNull(manager);
    this.intervalLogger = new ProgressLogIntervalHelper(log, 15);
    this.forkJoinPool = createForkJoinPool("blob-store-group-removal-");
    this.blobStoreGroupService = checkNotNull(blobStoreGroupService);
  }

  @Override
  public String getMessage() {
    return messages.message();
  }

  @Override
  public Object execute() throws Exception {
    // Same switch that hides the task in the descriptor; a task already scheduled still fails here
    // if groups are disabled.
    checkState(blobStoreGroupService.isEnabled(), "Blob store groups are not enabled");

    String groupName = getConfiguration().getString(BlobStoreGroupMemberRemovalTaskDescriptor.FROM_GROUP);
    String memberToRemove = getConfiguration().getString(BlobStoreGroupMemberRemovalTaskDescriptor.MEMBER_TO_REMOVE);

    // A name that resolves to no store fails here with a NullPointerException before any state is
    // changed.
    BlobStore group = checkNotNull(manager.get(groupName));
    BlobStore src = checkNotNull(manager.get(memberToRemove));

    checkArgument(group instanceof BlobStoreGroup, format("'%s' must be a Blob Store Group.", groupName));

    List<BlobStore> members = ((BlobStoreGroup) group).getMembers();

    // Counts writable members other than the one being removed, since moved blobs need somewhere
    // to land; for a group [a, b] removing a with b read-only this is 0 and the next check throws.
    long availableCount = members.stream()
        .filter(blobStore -> !blobStore.getBlobStoreConfiguration().getName().equals(memberToRemove))
        .filter(BlobStore::isWritable)
        .count();

    checkArgument(availableCount > 0,
        "One or more other blob store member must be available in the group.");

    checkArgument(members.contains(src), format("'%s' must be a member of group '%s'.", memberToRemove, groupName));

    // Mark the member read-only before counting and moving so that no new blobs are written to it
    // while it is being drained. Every exit path must undo this: the normal path restores it at
    // the end, a failed move before it is rethrown, and cancel() as well.
    setSourceWritable(src, false);

    // Snapshot taken after the store is read-only and used only as the denominator in progress
    // logs.
    long initialBlobCount = src.getMetrics().getBlobCount();
    AtomicLong processed = new AtomicLong(0);

    // Runs concurrently on pool threads, so the processed count is an AtomicLong rather than a
    // plain long.
    Consumer<BlobId> blobIdConsumer = blobId -> {
      manager.moveBlob(blobId, src, group);
      intervalLogger.info("Elapsed time: {}, Total processed {}/{}", intervalLogger.getElapsed(),
          processed.incrementAndGet(), initialBlobCount);
    };

    try {
      processBlobs(src, blobIdConsumer);

      log.info(TaskLoggingMarkers.TASK_LOG_ONLY,
          "Elapsed time: {}, Total processed {}/{}",
          intervalLogger.getElapsed(), processed, initialBlobCount);
    }
    catch (CancellationException e) {
      // Reached when cancel() has shut the pool down mid-chunk; writability is not restored here
      // because cancel() already does it.
      log.info(TaskLoggingMarkers.TASK_LOG_ONLY, "Tasks execution pool has been cancelled. isCanceled: {}",
          isCanceled(), e);
      throw new TaskInterruptedException("Task has been interrupted", isCanceled());
    }
    catch (ExecutionException e) {
      log.error("Member removal task did not complete successfully", e);
      log.error(TaskLoggingMarkers.TASK_LOG_ONLY, "Member removal task did not complete successfully", e);
      // Undo the read-only flag before rethrowing so a failed run leaves the member usable, with
      // any unmoved blobs still in it.
      setSourceWritable(src, true);
      throw e;
    }
    finally {
      if (!forkJoinPool.isShutdown()) {
        forkJoinPool.shutdown();
      }
    }

    // Cancellation can arrive after the last chunk finished without error; the member must then
    // stay in the group.
    if (isCanceled()) {
      throw new TaskInterruptedException("Task has been interrupted", isCanceled());
    }

    // Done only after every listed blob was moved, so the group never loses a member that still
    // holds blobs.
    removeMemberFromGroup(memberToRemove, group);

    setSourceWritable(src, true);

    return null;
  }

  /**
   * Each pass opens a fresh id stream and takes its first 128 ids, so progress depends on moved
   * ids no longer being listed by the source.
   */
  private void processBlobs(final BlobStore src, final Consumer<BlobId> blobIdConsumer)
      throws InterruptedException, ExecutionException
  {
    List<BlobId> chunk;
    do {
      // Try-with-resources closes each pass's stream before the next pass opens a new one.
      try (Stream<BlobId> stream = src.getBlobIdStream()) {
        chunk = stream.limit(128).collect(toList());

        Stream<BlobId> chunkStream = chunk.stream();
        // get() blocks, so chunks run one after another while ids within a chunk move in parallel;
        // a failing move surfaces as ExecutionException.
        forkJoinPool.submit(() -> chunkStream.parallel().forEach(blobIdConsumer)).get();
      }
    } while (chunk.size() == 128);
  }

  /**
   * Changes the configuration object held by the store and persists it through the manager in one
   * step.
   */
  private void setSourceWritable(final BlobStore src, final boolean writable) throws Exception {
    BlobStoreConfiguration blobStoreConfiguration = src.getBlobStoreConfiguration();
    blobStoreConfiguration.setWritable(writable);

    manager.update(blobStoreConfiguration);
  }

  private void removeMemberFromGroup(final String memberToRemove, final BlobStore group) throws Exception {
    BlobStoreConfiguration groupConfig = group.getBlobStoreConfiguration();
    List<String> memberNames = BlobStoreGroupConfigurationHelper.memberNames(groupConfig);

    // Removes the first matching name; if the name is absent the list is written back unchanged.
    memberNames.remove(memberToRemove);
    // The edited list replaces the group's "members" attribute before the manager persists it.
    groupConfig.attributes("group").set("members", memberNames);
    manager.update(groupConfig);
  }

  /**
   * Called when the task has been cancelled. This implementation shuts down the execution pool so that the
   * currently-running work is cancelled.
   * <p>
   * Additionally, the member store which we have been processing will have already been set to read only. To remove
   * this state it must now be written back to normal
   */
  @Override
  public void cancel() {
    super.cancel();

    forkJoinPool.shutdownNow();

    // cancel() keeps no reference to the store from execute(), so it looks the member up again by
    // its configured name.
    BlobStore member =
        Optional.of(getConfiguration())
            .map(c -> c.getString(BlobStoreGroupMemberRemovalTaskDescriptor.MEMBER_TO_REMOVE))
            .map(manager::get)
            .orElseThrow(() -> new IllegalStateException("Unable to find member to be removed"));

    try {
      setSourceWritable(member, true);
    }
    catch (Exception e) {
      // Logged rather than thrown, so a failed restore does not hide that the cancel itself took
      // effect.
      log.error("Failed to clear read only attribute on blob store '{}' when job was cancelled",
          member.getBlobStoreConfiguration().getName(), e);
    }
  }

  private interface Messages extends MessageBundle
  {
    @DefaultMessage("Run blob store group member removal task")
    String message();
  }
}

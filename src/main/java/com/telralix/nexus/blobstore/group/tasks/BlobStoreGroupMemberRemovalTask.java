/*
 * Scheduled task that moves all blobs off one member of a blob store group into the group, then
 * drops that member from the group's list. First the injected validators run. The task then
 * refuses to start while a repository move involves the member or the group, when groups are
 * disabled, or when no other writable member exists. Next the member is made read-only and its
 * blob ids are read in chunks, with each chunk moved in parallel on a task-owned fork-join pool.
 * On success the member is removed and made writable again. cancel stops the pool and restores the
 * member's writable flag.
 */
package com.telralix.nexus.blobstore.group.tasks;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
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
import org.sonatype.nexus.blobstore.api.BlobInputStreamException;
import org.sonatype.nexus.blobstore.api.BlobStore;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.group.BlobStoreGroup;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupConfigurationHelper;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupService;
import org.sonatype.nexus.logging.task.ProgressLogIntervalHelper;
import org.sonatype.nexus.repository.move.ChangeRepositoryBlobStoreConfiguration;
import org.sonatype.nexus.repository.move.ChangeRepositoryBlobStoreStore;
import org.sonatype.nexus.scheduling.Cancelable;
import org.sonatype.nexus.scheduling.TaskInterruptedException;
import org.sonatype.nexus.scheduling.TaskSupport;
import org.sonatype.nexus.scheduling.TaskUtils;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.String.format;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;
import static org.sonatype.nexus.logging.task.TaskLoggingMarkers.TASK_LOG_ONLY;
import static org.sonatype.nexus.thread.NexusForkJoinPoolFactory.createForkJoinPool;

@Named
public class BlobStoreGroupMemberRemovalTask
    extends TaskSupport
    implements Cancelable
{
  private static final Messages messages = I18N.create(Messages.class);

  /**
   * Limits the per-blob progress messages in the consumer to periodic info lines, using the
   * interval 15 given in the constructor.
   */
  private final ProgressLogIntervalHelper intervalLogger;

  private final BlobStoreManager manager;

  /**
   * Created per task instance and shut down in the finally block of process, so each instance
   * moves blobs through it once.
   */
  private final ForkJoinPool forkJoinPool;

  private final BlobStoreGroupService blobStoreGroupService;

  private final ChangeRepositoryBlobStoreStore changeRepositoryBlobStoreStore;

  private final TaskUtils taskUtils;

  private final List<BlobStoreGroupMemberRemovalTaskValidator> validators;

  /**
   * Upper bound on ids gathered per pass. A pass that fills all 128 slots triggers another pass;
   * any shorter pass ends the loop.
   */
  private static int chunkSize = 128;

  @Inject
  public BlobStoreGroupMemberRemovalTask(
      final BlobStoreManager manager,
      final BlobStoreGroupService blobStoreGroupService,
      final ChangeRepositoryBlobStoreStore changeRepositoryBlobStoreStore,
      final TaskUtils taskUtils,
      final List<BlobStoreGroupMemberRemovalTaskValidator> validators
  )
  {
    this.manager = checkNotNull(manager);
    this.taskUtils = checkNotNull(taskUtils);
    this.intervalLogger = new ProgressLogIntervalHelper(log, 15);
    this.forkJoinPool = createForkJoinPool("blob-store-group-removal-");
    this.blobStoreGroupService = checkNotNull(blobStoreGroupService);
    this.changeRepositoryBlobStoreStore = checkNotNull(changeRepositoryBlobStoreStore);
    this.validators = checkNotNull(validators);
  }

  @Override
  public String getMessage() {
    return messages.message();
  }

  @Override
  public Object execute() throws Exception {
    try {
      BlobStoreGroupMemberRemovalTaskConfiguration configuration =
          new BlobStoreGroupMemberRemovalTaskConfiguration(validators, taskConfiguration());
      process(configuration);
      return null;
    }
    catch (Exception e) {
      // The failure goes only to the task log at debug level. The exception is then rethrown
      // unchanged to the caller.
      log.debug(TASK_LOG_ONLY, "unexpected error executing task : {}", e.getMessage());
      throw e;
    }
  }

  private void process(final BlobStoreGroupMemberRemovalTaskConfiguration configuration) throws Exception {
    String groupName = configuration.getFromGroup();
    String memberToRemove = configuration.getMemberToRemove();
    log.debug(TASK_LOG_ONLY, "deleting member {} from group {}", memberToRemove, groupName);
    // Validators run before any state changes, so a rejected configuration leaves the member
    // writable and the group untouched.
    for (BlobStoreGroupMemberRemovalTaskValidator validator : this.validators) {
      validator.validate(configuration);
    }

    // The conflict check is given the repository.move task type, with both the member and the
    // group listed under the initial and target blob store keys.
    taskUtils.checkForConflictingTasks(getId(), getName(),
        Arrays.asList("repository.move"),
        ImmutableMap.of(
            "moveInitialBlobstore", Arrays.asList(memberToRemove, groupName),
            "moveTargetBlobstore", Arrays.asList(memberToRemove, groupName)));

    List<ChangeRepositoryBlobStoreConfiguration> movingRepositories =
        changeRepositoryBlobStoreStore.findByBlobStoreName(memberToRemove);
    // A null or empty result means no pending move involves the member.
    if (movingRepositories != null && !movingRepositories.isEmpty()) {
      String names = movingRepositories.stream().map(ChangeRepositoryBlobStoreConfiguration::getName).collect(joining(", "));
      throw new IllegalStateException("Cannot start task '" + getName() + "' as there is at least one repository being " +
          "moved (" + names + ") that is related to blobstore '" + memberToRemove + "'. Please restart this task once the " +
          "other(s) complete.");
    }

    if (!blobStoreGroupService.isEnabled()) {
      throw new IllegalStateException("Blob store groups are not enabled");
    }

    BlobStore group = checkNotNull(manager.get(groupName));
    BlobStore src = checkNotNull(manager.get(memberToRemove));

    checkArgument(group instanceof BlobStoreGroup,
        format("'%s' must be a Blob Store Group.", groupName));

    List<BlobStore> members = ((BlobStoreGroup)group).getMembers();

    // Counts writable members other than the one being removed, matching by configuration name.
    // For example, members a (writable), b (read-only) and c (being removed) give 1, so the task
    // goes on. With only b and c, the count is 0 and the next check fails.
    long availableCount =
        members.stream()
            .filter(blobStore -> !blobStore.getBlobStoreConfiguration().getName().equals(memberToRemove))
            .filter(BlobStore::isWritable)
            .count();

    checkArgument(availableCount > 0L, "One or more other blob store member must be available in the group.");
    checkArgument(members.contains(src), format("'%s' must be a member of group '%s'.", memberToRemove, groupName));

    // The source is set non-writable before counting and moving. It is set writable again only
    // after the member is removed, after a failed move, or in cancel.
    setSourceWritable(src, false);
    // The count is taken after the source is read-only and serves only as the denominator in
    // progress logs. The chunk loop stops on a short chunk, not on reaching this number.
    long initialBlobCount = src.getMetrics().getBlobCount();
    log.debug(TASK_LOG_ONLY, "found {} blobs on member {} , moving blobs...", initialBlobCount, memberToRemove);

    // Incremented only for blobs actually moved; skipped and failed ids are not counted.
    AtomicLong processed = new AtomicLong(0);
    Consumer<BlobId> blobIdConsumer = getBlobIdConsumer(src, memberToRemove, groupName, group, processed, initialBlobCount);

    try {
      processBlobs(src, blobIdConsumer);
      log.info(TASK_LOG_ONLY, "Finished blobs transfer, Elapsed time: {}, Total processed: {}/{}",
          intervalLogger.getElapsed(), processed.get(), initialBlobCount);
    }
    catch (CancellationException e) {
      // This arises when cancel's shutdownNow cancels the chunk task whose result processBlobs is
      // waiting on.
      log.info("Tasks execution pool has been cancelled. isCanceled: {}", isCanceled(), e);
      throw new TaskInterruptedException("Task has been interrupted", isCanceled());
    }
    catch (ExecutionException e) {
      log.error("Member removal task did not complete successfully", e);
      // A failed chunk makes the member writable again before rethrowing; it is still in the group
      // because removal has not happened yet.
      setSourceWritable(src, true);
      throw e;
    }
    finally {
      // Runs on success and on both failure paths, so the pool accepts no more work after this
      // point.
      if (!forkJoinPool.isShutdown()) {
        forkJoinPool.shutdown();
      }
    }

    // Checked again after the transfer, so a cancel that did not interrupt a chunk still prevents
    // the member from being removed.
    if (isCanceled()) {
      throw new TaskInterruptedException("Task has been interrupted", isCanceled());
    }

    // The member leaves the group before its writable flag is restored. It is therefore never
    // writable and a member at the same time after the move.
    removeMemberFromGroup(memberToRemove, group);

    setSourceWritable(src, true);
  }

  private Consumer<BlobId> getBlobIdConsumer(
      final BlobStore src,
      final String memberToRemove,
      final String groupName,
      final BlobStore group,
      final AtomicLong processed,
      final long initialBlobCount)
  {
    return blobId -> {
      try {
        // Ids whose blob file is gone are logged and skipped rather than moved.
        if (manager.existBlobFile(blobId, src)) {
          log.debug(TASK_LOG_ONLY, "moving blobId {} from {} to {}",
              blobId, memberToRemove, groupName);
          manager.moveBlob(blobId, src, group);
          intervalLogger.info("Elapsed time: {}, Total processed {}/{}",
              intervalLogger.getElapsed(), processed.incrementAndGet(), initialBlobCount);
        } else {
          log.debug(TASK_LOG_ONLY, "blobId {} from {} to {} no longer exist or it was moved now.",
              blobId, memberToRemove, groupName);
        }
      } catch (BlobInputStreamException e) {
        // An unreadable blob is deleted from the source using the id carried by the exception,
        // with its message as the reason. It is not added to processed.
        src.delete(e.getBlobId(), e.getMessage());
        log.debug(TASK_LOG_ONLY, "Failure moving blobId {} , error : {}", blobId, e.getMessage());
        log.warn(e.getMessage());
      }
    };
  }

  private void processBlobs(final BlobStore src, final Consumer<BlobId> blobIdConsumer) throws InterruptedException, ExecutionException {
    // Direct-path ids are collected once up front and excluded from every pass, so those blobs
    // stay on the source.
    List<BlobId> directPathIds = src.getDirectPathBlobIdStream("").collect(toList());
    String blobStoreName = src.getBlobStoreConfiguration().getName();
    List<BlobId> chunk;

    AtomicLong totalCount = new AtomicLong();

    // Each pass opens a fresh id stream from its beginning instead of continuing the previous one,
    // and takes at most chunkSize non-direct-path ids.
    do {
      try (Stream<BlobId> stream = src.getBlobIdStream()) {
        chunk = stream.filter(id -> {
          if (directPathIds.contains(id)) {
            log.trace(TASK_LOG_ONLY, "ignoring blobId {} since it is part of the direct paths of the blobstore {}",
                id, blobStoreName);
            return false;
          }
          return true;
        }).limit(chunkSize).collect(toList());

        // An empty chunk is still submitted; its size of 0 then ends the loop.
        if (chunk.isEmpty()) {
          log.debug(TASK_LOG_ONLY, "No blobs to process");
        }
        Stream<BlobId> chunkStream = chunk.stream();
        // get blocks until the whole chunk is done, so passes never overlap. An exception thrown
        // by the consumer surfaces here as ExecutionException.
        forkJoinPool.submit(() -> chunkStream.parallel().forEach(blobIdConsumer)).get();
      }

      log.debug(TASK_LOG_ONLY, "processed chunk with {} blobs", chunk.size());
      totalCount.getAndAdd(chunk.size());
    } while (chunk.size() == chunkSize);
    log.debug(TASK_LOG_ONLY, "finished transfer - processed blobs count: {}", totalCount);
    log.debug(TASK_LOG_ONLY, "ignored direct path blobs count: {}", directPathIds.size());
  }

  private void setSourceWritable(final BlobStore src, boolean writable) throws Exception {
    BlobStoreConfiguration srcConfig = src.getBlobStoreConfiguration();
    // The writable flag is set on a copy carrying the same name, and that copy is what gets passed
    // to update.
    BlobStoreConfiguration srcConfigCopy = srcConfig.copy(srcConfig.getName());
    srcConfigCopy.setWritable(writable);
    log.debug(TASK_LOG_ONLY, "set writable state of blobstore {} to {}",
        srcConfig.getName(), writable);
    manager.update(srcConfigCopy);
  }

  private void removeMemberFromGroup(final String memberToRemove, final BlobStore group)
      throws Exception
  {
    BlobStoreConfiguration groupConfig = group.getBlobStoreConfiguration();
    // The names are copied into an ArrayList so they can be changed. List.remove then drops only
    // the first entry equal to the member name.
    List<String> memberNames = new ArrayList<>(BlobStoreGroupConfigurationHelper.memberNames(groupConfig));
    memberNames.remove(memberToRemove);
    // Unlike setSourceWritable, this changes the group's own configuration object in place and
    // then passes it to update.
    groupConfig.attributes("group").set("members", memberNames);
    manager.update(groupConfig);
    log.debug(TASK_LOG_ONLY, "deleted member {} from group {}",
        memberToRemove, groupConfig.getName());
  }

  @Override
  public void cancel() {
    super.cancel();
    // shutdownNow cancels the chunk task in flight, which process sees as a CancellationException.
    forkJoinPool.shutdownNow();
    // The member name comes from the task configuration under the descriptor's member key. If it
    // is absent or the manager returns null, the Optional is empty and IllegalStateException is
    // thrown before writability is touched.
    BlobStore member = Optional.of(getConfiguration())
        .map(c -> c.getString(BlobStoreGroupMemberRemovalTaskDescriptor.MEMBER_TO_REMOVE))
        .map(manager::get)
        .orElseThrow(() -> new IllegalStateException("Unable to find member to be removed"));

    try {
      setSourceWritable(member, true);
    }
    catch (Exception e) {
      // A failure to restore writability is only logged, so cancel still returns normally.
      log.error("Failed to clear read only attribute on blob store '{}' when job was cancelled",
          member.getBlobStoreConfiguration().getName(), e);
    }
  }

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Run blob store group member removal task")
    String message();
  }
}

/*
 * Tests the task that empties one member of a group into the remaining members and then drops it
 * from the group. One host with stores a to j serves the whole class, and the service is started
 * once for all tests. Each test uses its own group and members so their shared state does not
 * clash. Tasks run either through the scheduler, by type id and parameters, or directly through
 * task(), which lets a test inject a spied manager or a mocked move store.
 */
package com.telralix.nexus.blobstore.group.tasks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import com.telralix.nexus.blobstore.group.internal.BlobStoreGroupServiceImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.blobstore.api.BlobId;
import org.sonatype.nexus.blobstore.api.BlobInputStreamException;
import org.sonatype.nexus.blobstore.api.BlobStoreConfiguration;
import org.sonatype.nexus.blobstore.api.BlobStoreManager;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupConfigurationHelper;
import org.sonatype.nexus.host.Host;
import org.sonatype.nexus.repository.move.ChangeRepositoryBlobStoreConfiguration;
import org.sonatype.nexus.repository.move.ChangeRepositoryBlobStoreStore;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;
import org.sonatype.nexus.scheduling.TaskScheduler;
import org.sonatype.nexus.scheduling.TaskSupport;
import org.sonatype.nexus.scheduling.TaskUtils;
import org.springframework.context.ConfigurableApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

class BlobStoreGroupMemberRemovalTaskTest
{
  @TempDir
  static Path work;

  static ConfigurableApplicationContext context;

  static BlobStoreGroupServiceImpl service;

  static BlobStoreManager manager;

  static TaskScheduler scheduler;

  /**
   * Holds the fake repository-move task running until the test releases it. It is static because
   * the scheduler builds MoveTask from its class.
   */
  static final CountDownLatch moveRuns = new CountDownLatch(1);

  @BeforeAll
  static void start() throws Exception {
    context = Host.start(0, work, "a", "b", "c", "d", "e", "f", "h", "i", "j");
    service = context.getBean(BlobStoreGroupServiceImpl.class);
    manager = context.getBean(BlobStoreManager.class);
    scheduler = context.getBean(TaskScheduler.class);
    service.start();
  }

  @AfterAll
  static void stop() {
    Host.stop();
  }

  /**
   * The manager's create checks that each member exists, is not a group and is in no other group.
   */
  static void group(final String name, final String... members) {
    BlobStoreConfiguration configuration = manager.newConfiguration();
    configuration.setName(name);
    configuration.setType("Group");
    configuration.attributes("group").set("members", List.of(members));
    configuration.attributes("group").set("fillPolicy", "writeToFirst");
    manager.create(configuration);
  }

  /**
   * A blob id is its path relative to the store folder, so blob("a", "x/1.bytes") writes
   * work/a/x/1.bytes with the id as its content.
   */
  static void blob(final String store, final String id) throws Exception {
    Files.createDirectories(work.resolve(store).resolve(id).getParent());
    Files.writeString(work.resolve(store).resolve(id), id);
  }

  static Map<String, String> removal(final String group, final String member) {
    return Map.of(BlobStoreGroupMemberRemovalTaskDescriptor.FROM_GROUP, group,
        BlobStoreGroupMemberRemovalTaskDescriptor.MEMBER_TO_REMOVE, member);
  }

  /**
   * Builds and configures the task without the scheduler, so the test chooses the manager and the
   * move store. The id and type id are set before configure.
   */
  static BlobStoreGroupMemberRemovalTask task(final BlobStoreManager blobStoreManager,
                                              final ChangeRepositoryBlobStoreStore store,
                                              final String group,
                                              final String member)
  {
    BlobStoreGroupMemberRemovalTask task = new BlobStoreGroupMemberRemovalTask(blobStoreManager, service, store,
        context.getBean(TaskUtils.class), List.of());
    BlobStoreGroupMemberRemovalTaskConfiguration configuration =
        new BlobStoreGroupMemberRemovalTaskConfiguration(List.of()).withFromGroup(group).withMemberToRemove(member);
    configuration.setId("removal-" + member);
    configuration.setTypeId(BlobStoreGroupMemberRemovalTaskDescriptor.TYPE_ID);
    task.configure(configuration);
    return task;
  }

  static List<String> members(final String group) {
    return BlobStoreGroupConfigurationHelper.memberNames(manager.get(group).getBlobStoreConfiguration());
  }

  @Test
  void movesTheMemberBlobsIntoTheGroupAndDropsTheMember() throws Exception {
    group("g", "a", "b");
    blob("a", "x/1.bytes");
    blob("a", "2.bytes");
    blob("a", "directpath/3.bytes");

    // Blobs of a land in b, the member that stays.
    scheduler.run(BlobStoreGroupMemberRemovalTaskDescriptor.TYPE_ID, removal("g", "a"));

    assertTrue(Files.isRegularFile(work.resolve("b/x/1.bytes")));
    assertTrue(Files.isRegularFile(work.resolve("b/2.bytes")));
    assertFalse(Files.exists(work.resolve("a/x/1.bytes")));
    // The blob under directpath is not moved and stays in a.
    assertTrue(Files.isRegularFile(work.resolve("a/directpath/3.bytes")));
    assertEquals(List.of("b"), members("g"));
    // The member is read-only during the move, as the cancel test shows, and is writable again
    // once the task finishes.
    assertTrue(manager.get("a").isWritable());
  }

  @Test
  void refusesBadInput() throws Exception {
    group("g2", "c", "d");
    // Removal is refused when the group is not a group (c), and when the member does not belong to
    // the group (e).
    assertThrows(IllegalArgumentException.class,
        () -> scheduler.run(BlobStoreGroupMemberRemovalTaskDescriptor.TYPE_ID, removal("c", "d")));
    assertThrows(IllegalArgumentException.class,
        () -> scheduler.run(BlobStoreGroupMemberRemovalTaskDescriptor.TYPE_ID, removal("g2", "e")));
    // Makes d read-only by updating a copy of its configuration. Removing c is then refused,
    // because d would be the only store left to take c's blobs. d stays read-only for the rest of
    // this test.
    BlobStoreConfiguration readOnly = manager.get("d").getBlobStoreConfiguration().copy("d");
    readOnly.setWritable(false);
    manager.update(readOnly);
    assertThrows(IllegalArgumentException.class,
        () -> scheduler.run(BlobStoreGroupMemberRemovalTaskDescriptor.TYPE_ID, removal("g2", "c")));

    ChangeRepositoryBlobStoreStore moves = mock(ChangeRepositoryBlobStoreStore.class);
    // A one-method lambda serves as the move configuration. A pending repository move on c makes
    // the direct run fail with IllegalStateException.
    ChangeRepositoryBlobStoreConfiguration move = () -> "maven-releases";
    when(moves.findByBlobStoreName("c")).thenReturn(List.of(move));
    assertThrows(IllegalStateException.class, () -> task(manager, moves, "g2", "c").execute());

    // Registers a move task type so the scheduler can run MoveTask. That task runs on another
    // thread because it blocks on moveRuns, and the loop waits until the scheduler lists it as
    // running.
    context.getBeanFactory().registerSingleton("repositoryMoveDescriptor",
        new TaskDescriptorSupport("repository.move", MoveTask.class, "Move", true, true, true) { });
    CompletableFuture<Object> running = CompletableFuture.supplyAsync(() -> {
      try {
        return scheduler.run("repository.move", Map.of("moveInitialBlobstore", "c"));
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    while (scheduler.getRunningTasks().isEmpty()) {
      Thread.sleep(10);
    }
    // Removal is refused while a move is running. Releasing the latch and joining lets the move
    // finish before the next checks.
    assertThrows(IllegalStateException.class,
        () -> scheduler.run(BlobStoreGroupMemberRemovalTaskDescriptor.TYPE_ID, removal("g2", "c")));
    moveRuns.countDown();
    running.get();

    // With the service stopped, the descriptor is hidden and not exposed, and both ways of running
    // the task are refused. The finally block restarts the shared service so later tests still
    // have it.
    service.stop();
    try {
      BlobStoreGroupMemberRemovalTaskDescriptor descriptor =
          context.getBean(BlobStoreGroupMemberRemovalTaskDescriptor.class);
      assertFalse(descriptor.isVisible() || descriptor.isExposed());
      assertThrows(IllegalArgumentException.class,
          () -> scheduler.run(BlobStoreGroupMemberRemovalTaskDescriptor.TYPE_ID, removal("g2", "c")));
      assertThrows(IllegalStateException.class,
          () -> task(manager, new ChangeRepositoryBlobStoreStore(), "g2", "c").execute());
    }
    finally {
      service.start();
    }
    // None of the refused runs changed the group.
    assertEquals(List.of("c", "d"), members("g2"));
  }

  static class MoveTask
      extends TaskSupport
  {
    @Override
    public String getMessage() {
      return "Move";
    }

    @Override
    public Object execute() throws Exception {
      // Blocks until the test counts moveRuns down, so the scheduler keeps this task running.
      moveRuns.await();
      return null;
    }
  }

  @Test
  void cancelMakesTheMemberWritableAgain() throws Exception {
    group("g3", "f", "h");
    blob("f", "1.bytes");
    CountDownLatch moving = new CountDownLatch(1);
    BlobStoreManager blocking = spy(manager);
    // The spy signals that a move has begun, then waits on a latch that nothing counts down, so
    // the move can only end through an interrupt.
    doAnswer(invocation -> {
      moving.countDown();
      new CountDownLatch(1).await();
      return null;
    }).when(blocking).moveBlob(any(), any(), any());
    BlobStoreGroupMemberRemovalTask task = task(blocking, new ChangeRepositoryBlobStoreStore(), "g3", "f");
    CompletableFuture<Object> running = CompletableFuture.supplyAsync(() -> {
      try {
        return task.execute();
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    moving.await();
    // f is read-only while its blobs are being moved.
    assertFalse(manager.get("f").isWritable());

    task.cancel();

    // Cancelling makes the task end with an exception, yet f becomes writable again and stays in
    // the group.
    assertThrows(Exception.class, running::get);
    assertTrue(manager.get("f").isWritable());
    assertEquals(List.of("f", "h"), members("g3"));
  }

  @Test
  void deletesAnUnreadableBlobFromTheMember() throws Exception {
    group("g4", "i", "j");
    blob("i", "bad.bytes");
    blob("i", "good.bytes");
    BlobStoreManager failing = spy(manager);
    // Only bad.bytes fails to be read; every other blob takes the real move.
    doAnswer(invocation -> {
      BlobId blobId = invocation.getArgument(0);
      if (blobId.value().equals("bad.bytes")) {
        throw new BlobInputStreamException("Unable to read blob " + blobId, null, blobId);
      }
      return invocation.callRealMethod();
    }).when(failing).moveBlob(any(), any(), any());

    // The unreadable blob is deleted from i and not copied into j, the readable blob reaches j,
    // and i is still dropped from the group.
    task(failing, new ChangeRepositoryBlobStoreStore(), "g4", "i").execute();

    assertFalse(Files.exists(work.resolve("i/bad.bytes")));
    assertFalse(Files.exists(work.resolve("j/bad.bytes")));
    assertTrue(Files.isRegularFile(work.resolve("j/good.bytes")));
    assertEquals(List.of("j"), members("g4"));
  }
}

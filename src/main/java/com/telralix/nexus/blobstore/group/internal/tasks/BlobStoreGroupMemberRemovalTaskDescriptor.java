/*
 * Registers the member-removal task type with the scheduler and defines the two form fields whose
 * keys the task reads. The first field offers group names through a store API, and the second
 * takes the member's name. Both fields are required. The task is visible and exposed only while
 * blob store groups are enabled, matching the check the task repeats when it runs.
 */
package com.telralix.nexus.blobstore.group.internal.tasks;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupService;
import org.sonatype.nexus.formfields.ComboboxFormField;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Descriptor for the task that removes a member from a Blob Store Group.
 */
@Named
@Singleton
public class BlobStoreGroupMemberRemovalTaskDescriptor
    extends TaskDescriptorSupport
{
  /**
   * FROM_GROUP and MEMBER_TO_REMOVE are the configuration keys read by the task in both execute()
   * and cancel().
   */
  public static final String FROM_GROUP = "fromGroup";

  public static final String MEMBER_TO_REMOVE = "memberToRemove";

  /**
   * Type id passed to the scheduler; the task class registered with it is
   * BlobStoreGroupMemberRemovalTask.
   */
  public static final String TYPE_ID = "blobstore.group.memberRemoval";

  private static final boolean EXPOSED = true;

  private static final boolean VISIBLE = true;

  private static final boolean ENABLED = true;

  private static final Messages messages = I18N.create(Messages.class);

  private final BlobStoreGroupService blobStoreGroupService;

  @Inject
  public BlobStoreGroupMemberRemovalTaskDescriptor(final BlobStoreGroupService blobStoreGroupService) {
    // The three flags are passed in the order VISIBLE, ENABLED, EXPOSED; the trailing true on each
    // field marks it required.
    super(TYPE_ID, BlobStoreGroupMemberRemovalTask.class, messages.name(), VISIBLE, ENABLED, EXPOSED,
        new ComboboxFormField(FROM_GROUP, messages.groupLabel(), messages.groupHelpText(), true)
            .withStoreApi("coreui_Blobstore.readGroups")
            .withIdMapping("name"),
        new ComboboxFormField(MEMBER_TO_REMOVE, messages.memberLabel(), messages.memberHelpText(), true)
            .withIdMapping("name"));
    this.blobStoreGroupService = checkNotNull(blobStoreGroupService);
  }

  @Override
  public boolean isVisible() {
    // Checked on every call, so turning groups on or off changes visibility without re-creating
    // this singleton.
    return blobStoreGroupService.isEnabled() && super.isVisible();
  }

  @Override
  public boolean isExposed() {
    return blobStoreGroupService.isEnabled() && super.isExposed();
  }

  private interface Messages
      extends MessageBundle
  {
    @DefaultMessage("Admin - Remove a member from a blob store group")
    String name();

    @DefaultMessage("Group")
    String groupLabel();

    @DefaultMessage("Select the blob store group")
    String groupHelpText();

    @DefaultMessage("Blob store")
    String memberLabel();

    @DefaultMessage("Select the group member to remove")
    String memberHelpText();
  }
}

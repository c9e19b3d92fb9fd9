/*
 * Registers the member-removal task type with the scheduler. It supplies the type id, the task
 * class, a display name and a form with two required comboboxes: one for the group and one for the
 * member to remove. The task is visible and exposed only while the blob store group service is
 * enabled. Each configuration this descriptor creates gets the injected validators, so calling
 * validate on that configuration also runs them.
 */
package com.telralix.nexus.blobstore.group.tasks;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.i18n.I18N;
import org.sonatype.goodies.i18n.MessageBundle;
import org.sonatype.nexus.blobstore.group.BlobStoreGroupService;
import org.sonatype.nexus.common.upgrade.AvailabilityVersion;
import org.sonatype.nexus.formfields.ComboboxFormField;
import org.sonatype.nexus.formfields.FormField;
import org.sonatype.nexus.scheduling.TaskConfiguration;
import org.sonatype.nexus.scheduling.TaskDescriptorSupport;

@Named
@Singleton
@AvailabilityVersion(from = "1.0")
public class BlobStoreGroupMemberRemovalTaskDescriptor extends TaskDescriptorSupport
{
  private static final Messages messages = I18N.create(Messages.class);

  private final BlobStoreGroupService blobStoreGroupService;

  private final List<BlobStoreGroupMemberRemovalTaskValidator> validators;

  /**
   * Fixed type id under which the scheduler registers this task.
   */
  public static final String TYPE_ID = "blobstore.group.memberRemoval";

  /**
   * Form field id, also used by the configuration as the key for the group name.
   */
  public static final String FROM_GROUP = "fromGroup";

  /**
   * Form field id, also used by the configuration as the key for the name of the member being
   * removed.
   */
  public static final String MEMBER_TO_REMOVE = "memberToRemove";

  @Inject
  public BlobStoreGroupMemberRemovalTaskDescriptor(
      final BlobStoreGroupService blobStoreGroupService,
      final List<BlobStoreGroupMemberRemovalTaskValidator> validators)
  {
    super(
        TYPE_ID,
        BlobStoreGroupMemberRemovalTask.class,
        messages.name(),
        true,
        true,
        true,
        new FormField[]{
            new ComboboxFormField(
                FROM_GROUP,
                messages.groupLabel(),
                messages.groupHelpText(),
                true)
                .withStoreApi("coreui_Blobstore.readGroups")
                .withIdMapping("name"),
            new ComboboxFormField(
                MEMBER_TO_REMOVE,
                messages.memberLabel(),
                messages.memberHelpText(),
                true)
                .withIdMapping("name")});
    this.blobStoreGroupService = checkNotNull(blobStoreGroupService);
    this.validators = checkNotNull(validators);
  }

  @Override
  public boolean isVisible() {
    // The service is checked first, so while it is disabled the base class is never consulted.
    return blobStoreGroupService.isEnabled() && super.isVisible();
  }

  @Override
  public boolean isExposed() {
    return blobStoreGroupService.isEnabled() && super.isExposed();
  }

  public TaskConfiguration createTaskConfiguration() {
    // Each call returns a new configuration holding the same validator list, so validate on it
    // runs those checks.
    return new BlobStoreGroupMemberRemovalTaskConfiguration(validators);
  }

  private interface Messages extends MessageBundle
  {
    /**
     * The default texts below are the labels and help shown on the task form.
     */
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

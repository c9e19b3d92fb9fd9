// Stand-in for the host: describes a task type to the scheduler.
package org.sonatype.nexus.scheduling;

import java.util.List;

import org.sonatype.nexus.formfields.FormField;

public abstract class TaskDescriptorSupport
{
  private final String id;

  private final Class<? extends TaskSupport> type;

  private final String name;

  private final boolean visible;

  private final boolean exposed;

  /**
   * Kept but not readable in this stub, whereas the host's task descriptor returns its form fields
   * through getFormFields.
   */
  private final List<FormField> formFields;

  public TaskDescriptorSupport(final String id, final Class<? extends TaskSupport> type, final String name,
                               final boolean visible, final boolean enabled, final boolean exposed,
                               final FormField... formFields)
  {
    this.id = id;
    this.type = type;
    this.name = name;
    this.visible = visible;
    this.exposed = exposed;
    this.formFields = List.of(formFields);
  }

  public String getId() {
    return id;
  }

  public Class<? extends TaskSupport> getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isExposed() {
    return exposed;
  }

  public TaskConfiguration createTaskConfiguration() {
    return new TaskConfiguration();
  }
}

// Stand-in for the host: a field of a form in the host's UI.
package org.sonatype.nexus.formfields;

public class FormField
{
  private final String id;

  private final String label;

  private final String helpText;

  private final boolean required;

  public FormField(final String id, final String label, final String helpText, final boolean required) {
    this.id = id;
    this.label = label;
    this.helpText = helpText;
    this.required = required;
  }
}

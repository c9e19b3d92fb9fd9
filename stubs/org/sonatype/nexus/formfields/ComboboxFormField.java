// Stand-in for the host: a combo box field, filled from a store of the UI.
package org.sonatype.nexus.formfields;

public class ComboboxFormField
    extends FormField
{
  private String storeApi;

  private String idMapping;

  public ComboboxFormField(final String id, final String label, final String helpText, final boolean required) {
    super(id, label, helpText, required);
  }

  public ComboboxFormField withStoreApi(final String storeApi) {
    this.storeApi = storeApi;
    return this;
  }

  public ComboboxFormField withIdMapping(final String idMapping) {
    this.idMapping = idMapping;
    return this;
  }
}

// Stand-in for the host: the base of capability descriptors.
package org.sonatype.nexus.capability;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.sonatype.nexus.formfields.FormField;

public abstract class CapabilityDescriptorSupport<C>
{
  private boolean exposed = true;

  private boolean hidden;

  public abstract CapabilityType type();

  public abstract String name();

  public abstract List<FormField> formFields();

  protected abstract C createConfig(Map<String, String> properties);

  protected String renderAbout() throws Exception {
    return null;
  }

  protected void setExposed(final boolean exposed) {
    this.exposed = exposed;
  }

  protected void setHidden(final boolean hidden) {
    this.hidden = hidden;
  }

  /**
   * Reads the template that lies beside the descriptor's class.
   */
  protected String render(final String template) throws IOException {
    // Returns the resource's text as it is, whereas Nexus's version renders it as a template.
    try (InputStream in = getClass().getResourceAsStream(template)) {
      if (in == null) {
        throw new IOException("Missing template " + template + " beside " + getClass().getName());
      }
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}

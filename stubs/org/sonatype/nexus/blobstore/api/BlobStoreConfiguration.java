// Stand-in for the host: a blob store's name, type, writability and attribute sections.
package org.sonatype.nexus.blobstore.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sonatype.nexus.common.collect.NestedAttributesMap;

public class BlobStoreConfiguration
{
  private String name;

  private String type;

  private boolean writable = true;

  private final Map<String, Map<String, Object>> attributes = new HashMap<>();

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public boolean isWritable() {
    return writable;
  }

  public void setWritable(final boolean writable) {
    this.writable = writable;
  }

  public NestedAttributesMap attributes(final String section) {
    return new NestedAttributesMap(attributes.computeIfAbsent(section, key -> new HashMap<>()));
  }

  /**
   * A deep copy under the given name: sections and list values are copied, so changing the copy leaves this one.
   */
  public BlobStoreConfiguration copy(final String name) {
    BlobStoreConfiguration copy = new BlobStoreConfiguration();
    copy.setName(name);
    copy.setType(type);
    copy.setWritable(writable);
    attributes.forEach((section, values) -> {
      Map<String, Object> copied = new HashMap<>();
      values.forEach((key, value) -> copied.put(key, value instanceof List ? new ArrayList<>((List<?>) value) : value));
      copy.attributes.put(section, copied);
    });
    return copy;
  }
}

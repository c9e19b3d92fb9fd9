// Stand-in for the host: a task's configuration, a map of strings.
package org.sonatype.nexus.scheduling;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.google.common.base.Preconditions.checkArgument;

public class TaskConfiguration
{
  private static final String ID = ".id";

  private static final String NAME = ".name";

  private static final String TYPE_ID = ".typeId";

  private final Map<String, String> values = new ConcurrentHashMap<>();

  public void validate() {
    checkArgument(getId() != null && !getId().isBlank(), "Task id is required");
    checkArgument(getTypeId() != null && !getTypeId().isBlank(), "Task type id is required");
  }

  public String getString(final String key) {
    return values.get(key);
  }

  public void setString(final String key, final String value) {
    if (value == null) {
      values.remove(key);
    }
    else {
      values.put(key, value);
    }
  }

  public String getId() {
    return getString(ID);
  }

  public void setId(final String id) {
    setString(ID, id);
  }

  public String getName() {
    return getString(NAME);
  }

  public void setName(final String name) {
    setString(NAME, name);
  }

  public String getTypeId() {
    return getString(TYPE_ID);
  }

  public void setTypeId(final String typeId) {
    setString(TYPE_ID, typeId);
  }

  public Map<String, String> asMap() {
    return new HashMap<>(values);
  }

  public void addAll(final Map<String, String> map) {
    map.forEach(this::setString);
  }
}

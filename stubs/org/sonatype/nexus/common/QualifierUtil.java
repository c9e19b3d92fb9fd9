// Stand-in for the host: keys beans by the qualifier on their class.
package org.sonatype.nexus.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.AnnotatedElementUtils;

public final class QualifierUtil
{
  private QualifierUtil() {
  }

  public static <T> Map<String, T> buildQualifierBeanMap(final List<T> beans) {
    Map<String, T> map = new HashMap<>();
    for (T bean : beans) {
      Qualifier qualifier = AnnotatedElementUtils.findMergedAnnotation(bean.getClass(), Qualifier.class);
      if (qualifier != null) {
        map.put(qualifier.value(), bean);
      }
    }
    return map;
  }
}

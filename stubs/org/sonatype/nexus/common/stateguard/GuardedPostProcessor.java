// Stand-in for the host: enforces @Guarded by proxying such beans by class; a call in another state fails.
package org.sonatype.nexus.common.stateguard;

import java.util.Arrays;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Component
public class GuardedPostProcessor
    implements BeanPostProcessor
{
  @Override
  public Object postProcessAfterInitialization(final Object bean, final String beanName) {
    if (!(bean instanceof StateGuardLifecycleSupport) || Arrays.stream(ReflectionUtils.getAllDeclaredMethods(
        bean.getClass())).noneMatch(method -> method.isAnnotationPresent(Guarded.class))) {
      return bean;
    }
    StateGuardLifecycleSupport target = (StateGuardLifecycleSupport) bean;
    ProxyFactory factory = new ProxyFactory(bean);
    factory.setProxyTargetClass(true);
    factory.addAdvice((MethodInterceptor) invocation -> {
      Guarded guarded = AnnotatedElementUtils.findMergedAnnotation(
          AopUtils.getMostSpecificMethod(invocation.getMethod(), bean.getClass()), Guarded.class);
      if (guarded != null && !Arrays.asList(guarded.by()).contains(target.getState())) {
        throw new IllegalStateException("Invalid state: " + target.getState() + "; allowed: "
            + Arrays.toString(guarded.by()));
      }
      return invocation.proceed();
    });
    return factory.getProxy();
  }
}

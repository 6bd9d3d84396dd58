/*
 * Turns on the system log feature only when the property admin3.log.enabled is true; if the
 * property is absent, nothing here is created. It registers the listener that saves log events and
 * the aspect that is built with the application context.
 */
package io.gitee.godfunc.common.log;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.gitee.godfunc.common.log.api.LogDatabaseService;
import io.gitee.godfunc.common.log.aspect.SysLogAspect;
import io.gitee.godfunc.common.log.event.SysLogListener;
import io.gitee.godfunc.common.log.properties.LogProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@EnableAsync
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties({LogProperties.class})
@ConditionalOnProperty(value = LogProperties.PREFIX + ".enabled", matchIfMissing = false)
public class LogAutoConfiguration {

    // There is no default LogDatabaseService here, so the application must supply one once logging
    // is enabled.
    @Bean
    public SysLogListener sysLogListener(LogDatabaseService logDatabaseService,
                                         ObjectMapper objectMapper) {
        return new SysLogListener(logDatabaseService, objectMapper);
    }

    // An application can replace the aspect by defining its own bean named sysLogAspect.
    @Bean("sysLogAspect")
    @ConditionalOnMissingBean(name = "sysLogAspect")
    public SysLogAspect sysLogAspect(ApplicationContext applicationContext) {
        return new SysLogAspect(applicationContext);
    }

}

/*
 * Tests the log auto-configuration end to end: with admin3.log.enabled=true, a call to an @SysLog
 * method on the Users bean yields a SysLogVo that reaches a LogDatabaseService. The test service
 * pushes each record and its authorization into a shared BlockingQueue bean. next polls that
 * queue, waiting up to five seconds, and fails if nothing arrives. The cases cover a normal
 * return, a rethrown exception, SpEL params, the HTTP Authorization header, an application bean
 * replacing the default aspect, and a listener that swallows save failures.
 */
package io.gitee.godfunc.common.log;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatNoException;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.gitee.godfunc.common.log.annotation.SysLog;
import io.gitee.godfunc.common.log.api.LogDatabaseService;
import io.gitee.godfunc.common.log.aspect.SysLogAspect;
import io.gitee.godfunc.common.log.enums.LogMethodEnum;
import io.gitee.godfunc.common.log.enums.LogTypeEnum;
import io.gitee.godfunc.common.log.event.SysLogEvent;
import io.gitee.godfunc.common.log.event.SysLogListener;
import io.gitee.godfunc.common.log.vo.SysLogVo;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.task.TaskExecutionAutoConfiguration;
import org.springframework.boot.context.annotation.ImportCandidates;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

class LogAutoConfigurationTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(LogAutoConfiguration.class, AopAutoConfiguration.class,
                    JacksonAutoConfiguration.class, TaskExecutionAutoConfiguration.class))
            .withUserConfiguration(App.class);

    @Test
    void logsACallWhenEnabledAndNothingWhenNot() {
        // Checks that the class is listed in the auto-configuration imports file Spring Boot
        // reads, not only that the runner can load it directly.
        assertThat(ImportCandidates.load(AutoConfiguration.class, getClass().getClassLoader()))
                .contains(LogAutoConfiguration.class.getName());
        runner.withPropertyValues("admin3.log.enabled=true").run(context -> {
            assertThat(context.getBean(Users.class).add("bob", 3)).isEqualTo(Map.of("name", "bob"));
            Saved saved = next(context);
            assertThat(saved.log().getTitle()).isEqualTo("add user");
            assertThat(saved.log().getType()).isEqualTo(LogTypeEnum.NORMAL.getType());
            // Params and result are saved as JSON text: the argument array ["bob", 3] becomes
            // "[\"bob\",3]" and the map {name=bob} becomes "{\"name\":\"bob\"}".
            assertThat(saved.log().getParams()).isEqualTo("[\"bob\",3]");
            assertThat(saved.log().getResult()).isEqualTo("{\"name\":\"bob\"}");
            // add is not an HTTP log, so no authorization is looked up.
            assertThat(saved.authorization()).isNull();
        });
        // Without the property, neither the listener nor the aspect bean is registered, so logging
        // is off by default.
        runner.run(context -> assertThat(context)
                .doesNotHaveBean("sysLogListener").doesNotHaveBean("sysLogAspect"));
    }

    @Test
    void logsAThrowAndRethrowsIt() {
        runner.withPropertyValues("admin3.log.enabled=true").run(context -> {
            // A blank name " " makes add throw, and the caller sees the same type and message, so
            // the aspect rethrows rather than wrapping the exception.
            assertThatThrownBy(() -> context.getBean(Users.class).add(" ", 3))
                    .isInstanceOf(IllegalArgumentException.class).hasMessage("name is blank");
            Saved saved = next(context);
            assertThat(saved.log().getType()).isEqualTo(LogTypeEnum.ERROR.getType());
            assertThat(saved.log().getException()).isEqualTo("name is blank");
            // Result stays null on the error path because it is set only after a successful
            // proceed.
            assertThat(saved.log().getResult()).isNull();
        });
    }

    @Test
    void logsTheExpressionValueAsParams() {
        runner.withPropertyValues("admin3.log.enabled=true").run(context -> {
            context.getBean(Users.class).find("bob", 7);
            // The expression mixes a discovered parameter name with an index alias, and its string
            // value "bob-7" is serialized as a quoted JSON string.
            assertThat(next(context).log().getParams()).isEqualTo("\"bob-7\"");
        });
    }

    @Test
    void httpLogsCarryTheRequestAuthorization() {
        runner.withPropertyValues("admin3.log.enabled=true").run(context -> {
            context.getBean(Users.class).login();
            // The first call runs with no bound request, so authorization is null; the second
            // binds a mock request that carries the header.
            assertThat(next(context).authorization()).isNull();
            MockHttpServletRequest request = new MockHttpServletRequest();
            request.addHeader("Authorization", "Bearer abc");
            RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
            try {
                context.getBean(Users.class).login();
            } finally {
                // Resetting in finally keeps the mock request from staying bound to this thread
                // for later tests.
                RequestContextHolder.resetRequestAttributes();
            }
            assertThat(next(context).authorization()).isEqualTo("Bearer abc");
        });
    }

    @Test
    void anApplicationAspectStandsInsteadOfTheDefault() {
        Object own = new Object();
        // Any bean named sysLogAspect, even a plain Object, makes the default SysLogAspect back
        // off.
        runner.withPropertyValues("admin3.log.enabled=true").withBean("sysLogAspect", Object.class, () -> own)
                .run(context -> assertThat(context).doesNotHaveBean(SysLogAspect.class)
                        .getBean("sysLogAspect").isSameAs(own));
    }

    @Test
    void aFailingSaveDoesNotThrowFromTheListener() {
        SysLogListener listener = new SysLogListener((log, authorization) -> {
            throw new IllegalStateException("database down");
        }, new ObjectMapper());
        // The listener is called directly with an empty record while its save throws, and
        // saveSysLog is expected to absorb that failure.
        assertThatNoException().isThrownBy(() -> listener.saveSysLog(new SysLogEvent(new SysLogVo())));
    }

    @SuppressWarnings("unchecked")
    private static Saved next(ApplicationContext context) throws InterruptedException {
        // poll returns null when nothing is queued within five seconds, and the null check then
        // turns a lost log into a failure.
        Saved saved = ((BlockingQueue<Saved>) context.getBean("saved")).poll(5, TimeUnit.SECONDS);
        assertThat(saved).isNotNull();
        return saved;
    }

    record Saved(SysLogVo log, String authorization) {
    }

    @Configuration(proxyBeanMethods = false)
    static class App {

        @Bean
        BlockingQueue<Saved> saved() {
            return new LinkedBlockingQueue<>();
        }

        @Bean
        LogDatabaseService logDatabaseService(BlockingQueue<Saved> saved) {
            // LinkedBlockingQueue.add returns true, which serves as the service's boolean result.
            return (log, authorization) -> saved.add(new Saved(log, authorization));
        }

        @Bean
        Users users() {
            return new Users();
        }
    }

    static class Users {

        @SysLog("add user")
        public Map<String, String> add(String name, int age) {
            if (name.isBlank()) {
                throw new IllegalArgumentException("name is blank");
            }
            return Map.of("name", name);
        }

        @SysLog(value = "find user", expression = "#name + '-' + #p1")
        public String find(String name, int id) {
            return name;
        }

        @SysLog(value = "login", method = LogMethodEnum.HTTP)
        public String login() {
            return "ok";
        }
    }
}

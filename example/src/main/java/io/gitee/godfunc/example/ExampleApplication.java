/*
 * Starts the Spring Boot application and supplies a LogDatabaseService bean that writes each
 * system log record and its authorization value to the console through the SLF4J logger, returning
 * true for every record it receives.
 */
package io.gitee.godfunc.example;

import io.gitee.godfunc.common.log.api.LogDatabaseService;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * <p>
 * <i>示例应用，启动两个组件</i>
 * </p>
 */
@Slf4j
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 将系统日志写到控制台
     *
     * @return {LogDatabaseService}
     */
    @Bean
    public LogDatabaseService logDatabaseService() {
        return (sysLog, authorization) -> {
            log.info("系统日志 {} authorization={}", sysLog, authorization);
            return true;
        };
    }
}

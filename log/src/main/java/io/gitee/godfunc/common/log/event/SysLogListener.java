/*
 * Saves the log records published as SysLogEvent. The event source is turned into a record, its
 * params and result are converted to JSON text with Jackson, and the record is passed to
 * LogDatabaseService along with the event's authorization.
 */
package io.gitee.godfunc.common.log.event;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.gitee.godfunc.common.log.api.LogDatabaseService;
import io.gitee.godfunc.common.log.vo.SysLogVo;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Async;

/**
 * <p>
 * <i>系统日志监听类</i>
 * </p>
 */
@Slf4j
@RequiredArgsConstructor
public class SysLogListener {

    private final LogDatabaseService logDatabaseService;
    private final ObjectMapper objectMapper;

    /**
     * 保存系统日志
     *
     * @param event 事件
     */
    @Async
    @Order
    @EventListener(SysLogEvent.class)
    @SneakyThrows
    public void saveSysLog(SysLogEvent event) {
        // The source must be a SysLogVo, or this cast throws ClassCastException.
        SysLogVo sysLog = (SysLogVo) event.getSource();

        if (Objects.nonNull(sysLog.getParams())) {
            // The field on the shared record is overwritten in place, and if serialization fails,
            // SneakyThrows rethrows the error unchecked, so the record is never saved.
            sysLog.setParams(objectMapper.writeValueAsString(sysLog.getParams()));
        }

        if (Objects.nonNull(sysLog.getResult())) {
            sysLog.setResult(objectMapper.writeValueAsString(sysLog.getResult()));
        }


        Object result = null;
        // A failure in the database service is logged with the record instead of being rethrown,
        // so result stays null and the debug line logs null.
        try {
            result = logDatabaseService.add(sysLog, event.getAuthorization());
        } catch (Exception e) {
            log.error("日志保存异常 sysLog={}", sysLog, e);
        }
        log.debug("日志保存结果 {}", result);
    }
}

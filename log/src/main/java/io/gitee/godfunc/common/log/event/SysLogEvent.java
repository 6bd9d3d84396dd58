/*
 * An event that carries a log record as its source, plus an optional authorization string passed
 * on when the record is saved.
 */
package io.gitee.godfunc.common.log.event;

import lombok.Getter;
import lombok.Setter;

import org.springframework.context.ApplicationEvent;

/**
 * <p>
 * <i>系统日志事件</i>
 * </p>
 */
public class SysLogEvent extends ApplicationEvent {

    @Setter
    @Getter
    private String authorization;

    public SysLogEvent(Object source, String authorization) {
        super(source);
        this.authorization = authorization;
    }

    /**
     * The authorization stays null with this constructor.
     */
    public SysLogEvent(Object source) {
        super(source);
    }
}

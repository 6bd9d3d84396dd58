package io.gitee.godfunc.common.log.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * <p>
 * <i>系统日志类型</i>
 * </p>
 */
@Getter
@AllArgsConstructor
public enum LogTypeEnum {

    /**
     * {NORMAL} 正常日志
     */
    NORMAL(1, "正常日志"),
    /**
     * {ERROR} 错误日志
     */
    ERROR(2, "错误日志");

    /**
     * Numeric code: 1 for NORMAL, 2 for ERROR.
     */
    private final Integer type;
    private final String description;

}

package io.gitee.godfunc.common.log.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * <p>
 * <i>日志记录枚举</i>
 * </p>
 */
@Getter
@AllArgsConstructor
public enum LogMethodEnum {

    /**
     * {HTTP} 接口
     */
    HTTP(1, "接口"),

    /**
     * {SQL} 数据库
     */
    SQL(2, "数据库");


    /**
     * Numeric code: 1 for HTTP, 2 for SQL.
     */
    private final Integer type;
    private final String description;
}

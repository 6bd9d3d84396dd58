package io.gitee.godfunc.common.log.vo;

import lombok.Data;

/**
 * <p>
 * <i>系统日志vo类</i>
 * </p>
 */
@Data
public class SysLogVo {

    /**
     * 日志标题，即 {@code @SysLog} 的 value
     */
    private String title;

    /**
     * 日志类型，见 {@code LogTypeEnum}
     */
    private Integer type;

    /**
     * 请求参数，监听器保存前替换为其 JSON 文本
     */
    private Object params;

    /**
     * 返回结果，监听器保存前替换为其 JSON 文本
     */
    private Object result;

    /**
     * 异常信息
     */
    private String exception;

}

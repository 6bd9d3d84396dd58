package io.gitee.godfunc.common.util.rangevalue.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * <i>范围值映射元数据</i>
 * </p>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RangeValueSourceModel {

    /**
     * 上下文，对应 {@code @RangeConvert} 的 context
     */
    private String context;

    /**
     * 字段名或 {@code @RangeConvert} 的 value
     */
    private String filed;

    /**
     * 原始值
     */
    private String sourceCode;

    /**
     * 映射后的值
     */
    private String targetCode;

}

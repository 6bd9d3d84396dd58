package io.gitee.godfunc.common.log.annotation;

import io.gitee.godfunc.common.log.enums.LogMethodEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * <i>系统日志注解</i>
 * </p>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface SysLog {

    /**
     * 接口菜单描述
     *
     * @return {String}
     */
    String value() default "";

    /**
     * 处理方法
     *
     * @return {LogMethodEnum}
     */
    LogMethodEnum method() default LogMethodEnum.SQL;

    /**
     * 记录日志的表达式
     *
     * @return {String}
     */
    String expression() default "";

}

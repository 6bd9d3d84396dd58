/*
 * Marks a field for value mapping; context plus value, or the field name when value is blank, form
 * the lookup key.
 */
package io.gitee.godfunc.common.util.rangevalue.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 范围值注解
 *
 */
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RangeConvert {

    String context() default "default";

    String value() default "";

}

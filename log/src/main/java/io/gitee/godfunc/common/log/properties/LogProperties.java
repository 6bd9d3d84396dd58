/*
 * Binds the settings under admin3.log, whose enabled key is the one the auto-configuration checks
 * before creating any log beans.
 */
package io.gitee.godfunc.common.log.properties;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p>
 * <i>系统日志属性</i>
 * </p>
 */
@Getter
@Setter
@ConfigurationProperties(LogProperties.PREFIX)
public class LogProperties {

    public static final String PREFIX = "admin3.log";
    /**
     * 是否开启
     */
    private boolean enabled;

}

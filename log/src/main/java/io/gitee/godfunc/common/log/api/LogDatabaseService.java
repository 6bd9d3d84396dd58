package io.gitee.godfunc.common.log.api;

import io.gitee.godfunc.common.log.vo.SysLogVo;

/**
 * <p>
 * <i>系统日志数据库处理接口，供多个模块调用</i>
 * </p>
 */
public interface LogDatabaseService {
    /**
     * 保存指定系统日志
     *
     * @param log           {@link SysLogVo} 系统日志vo类
     * @param authorization 授权信息
     * @return {Boolean}
     */
    Boolean add(SysLogVo log, String authorization);
}

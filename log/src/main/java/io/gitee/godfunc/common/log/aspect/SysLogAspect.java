/*
 * Wraps every method annotated with @SysLog and builds a SysLogVo from the annotation title, the
 * call's parameters and the outcome of the call. It then publishes that record as a SysLogEvent
 * through the application context. around fills the record and publishes it in its finally block,
 * whether the call returned or threw. getParams chooses between the raw argument array and the
 * value of a SpEL expression over the arguments. publish decides whether the current servlet
 * request's Authorization header goes with the event.
 */
package io.gitee.godfunc.common.log.aspect;

import io.gitee.godfunc.common.log.annotation.SysLog;
import io.gitee.godfunc.common.log.enums.LogMethodEnum;
import io.gitee.godfunc.common.log.enums.LogTypeEnum;
import io.gitee.godfunc.common.log.event.SysLogEvent;
import io.gitee.godfunc.common.log.vo.SysLogVo;

import lombok.RequiredArgsConstructor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.ApplicationContext;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.http.HttpHeaders;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <p>
 * <i>系统日志切面</i>
 * </p>
 */
@Aspect
@RequiredArgsConstructor
public class SysLogAspect {

    private static final SpelExpressionParser PARSER = new SpelExpressionParser();
    private static final DefaultParameterNameDiscoverer NAME_DISCOVERER = new DefaultParameterNameDiscoverer();

    private final ApplicationContext applicationContext;

    /**
     * 记录 {@link SysLog} 方法的调用，异常原样抛出
     *
     * @param point  切点
     * @param sysLog 注解
     * @return {Object} 方法返回值
     * @throws Throwable 方法抛出的异常
     */
    @Around("@annotation(sysLog)")
    public Object around(ProceedingJoinPoint point, SysLog sysLog) throws Throwable {
        SysLogVo log = new SysLogVo();
        log.setTitle(sysLog.value());
        // Params are computed before the call proceeds and outside the try, so a failing
        // expression throws here, before the target runs and without any log being published.
        log.setParams(getParams(point, sysLog.expression()));
        try {
            Object result = point.proceed();
            log.setType(LogTypeEnum.NORMAL.getType());
            log.setResult(result);
            return result;
        } catch (Throwable e) {
            log.setType(LogTypeEnum.ERROR.getType());
            log.setException(e.getMessage());
            // The original throwable is rethrown as is; only its message is kept, so an exception
            // without a message leaves exception null.
            throw e;
        } finally {
            // Runs after both the normal return and the rethrow, so each call that reached proceed
            // publishes exactly one event.
            publish(log, sysLog.method());
        }
    }

    /**
     * A blank expression yields the raw argument array; otherwise the arguments are bound as #name
     * or #p0-style variables, e.g. "#name + '-' + #p1" on find("bob", 7) yields "bob-7".
     */
    private Object getParams(ProceedingJoinPoint point, String expression) {
        if (!StringUtils.hasText(expression)) {
            return point.getArgs();
        }
        MethodBasedEvaluationContext context = new MethodBasedEvaluationContext(point.getTarget(),
                ((MethodSignature) point.getSignature()).getMethod(), point.getArgs(), NAME_DISCOVERER);
        return PARSER.parseExpression(expression).getValue(context);
    }

    private void publish(SysLogVo log, LogMethodEnum method) {
        // Non-HTTP logs never read the request and are published without an authorization value.
        if (method != LogMethodEnum.HTTP) {
            applicationContext.publishEvent(new SysLogEvent(log));
            return;
        }
        String authorization = null;
        // With no servlet request bound to the thread, such as a plain bean call in a test,
        // authorization stays null.
        if (RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes attributes) {
            authorization = attributes.getRequest().getHeader(HttpHeaders.AUTHORIZATION);
        }
        applicationContext.publishEvent(new SysLogEvent(log, authorization));
    }
}

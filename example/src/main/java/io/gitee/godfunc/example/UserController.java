/*
 * Exposes two REST endpoints under /users that return a User after a shared RangeValueConvert
 * rewrites its status in place, so "1" becomes "enabled" and "0" becomes "disabled". Both handlers
 * carry @SysLog, so when the logging aspect is active, each call is recorded. add is logged as
 * HTTP, which attaches the request's Authorization header, while get logs only the id through a
 * SpEL expression.
 */
package io.gitee.godfunc.example;

import io.gitee.godfunc.common.log.annotation.SysLog;
import io.gitee.godfunc.common.log.enums.LogMethodEnum;
import io.gitee.godfunc.common.util.rangevalue.RangeValueConvert;
import io.gitee.godfunc.common.util.rangevalue.annotation.RangeConvert;
import io.gitee.godfunc.common.util.rangevalue.model.RangeValueSourceModel;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * <i>用户接口</i>
 * </p>
 */
@RestController
@RequestMapping("/users")
public class UserController {

    private final RangeValueConvert convert = new RangeValueConvert(List.of(
            new RangeValueSourceModel("default", "status", "1", "enabled"),
            new RangeValueSourceModel("default", "status", "0", "disabled")));

    /**
     * 新增用户，名称为空时抛出异常
     *
     * @param user 用户
     * @return {User}
     */
    @SysLog(value = "新增用户", method = LogMethodEnum.HTTP)
    @PostMapping
    public User add(@RequestBody User user) {
        // Rejects null, empty or whitespace-only names before any mapping; the exception passes
        // through the @SysLog aspect, which records an error log and rethrows it unchanged.
        if (!StringUtils.hasText(user.getName())) {
            throw new IllegalArgumentException("用户名称不能为空");
        }
        // Mutates the request body in place, e.g. status "0" becomes "disabled"; a status with no
        // row, such as "2", is returned unchanged.
        convert.mapping(user);
        return user;
    }

    /**
     * 查询用户
     *
     * @param id 用户id
     * @return {User}
     */
    @SysLog(value = "查询用户", expression = "#id")
    @GetMapping("/{id}")
    public User get(@PathVariable Long id) {
        // The user is built here with status "1", so the response always shows "enabled", e.g. id
        // 5 gives name "user5".
        User user = new User("user" + id, "1");
        convert.mapping(user);
        return user;
    }

    /**
     * <p>
     * <i>用户</i>
     * </p>
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class User {

        private String name;

        @RangeConvert
        private String status;
    }
}

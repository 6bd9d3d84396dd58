/*
 * Rewrites marked fields of an object graph in place, swapping a value for the target code it maps
 * to. The constructor indexes the source models by a context-field-source key. The public mapping
 * call then walks the object by reflection. One identity-based visited set is shared across the
 * whole walk, so each object is handled once and cycles end. Collection fields are rebuilt with
 * each element mapped, other nested objects are mapped and written back, and annotated leaf fields
 * are looked up by key.
 */
package io.gitee.godfunc.common.util.rangevalue;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import io.gitee.godfunc.common.util.rangevalue.annotation.RangeConvert;
import io.gitee.godfunc.common.util.rangevalue.model.RangeValueSourceModel;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 核心转换类
 *
 */
public class RangeValueConvert {
    /**
     * Filled only by the constructor; a later model with the same key replaces an earlier one.
     */
    private Map<String, RangeValueSourceModel> rangeValueSourceMap = new HashMap<>();

    public RangeValueConvert(List<RangeValueSourceModel> rangeValueSourceModels) {
        // With no models nothing is ever matched, so no leaf field is rewritten, though
        // collections are still rebuilt.
        if (CollUtil.isEmpty(rangeValueSourceModels)) {
            return;
        }
        // Keys are built from the model's own getters, e.g. context "default", field "status" and
        // source code "1" give "default-status-1".
        rangeValueSourceModels.forEach(model -> rangeValueSourceMap.put(getSourceKey(model.getContext(), model.getFiled(), model.getSourceCode()), model));
    }

    /**
     * 按照范围值映射转换,根据元数据中定义的context-filed-source
     * 对对象中的属性进行范围值映射
     *
     * @param source 你的对象
     * @return 返回的对象,直接修改了传进来的引用
     */
    public Object mapping(Object source) {
        // Identity rather than equals is used, so two equal but distinct objects are both
        // processed while a cycle stops at the first repeat.
        return mapping(source, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    /**
     * 递归转换对象
     *
     * @param source  你的对象
     * @param visited 已遍历的对象,同一对象或循环引用只转换一次
     * @return 传进来的对象
     */
    private Object mapping(Object source, Set<Object> visited) {
        // Null, enum constants, JDK types such as String or Integer list items, and objects already
        // visited are returned unchanged.
        if (source == null || source instanceof Enum || source.getClass().getName().startsWith("java.") || !visited.add(source)) {
            return source;
        }
        // Only fields declared on the runtime class are seen; fields inherited from superclasses
        // are not visited.
        Field[] declaredFields = source.getClass().getDeclaredFields();

        for (Field field : declaredFields) {
            // Static fields, the serialization constant among them, are not read or rewritten.
            if ("serialVersionUID".equals(field.getName()) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Lets private fields be read and written; an access failure is rethrown unchecked.
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(source);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (value == null) {
                continue;
            }
            // Primitives, wrappers, String, BigDecimal and date types are leaf values and go to
            // the annotation lookup. Anything else is handed to mapping as a nested object.
            if (!field.getType().isPrimitive() && !isWrapperType(field.getType())) {
                if (Collection.class.isAssignableFrom(field.getType())) {
                    processCollection(field, source, visited);
                } else {
                    try {
                        // The nested object is changed in place and the same reference is written
                        // back.
                        field.set(source, mapping(value, visited));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            } else {
                RangeConvert annotation = field.getAnnotation(RangeConvert.class);
                if (annotation != null) {
                    String key = annotation.value();
                    try {
                        // Key example: context "default", blank value, field "status" holding
                        // Integer 1 gives "default-status-1", matching a model with those three
                        // parts.
                        RangeValueSourceModel targetValue = rangeValueSourceMap.get(getSourceKey(annotation.context(), StrUtil.isBlank(key) ? field.getName() : key, StrUtil.toString(value)));
                        if (targetValue != null && targetValue.getTargetCode() != null) {
                            // The target code is written as it is, so it must be assignable to the
                            // field's type; no match or a null target leaves the field unchanged.
                            field.set(source, targetValue.getTargetCode());
                        }
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return source;
    }

    /**
     * The field gets a new collection rather than being edited: a List becomes an ArrayList, a Set
     * a HashSet, anything else an ArrayList.
     */
    private void processCollection(Field field, Object source, Set<Object> visited) {
        try {
            Collection<?> collection = (Collection<?>) field.get(source);
            if (collection != null) {
                Collection<Object> newCollection;
                if (collection instanceof List) {
                    newCollection = new ArrayList<>();
                } else if (collection instanceof Set) {
                    newCollection = new HashSet<>();
                } else {
                    // 对于其他类型的集合，可以根据需要进行处理
                    newCollection = new ArrayList<>(); // 默认使用ArrayList
                }
                for (Object item : collection) {
                    // An element already visited is added unchanged.
                    newCollection.add(mapping(item, visited));
                }
                field.set(source, newCollection);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private String getSourceKey(String context, String key, String sourceCode) {
        return context + "-" + key + "-" + sourceCode;
    }

    /**
     * Exact class comparison; these types are treated as leaves eligible for lookup.
     */
    private boolean isWrapperType(Class<?> clazz) {
        return clazz == Integer.class ||
                clazz == Long.class ||
                clazz == Short.class ||
                clazz == String.class ||
                clazz == Byte.class ||
                clazz == Float.class ||
                clazz == Double.class ||
                clazz == Boolean.class ||
                clazz == Character.class ||
                clazz == BigDecimal.class ||
                clazz == LocalDate.class ||
                clazz == LocalDateTime.class ||
                clazz == LocalTime.class ||
                clazz == Date.class;
    }
}

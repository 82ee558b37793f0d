package com.briteria.common.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 反射工具类
 */

public final class ReflectUtil {

    /***
     * 通过反射获取 field 的值
     *
     * @param o          Object类的参数
     * @param superClass super 父类  null 取当前类
     * @param fieldName  属性名称
     * @param <T>        类型T
     * @return 属性的值
     * @throws IllegalAccessException
     * @throws NoSuchFieldException
     */
    public static <T> Object getFieldValue(T o, Class superClass, String fieldName)
            throws IllegalAccessException, NoSuchFieldException {
        if (TextUtils.isEmpty(fieldName)) {
            throw new IllegalArgumentException("param fieldName is empty");
        }

        Class superClazz;
        Class clazz = o.getClass();

        if (superClass == null) {
            superClazz = clazz;
        } else if (!superClass.isAssignableFrom(clazz)) {
            // 检查superClass与对象类的继承关系
            throw new IllegalArgumentException("superClass not match the object o " +
                    clazz.getCanonicalName());
        } else {
            superClazz = superClass;
        }
        Field field = superClazz.getDeclaredField(fieldName);

        if (!Modifier.isPublic(field.getModifiers())) {
            //是否是公有访问类型 如果不是，设为true，使其能直接访问，否则已经可以访问了
            field.setAccessible(true);
        }

        return field.get(o);
    }
}

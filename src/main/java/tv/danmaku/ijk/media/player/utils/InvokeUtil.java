/*
 * Reflection helpers that read a declared field, static or on an instance, or call a declared
 * static method after forcing access. Lookup and access failures propagate as checked exceptions,
 * and the generic casts are unchecked until the caller uses the value.
 */
package tv.danmaku.ijk.media.player.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射读取字段、调用静态方法
 */
public class InvokeUtil {

    @SuppressWarnings("unchecked")
    public static <T> T valueOfStaticField(Class<?> clazz, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T valueOfField(Object obj, String name) throws NoSuchFieldException, IllegalAccessException {
        // Only the object's runtime class is searched, so a field declared on a superclass throws
        // NoSuchFieldException.
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(obj);
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Parameter types come from the arguments' runtime classes, with Integer, Long and
            // Boolean mapped to int, long and boolean. A null argument throws NullPointerException
            // here. Other boxed types such as Double match only wrapper parameters, and subclass
            // arguments match only exact parameter types.
            Class<?> type = args[i].getClass();
            types[i] = type == Integer.class ? int.class : type == Long.class ? long.class
                    : type == Boolean.class ? boolean.class : type;
        }
        Method method = clazz.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}

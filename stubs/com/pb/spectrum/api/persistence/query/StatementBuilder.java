// Stand-in for the host server's persistence API (not available here): builds statements and
// conditions. A path is a field name, or field names joined by dots ("entityHistoryKey.name").
package com.pb.spectrum.api.persistence.query;

import com.pb.spectrum.api.persistence.Update;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Predicate;

public class StatementBuilder {

    public Select select(Class<?> entityClass) {
        return new Select(entityClass);
    }

    public Delete delete(Class<?> entityClass) {
        return new Delete(entityClass);
    }

    public Update update(Class<?> entityClass) {
        return new Update(entityClass);
    }

    public static Predicate<Object> eq(String path, Object value) {
        return entity -> Objects.equals(valueAt(entity, path), value);
    }

    /**
     * Reads the value at the path, or null where an object on the way is null.
     */
    public static Object valueAt(Object entity, String path) {
        Object value = entity;
        for (String fieldName : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = read(value, field(value.getClass(), fieldName));
        }
        return value;
    }

    /**
     * The field of that name, declared by the class or one of its superclasses.
     */
    public static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + type.getName());
    }

    public static Object read(Object entity, Field field) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the host server's graph store (not available here): an in-memory store behind
// EntityManager and RelationshipManager. Objects go in and come out as deep copies, made by a JSON
// round trip that keeps the class of every object, so a caller's later change to its object
// changes nothing stored.
package com.pb.spectrum.api.persistence;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.jsontype.impl.LaissezFaireSubTypeValidator;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class InMemoryEntityManager implements EntityManager, RelationshipManager {

    private final ObjectMapper mapper = new ObjectMapper();

    private final Set<Class<?>> registeredClasses = new HashSet<>();

    /** Stored objects by their topmost registered class, then by key. */
    private final Map<Class<?>, Map<Object, Object>> tables = new HashMap<>();

    public InMemoryEntityManager() {
        // Keys that the model hides from its JSON (a schema's key) are copied all the same.
        mapper.setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
            @Override
            public boolean hasIgnoreMarker(AnnotatedMember member) {
                return false;
            }
        });
        // The class of each stored object is written beside it, so subclasses survive the copy.
        mapper.setDefaultTyping(new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.NON_FINAL,
                LaissezFaireSubTypeValidator.instance) {
            @Override
            public boolean useForType(JavaType type) {
                return !type.isContainerType() && !type.getRawClass().getName().startsWith("java.")
                        && super.useForType(type);
            }
        }.init(JsonTypeInfo.Id.CLASS, null).inclusion(JsonTypeInfo.As.PROPERTY));
    }

    /**
     * What the repository holds before the module starts: each object's class is registered and
     * the object stored.
     */
    public void setEntities(List<Object> entities) {
        entities.forEach(entity -> {
            registerEntity(entity.getClass());
            persist(entity);
        });
    }

    @Override
    public synchronized void registerEntity(Class<?> entityClass) {
        registeredClasses.add(entityClass);
    }

    @Override
    public synchronized void persist(Object entity) {
        Field idField = idField(entity.getClass());
        if (idField.getAnnotation(Id.class).autoGenerate() && StatementBuilder.read(entity, idField) == null) {
            write(entity, idField, UUID.randomUUID().toString());
        }
        table(entity.getClass()).put(keyOf(StatementBuilder.read(entity, idField)), copy(entity));
    }

    @Override
    public synchronized <T> T find(Class<T> entityClass, Object key) {
        Object stored = key == null ? null : table(entityClass).get(keyOf(key));
        return entityClass.isInstance(stored) ? entityClass.cast(copy(stored)) : null;
    }

    @Override
    public synchronized void remove(Class<?> entityClass, Object key) {
        Map<Object, Object> table = table(entityClass);
        if (entityClass.isInstance(table.get(keyOf(key)))) {
            table.remove(keyOf(key));
        }
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder();
    }

    @Override
    public <T> Query<T> createQuery(Select select) {
        return () -> {
            List<T> found = new ArrayList<>();
            synchronized (this) {
                for (Object stored : table(select.getEntityClass()).values()) {
                    if (select.matches(stored)) {
                        found.add((T) copy(stored));
                    }
                }
            }
            return () -> found;
        };
    }

    @Override
    public synchronized void remove(Delete delete) {
        table(delete.getEntityClass()).values().removeIf(delete::matches);
    }

    /**
     * Sets the field on every match and files the object again under its key, which the update
     * may have changed.
     */
    @Override
    public synchronized void update(Update update) {
        Map<Object, Object> table = table(update.getEntityClass());
        List<Object> matches = new ArrayList<>();
        table.values().removeIf(stored -> update.matches(stored) && matches.add(stored));
        for (Object stored : matches) {
            String path = update.getPath();
            int lastDot = path.lastIndexOf('.');
            Object owner = lastDot < 0 ? stored : StatementBuilder.valueAt(stored, path.substring(0, lastDot));
            write(owner, StatementBuilder.field(owner.getClass(), path.substring(lastDot + 1)), update.getValue());
            table.put(keyOf(idOf(stored)), stored);
        }
    }

    @Override
    public synchronized <T> Result<T> findRelated(Object node, String relationshipType, Class<T> entityClass) {
        Object nodeKey = keyOf(idOf(node));
        List<T> related = new ArrayList<>();
        for (Object stored : table(entityClass).values()) {
            if (entityClass.isInstance(stored) && linked(stored, relationshipType).stream()
                    .anyMatch(linked -> Objects.equals(nodeKey, keyOf(idOf(linked))))) {
                related.add(entityClass.cast(copy(stored)));
            }
        }
        return () -> related;
    }

    /**
     * Drops the link from whichever stored side holds it.
     */
    @Override
    public synchronized void unrelate(Object from, String relationshipType, Object to) {
        unlink(from, relationshipType, to);
        unlink(to, relationshipType, from);
    }

    private void unlink(Object holder, String relationshipType, Object target) {
        Object stored = table(holder.getClass()).get(keyOf(idOf(holder)));
        Object targetKey = keyOf(idOf(target));
        for (Field field : relationshipFields(stored, relationshipType)) {
            Object value = StatementBuilder.read(stored, field);
            if (value instanceof Collection) {
                ((Collection<?>) value).removeIf(linked -> Objects.equals(targetKey, keyOf(idOf(linked))));
            } else if (value != null && Objects.equals(targetKey, keyOf(idOf(value)))) {
                write(stored, field, null);
            }
        }
    }

    /** The objects that the stored object's relationship fields of that type hold. */
    private List<Object> linked(Object stored, String relationshipType) {
        List<Object> linked = new ArrayList<>();
        for (Field field : relationshipFields(stored, relationshipType)) {
            Object value = StatementBuilder.read(stored, field);
            if (value instanceof Collection) {
                linked.addAll((Collection<?>) value);
            } else if (value != null) {
                linked.add(value);
            }
        }
        return linked;
    }

    private List<Field> relationshipFields(Object stored, String relationshipType) {
        List<Field> fields = new ArrayList<>();
        if (stored == null) {
            return fields;
        }
        for (Class<?> c = stored.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Relationship relationship = field.getAnnotation(Relationship.class);
                if (relationship != null && relationshipType.equals(
                        relationship.type().isEmpty() ? field.getName() : relationship.type())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The table of the class's topmost registered superclass (or of the class itself).
     */
    private Map<Object, Object> table(Class<?> entityClass) {
        Class<?> root = null;
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            if (registeredClasses.contains(c)) {
                root = c;
            }
        }
        if (root == null) {
            throw new IllegalArgumentException("Entity class is not registered: " + entityClass.getName());
        }
        return tables.computeIfAbsent(root, c -> new LinkedHashMap<>());
    }

    private static Field idField(Class<?> entityClass) {
        for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("No @Id field in " + entityClass.getName());
    }

    private static Object idOf(Object entity) {
        return entity == null ? null : StatementBuilder.read(entity, idField(entity.getClass()));
    }

    /**
     * A composite key stands for the list of its @Property values, so equal values find each
     * other although the key class defines no equals.
     */
    private static Object keyOf(Object key) {
        if (key == null || !key.getClass().isAnnotationPresent(CompositeId.class)) {
            return key;
        }
        List<Object> values = new ArrayList<>();
        for (Field field : key.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Property.class)) {
                field.setAccessible(true);
                values.add(StatementBuilder.read(key, field));
            }
        }
        return values;
    }

    private static void write(Object entity, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object copy(Object entity) {
        try {
            return mapper.readValue(mapper.writeValueAsString(entity), entity.getClass());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot copy " + entity.getClass().getName(), e);
        }
    }
}

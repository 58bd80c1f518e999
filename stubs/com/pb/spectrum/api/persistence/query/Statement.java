// Stand-in for the host server's persistence API (not available here): the class a statement
// works on and the condition its objects must meet (all of them when no condition is given).
package com.pb.spectrum.api.persistence.query;

import java.util.function.Predicate;

public abstract class Statement {

    private final Class<?> entityClass;

    private Predicate<Object> condition = entity -> true;

    protected Statement(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<?> getEntityClass() {
        return entityClass;
    }

    protected void setCondition(Predicate<Object> condition) {
        this.condition = condition;
    }

    public boolean matches(Object entity) {
        return entityClass.isInstance(entity) && condition.test(entity);
    }
}

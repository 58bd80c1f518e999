// Stand-in for the host server's persistence API (not available here): sets one field, given by
// its path, on every stored object that matches the condition.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Statement;

import java.util.function.Predicate;

public class Update extends Statement {

    private String path;

    private Object value;

    public Update(Class<?> entityClass) {
        super(entityClass);
    }

    public Update set(String path, Object value) {
        this.path = path;
        this.value = value;
        return this;
    }

    public Update where(Predicate<Object> condition) {
        setCondition(condition);
        return this;
    }

    public String getPath() {
        return path;
    }

    public Object getValue() {
        return value;
    }
}

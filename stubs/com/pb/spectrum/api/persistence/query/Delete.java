// Stand-in for the host server's persistence API (not available here): a delete statement.
package com.pb.spectrum.api.persistence.query;

import java.util.function.Predicate;

public class Delete extends Statement {

    public Delete(Class<?> entityClass) {
        super(entityClass);
    }

    public Delete where(Predicate<Object> condition) {
        setCondition(condition);
        return this;
    }
}

// Stand-in for the host server's persistence API (not available here): a select statement.
package com.pb.spectrum.api.persistence.query;

import java.util.function.Predicate;

public class Select extends Statement {

    public Select(Class<?> entityClass) {
        super(entityClass);
    }

    public Select where(Predicate<Object> condition) {
        setCondition(condition);
        return this;
    }
}

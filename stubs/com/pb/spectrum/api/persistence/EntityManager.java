// Stand-in for the host server's persistence API (not available here): the store's interface.
// InMemoryEntityManager implements it.
package com.pb.spectrum.api.persistence;

import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;

public interface EntityManager {

    void registerEntity(Class<?> entityClass);

    void persist(Object entity);

    <T> T find(Class<T> entityClass, Object key);

    void remove(Class<?> entityClass, Object key);

    StatementBuilder createStatementBuilder();

    <T> Query<T> createQuery(Select select);

    void remove(Delete delete);

    void update(Update update);
}

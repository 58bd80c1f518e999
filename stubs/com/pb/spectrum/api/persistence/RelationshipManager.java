// Stand-in for the host server's persistence API (not available here): follows and removes the
// links that @Relationship fields hold. InMemoryEntityManager implements it.
package com.pb.spectrum.api.persistence;

public interface RelationshipManager {

    <T> Result<T> findRelated(Object node, String relationshipType, Class<T> entityClass);

    void unrelate(Object from, String relationshipType, Object to);
}

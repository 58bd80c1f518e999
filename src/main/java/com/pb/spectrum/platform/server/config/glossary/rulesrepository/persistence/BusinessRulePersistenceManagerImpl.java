/*
 * Stores, updates, removes and looks up business rules through an injected EntityManager, keyed by
 * rule name. setEntityManager must be called before initialize, which registers the entity class
 * so that the later persist, remove, find and query calls can use it. The three write methods run
 * in Spring transactions that roll back on any Exception. The two read methods carry no
 * transaction annotation.
 */
package com.pb.spectrum.platform.server.config.glossary.rulesrepository.persistence;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.platform.server.config.glossary.rulesrepository.entities.BusinessRuleEntity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Persistence manager for Business Rule entities.
 */
public class BusinessRulePersistenceManagerImpl implements BusinessRulePersistenceManager {
    private static final Logger logger = LoggerFactory.getLogger(BusinessRulePersistenceManagerImpl.class);

    private EntityManager entityManager;

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @SuppressWarnings("squid:S2696")
    public void initialize() {
        // Register Business Rule entity to the entity Manager
        entityManager.registerEntity(BusinessRuleEntity.class);
    }

    /**
     * Both save and update hand the entity to persist. The entity's name is read only for the log
     * line.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(BusinessRuleEntity businessRuleEntity) {
        logger.debug("Persisting Business Rule Entity with name {}", businessRuleEntity.getName());
        entityManager.persist(businessRuleEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(BusinessRuleEntity businessRuleEntity) {
        logger.debug("Updating Business Rule Entity with name {}", businessRuleEntity.getName());
        entityManager.persist(businessRuleEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(String ruleName) {
        logger.debug("Deleting Business Rule Entity with name {}", ruleName);
        // Removal uses the entity class and the rule name as key, the same key that findByName
        // passes to find.
        entityManager.remove(BusinessRuleEntity.class, ruleName);
    }

    @Override
    public BusinessRuleEntity findByName(String ruleName) {
        logger.debug("Finding Business Rule Entity with name {}", ruleName);
        return entityManager.find(BusinessRuleEntity.class, ruleName);
    }

    @Override
    public List<BusinessRuleEntity> findAll() {
        logger.debug("Finding all Business Rule Entities");
        // The select covers the whole entity class with no filter, so every stored business rule
        // comes back in the list.
        Query<BusinessRuleEntity> query = entityManager.createQuery(entityManager.createStatementBuilder()
                .select(BusinessRuleEntity.class));
        return query.execute().asList();
    }
}

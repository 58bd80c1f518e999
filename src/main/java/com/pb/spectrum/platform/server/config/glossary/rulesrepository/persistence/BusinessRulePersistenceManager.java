package com.pb.spectrum.platform.server.config.glossary.rulesrepository.persistence;

import com.pb.spectrum.platform.server.config.glossary.rulesrepository.entities.BusinessRuleEntity;

import java.util.List;

/**
 * Interface to provide persistence functionality to Business Rule.
 */
public interface BusinessRulePersistenceManager {

    /**
     * Save the Entity against particular Rule Name.
     *
     * @param businessRuleEntity Defines the Business Rule
     */
    void save(BusinessRuleEntity businessRuleEntity);

    /**
     * Updates the Entity.
     *
     * @param businessRuleEntity Defines the Business Rule
     */
    void update(BusinessRuleEntity businessRuleEntity);

    /**
     * Delete the Entity.
     *
     * @param ruleName is the Rule Name of the Entity
     */
    void delete(String ruleName);

    /**
     * Find the entity with a particular Rule Name.
     *
     * @param ruleName Rule Name associated with the entity
     *
     * @return Business Rule Entity
     */
    BusinessRuleEntity findByName(String ruleName);

    /**
     * Find all the Business Rule entities.
     *
     * @return List of Business Rule Entities
     */
    List<BusinessRuleEntity> findAll();

}

package com.pb.spectrum.platform.server.config.glossary.manager;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.platform.server.config.glossary.AttributeSemanticTypeDefinition;
import com.pb.spectrum.platform.server.config.glossary.AttributeTypeDefinition;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.platform.server.config.glossary.GlossaryEntityDefinitionHistory;
import com.pb.spectrum.platform.server.config.glossary.GlossaryEntityImport;
import com.pb.spectrum.platform.server.config.glossary.TagDefinition;

import java.util.List;
import java.util.Set;

/**
 * 
 * Spectrum Glossary manager interface for database and referential attributes
 */
public interface GlossaryConfigurationManager {

	/**
	 * Creates a glossary entity
	 * 
	 * @param glossaryEntity
	 *            - model object of the glossary entity to be created
	 * @throws GlossaryConfigurationException
	 */

	EntityDefinition createGlossaryEntity(EntityDefinition glossaryEntity)
			throws GlossaryConfigurationException;

	/**
	 * Retrieves a glossary entity
	 * 
	 * @param entityName
	 *            - name of the glossary entity to be returned
	 * @throws GlossaryConfigurationException
	 */
	EntityDefinition getGlossaryEntity(final String entityKey, String entityName)
			throws GlossaryConfigurationException;

	/**
	 * Updates a glossary entity
	 * 
	 * @param glossaryEntity
	 *            - model object representing the updates to the glossary entity
	 * @throws GlossaryConfigurationException
	 */
	EntityDefinition updateGlossaryEntity(EntityDefinition glossaryEntity)
			throws GlossaryConfigurationException;

	/**
	 * Delete a glossary entity
	 * 
	 * @param entityName
	 *            - name of the glossary entity to be deleted
	 * @throws GlossaryConfigurationException
	 */
	void deleteGlossaryEntityInWorkflow(final String entityKey, String entityName,
			WorkflowEntityAction workflowEntityAction, int actionByLevelNumber) throws GlossaryConfigurationException;

	/**
	 * Strict Delete a glossary entity
	 * 
	 * @param entityName
	 *            - name of the glossary entity to be deleted
	 * @throws GlossaryConfigurationException
	 */
	void strictDeleteGlossaryEntity(final String entityKey, String entityName)
			throws GlossaryConfigurationException;

	/**
	 * Retrieves all the glossary entities defined in the system
	 * 
	 * @throws GlossaryConfigurationException
	 */

	List<EntityDefinition> listGlossaryEntities() throws GlossaryConfigurationException;

	/**
	 * Retrieves all the glossary attribute types defined in the system
	 */

	List<AttributeTypeDefinition> listGlossaryAttributeTypes();

	/**
	 * Retrieves all the glossary semantic type defined in the system
	 */
	List<AttributeSemanticTypeDefinition> listGlossarySemanticTypes();

	/**
	 * Creates a semantic type
	 * 
	 * @param semanticType
	 *            - model object of the Semantic Type to be created
	 * @throws GlossaryConfigurationException
	 */

	void createGlossarySemanticType(AttributeSemanticTypeDefinition semanticType)
			throws GlossaryConfigurationException;

	/**
	 * Retrieves a Semantic Type
	 * 
	 * @param semanticType
	 *            - name of the Semantic Type to be retrieved
	 * @throws GlossaryConfigurationException
	 */
	AttributeSemanticTypeDefinition getGlossarySemanticType(String semanticType)
			throws GlossaryConfigurationException;

	/**
	 * Updates a semantic type
	 * 
	 * @param semanticTypeName
	 *            - unique identifier of the glossary semantic type to be
	 *            updated
	 * @param semanticTypeDefinition
	 *            - semantic type model object
	 * @throws GlossaryConfigurationException
	 */
	void updateGlossarySemanticType(String semanticTypeName,
			AttributeSemanticTypeDefinition semanticTypeDefinition) throws GlossaryConfigurationException;

	/**
	 * Delete a glossary semantic
	 * 
	 * @param semanticTypeName
	 *            - unique identifier of the glossary semantic to be deleted
	 * @param force
	 *            , if true force delete the semantic type else remove the
	 *            semantic from Business Glossary Entity
	 * @throws GlossaryConfigurationException
	 */
	void deleteGlossarySemanticType(String semanticTypeName, boolean force)
			throws GlossaryConfigurationException;

	/**
	 * Retrieves all the glossary tags entities defined in the system
	 */

	List<TagDefinition> listGlossaryTags();

	/**
	 * List all the glossary entities defined in the system
	 * 
	 * @param tag
	 *            name to list glossary entties
	 * @return list of EntityDefinition
	 */
	List<EntityDefinition> listGlossaryEntitiesForTag(String tag);

	/**
	 * Publishes a glossary Entity with to the repository.
	 * 
	 * @param draftEntityKey
	 *            key of the entity's draft
	 * @param entityName
	 *            glossary entity name
	 * @param workflowEntityAction
	 *            the workflow action to take, see
	 *            {@link WorkflowEntityAction}
	 * @param actionByLevelNumber
	 *            approval level the action is taken at
	 * @param comments
	 *            comments of this version
	 * @return The entity definition for the published entity
	 * @throws GlossaryConfigurationException
	 */

	EntityDefinition publishGlossaryEntity(final String draftEntityKey, String entityName,
			WorkflowEntityAction workflowEntityAction, int actionByLevelNumber, String comments)
			throws GlossaryConfigurationException;

	/**
	 * List all the glossary entities defined in the system
	 * 
	 * @return list of EntityDefinition
	 */

	List<EntityDefinition> getAllGlossaryEntities() throws GlossaryConfigurationException;

	/**
	 * Returns the actions for an entity in draft as a set of strings, so each action appears at
	 * most once. Failures surface as GlossaryConfigurationException, whose error code carries the
	 * HTTP status for the caller.
	 */
	Set<String> getNextActionsForDraft() throws GlossaryConfigurationException;

	/**
	 * Get History of the glossary
	 * 
	 * @return List of history
	 */
	List<GlossaryEntityDefinitionHistory> getGlossaryEntityHistory(String entityName);

	/**
	 * Retrieves all the published glossary entities defined in the system
	 * 
	 * @throws GlossaryConfigurationException
	 */
	List<EntityDefinition> listPublishedGlossaryEntities() throws GlossaryConfigurationException;

	/**
	 * Retrieves boolean if semantic type exists
	 * 
	 * @param semanticType
	 */
	boolean glossarySemanticTypeExists(String semanticType);

	/**
	 * Updates the lock status of a glossary entity
	 *
	 * @param locked
	 *            - updated state of the entity lock
	 * @return model object of the updated entity
	 * @throws GlossaryConfigurationException
	 */
	EntityDefinition updateGlossaryEntityLock(final String entityKey, String entityName, boolean locked)
			throws GlossaryConfigurationException;

	/**
	 * Retreives boolean of whether an entity is locked by another steward
	 *
	 * @param entityName
	 * @throws GlossaryConfigurationException
	 */
	boolean isGlossaryEntityLockedByOtherSteward(final String entityKey, String entityName)
			throws GlossaryConfigurationException;

	/**
	 * Releases the lock on a glossary entity
	 *
	 * @param entityName
	 *            - unique identifier of the glossary entity to be unlocked
	 * @throws GlossaryConfigurationException
	 */
	void releaseGlossaryEntityLock(String entityKey, String entityName)
			throws GlossaryConfigurationException;

	/**
	 * Imports a glossary entity from the given import request. It returns nothing, so a caller
	 * that needs the resulting definition must fetch it afterwards through getGlossaryEntity.
	 * Failures are reported as GlossaryConfigurationException.
	 */
	void importGlossaryEntity(GlossaryEntityImport entityImportRequest)
			throws GlossaryConfigurationException;

}

/*
 * Creates glossary entities from bundled JSON templates grouped by tag. initialize reads
 * templates/entities.json into a static map of EntityDefinitions and indexes them by tag name; the
 * listing and creating methods read these static maps and throw NO_TEMPLATE when they are unset or
 * empty. createEntitiesFromTemplates deep-copies each template under the requested tags, then
 * either creates it or, when overwriting is allowed, updates the existing entity through the
 * glossary configuration manager, clearing a plain draft first. Entities blocked by an approval in
 * progress are collected per tag and reported together in one IN_PROGRESS error once every other
 * entity has been processed.
 */
package com.pb.spectrum.platform.server.config.glossary.manager.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.workflow.entities.WorkflowStatus;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.platform.server.config.glossary.TagDefinition;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException.ErrorCode;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryTemplateManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class GlossaryTemplateManagerImpl implements GlossaryTemplateManager {
	
	private GlossaryConfigurationManagerImpl glossaryConfigurationManager;
	
	private EntityManager entityManager;
	
	// Populated by the initialize method
	private static Map<String, List<EntityDefinition>> tagsMap = new HashMap<>();
	
	// Populated by the initialize method
	private static Map<String, EntityDefinition> entityDefinitionMap;
	
	private static final Logger log = LoggerFactory.getLogger(GlossaryTemplateManagerImpl.class);

	
	private static final String NO_TEMPLATE_ERROR = "No templates found in the system";
	
	public void setGlossaryConfigurationManager(GlossaryConfigurationManagerImpl glossaryConfigurationManager) {
		this.glossaryConfigurationManager = glossaryConfigurationManager;
	}
	
	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}
	
	/**
	 * On an IOException the error is only logged and entityDefinitionMap stays unset, so later
	 * calls fail with NO_TEMPLATE.
	 */
	private void initialize() {
		ObjectMapper mapper = new ObjectMapper();
		InputStream file = GlossaryTemplateManagerImpl.class
				.getClassLoader()
				.getResourceAsStream("templates/entities.json");
		try {
			entityDefinitionMap = mapper.readValue(file, new TypeReference<Map<String, EntityDefinition>>(){});
			
			for (Map.Entry<String, EntityDefinition> entry : entityDefinitionMap.entrySet()) {
				for (TagDefinition tagDefinition : entry.getValue().getTags()) {
					// A template is added to the list of each of its tags, e.g. one tagged Finance
					// and Sales appears under both.
					if (!tagsMap.containsKey(tagDefinition.getName())) {
						tagsMap.put(tagDefinition.getName(), new ArrayList<>());
					}

					tagsMap.get(tagDefinition.getName()).add(entry.getValue());
				}
			}
		} catch (IOException e) {
			log.error(e.getMessage());
		}
	}

	@Override
	public List<String> listTemplateTags() throws GlossaryConfigurationException {
		if (tagsMap == null || tagsMap.isEmpty()) {
			throw new GlossaryConfigurationException(ErrorCode.NO_TEMPLATE, NO_TEMPLATE_ERROR);
		}

		// Returns a copy of the tag names in HashMap order, which is unspecified.
		return new ArrayList<>(tagsMap.keySet());
	}

	@Override
	public void createEntitiesFromTemplates(List<String> tags, boolean overwriteIfExists) throws GlossaryConfigurationException {
		if (entityDefinitionMap == null) {
			throw new GlossaryConfigurationException(ErrorCode.NO_TEMPLATE, NO_TEMPLATE_ERROR);
		}
		
		Map<String, List<String>> exceptionEntitiesMap = new HashMap<String, List<String>>();
		
		for (String tag : tags) {
			List<EntityDefinition> entitiesForTag = listTemplateEntitiesForTag(tag);
			for (EntityDefinition templateEntity : entitiesForTag) {
				
				// Works on a copy so that changes made while creating or updating never alter the
				// cached template.
				EntityDefinition newEntityFromTemplate = getDeepCopyOfTemplateEntity(templateEntity);
				
				// Existing entities are keyed by the upper-cased name.
				EntityDefinition existingEntity = entityManager.find(EntityDefinition.class, newEntityFromTemplate.getName().toUpperCase());
				
				try {
					// && binds tighter than ||, so the entity is created when none exists and
					// there is either no draft or a draft with overwrite allowed; with an existing
					// entity or a draft and overwrite off, neither branch runs and the template is
					// skipped silently.
					if((existingEntity == null) && (!hasDraft(newEntityFromTemplate.getName()) || hasDraft(newEntityFromTemplate.getName()) && overwriteIfExists)){
						handleInProgressVersionIfExists(newEntityFromTemplate.getName(), existingEntity);
						glossaryConfigurationManager.createGlossaryEntity(newEntityFromTemplate);
					}else if(overwriteIfExists){
						handleInProgressVersionIfExists(newEntityFromTemplate.getName(), existingEntity);
						// Keeps the existing workflow entity so the update continues that entity's
						// workflow state.
						newEntityFromTemplate.setWorkflowEntity(existingEntity.getWorkflowEntity());
						glossaryConfigurationManager.updateGlossaryEntity(newEntityFromTemplate);
					}
				} catch (GlossaryConfigurationException e) {
					// Only IN_PROGRESS failures are collected; any other error is rethrown at once
					// and stops the remaining templates.
					if(e.getErrorCode().equals(ErrorCode.IN_PROGRESS)) {
						if(exceptionEntitiesMap.get(tag)==null) {
							exceptionEntitiesMap.put(tag, new ArrayList<String>());
						}
						exceptionEntitiesMap.get(tag).add(newEntityFromTemplate.getName());
					}else {
						throw e;
					}
				}
			}
		}
		
		// Example message: the fixed text, then " <br>Finance entities: [A, B]" for each tag with
		// blocked entities.
		if(exceptionEntitiesMap.size()!=0) {
			StringBuilder errorMessageBuilder = new StringBuilder();
			errorMessageBuilder.append("Below listed entities could not be imported as Approval process is in progress: ");
			exceptionEntitiesMap.forEach((k,v)->
				errorMessageBuilder.append(" <br>").append(k).append(" entities: ").append(v.toString())
			);
			
			throw new GlossaryConfigurationException(ErrorCode.IN_PROGRESS, errorMessageBuilder.toString());
		}
	}
	
	/**
	 * The draft key is the upper-cased name, an underscore and the Draft status text; a draft
	 * exists when a record is stored under that key.
	 */
	private boolean hasDraft(String entityName) {
		String draftEntityKey = entityName.toUpperCase()+"_"+WorkflowStatus.Draft;
		if(entityManager.find(EntityDefinition.class, draftEntityKey)==null) {
			return false;
		}else {
			return true;
		}
	}
	
	/**
	 * An existing entity pending approval for delete blocks the import, a record under the draft
	 * key whose status is exactly Draft is removed, and a record there with any other status also
	 * throws IN_PROGRESS.
	 */
	@Transactional
	private void handleInProgressVersionIfExists(String templateEntityName, EntityDefinition existingEntity) throws GlossaryConfigurationException {
		if(existingEntity!=null && existingEntity.getWorkflowEntity().getStatus().contains(WorkflowStatus.PendingApprovalForDelete.getStatus())) {
			throw new GlossaryConfigurationException(ErrorCode.IN_PROGRESS);
		}
		String draftEntityKey = templateEntityName.toUpperCase()+"_"+WorkflowStatus.Draft;
		EntityDefinition entityDefinition = entityManager.find(EntityDefinition.class, draftEntityKey);
		if(entityDefinition!=null) {
			if(entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.Draft.toString())) {
				entityManager.remove(EntityDefinition.class, draftEntityKey);
			}else {
				throw new GlossaryConfigurationException(ErrorCode.IN_PROGRESS);
			}
		}
	}

	@Override
	public List<EntityDefinition> listTemplateEntitiesForTag(String tag) throws GlossaryConfigurationException {
		if (tagsMap == null || tagsMap.isEmpty()) {
			throw new GlossaryConfigurationException(ErrorCode.NO_TEMPLATE, NO_TEMPLATE_ERROR);
		}

		// Returns a copy, so callers cannot change the cached list. A tag that no template carries
		// gives an empty list.
		return new ArrayList<>(tagsMap.getOrDefault(tag, new ArrayList<>()));
	}
	
	/**
	 * A round trip through JSON yields a new object graph; null is returned if serialization
	 * fails.
	 */
	private EntityDefinition getDeepCopyOfTemplateEntity(EntityDefinition templateEntity) {
		 try {
			 ObjectMapper mapper = new ObjectMapper();
			 return mapper.readValue(mapper.writeValueAsString(templateEntity), EntityDefinition.class);
		} catch (IOException e) {
			log.error(e.getMessage());
			return null;
		}
	}
}

/*
 * Manages business glossary records: entity definitions that move through an approval workflow,
 * plus semantic types, attribute types and tags. Each entity has a published row keyed by its
 * upper-cased name and at most one pending draft row keyed by that name plus an underscore and the
 * Draft status. Create, update, publish and delete calls pass the entity's workflow state to the
 * workflow manager, then act on the status it returns. A Published result renames the draft to the
 * published key after archiving the previous version, and DeleteApproved removes the row and its
 * tags, notifications, history, access entry and conversation. Tags are shared rows and are
 * deleted only when no entity or semantic type still refers to them.
 */
package com.pb.spectrum.platform.server.config.glossary.manager.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.persistence.Query;
import com.pb.spectrum.api.persistence.RelationshipManager;
import com.pb.spectrum.api.persistence.Update;
import com.pb.spectrum.api.persistence.query.Delete;
import com.pb.spectrum.api.persistence.query.Select;
import com.pb.spectrum.api.persistence.query.StatementBuilder;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.common.WorkflowRuntimeException;
import com.pb.spectrum.api.workflow.entities.ApprovalLevel;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;
import com.pb.spectrum.api.workflow.entities.WorkflowStatus;
import com.pb.spectrum.api.workflow.validator.WorkflowValidator;
import com.pb.spectrum.platform.server.config.api.acl.AclConfigurationProvider;
import com.pb.spectrum.platform.server.config.core.acl.impl.ProductSecurityConfigurationManager;
import com.pb.spectrum.platform.server.config.glossary.AttributeDefinition;
import com.pb.spectrum.platform.server.config.glossary.AttributeSemanticTypeDefinition;
import com.pb.spectrum.platform.server.config.glossary.AttributeTypeDefinition;
import com.pb.spectrum.platform.server.config.glossary.ComplexSchemaDefinition;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConstants;
import com.pb.spectrum.platform.server.config.glossary.GlossaryEntityDefinitionHistory;
import com.pb.spectrum.platform.server.config.glossary.GlossaryEntityDefinitionHistoryKey;
import com.pb.spectrum.platform.server.config.glossary.GlossaryEntityImport;
import com.pb.spectrum.platform.server.config.glossary.GlossaryEntityImportProperty;
import com.pb.spectrum.platform.server.config.glossary.GlossaryImportTag;
import com.pb.spectrum.platform.server.config.glossary.SchemaDefinition;
import com.pb.spectrum.platform.server.config.glossary.SimpleSchemaDefinition;
import com.pb.spectrum.platform.server.config.glossary.TagDefinition;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryCollaborationManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryNotificationManager;
import com.pb.spectrum.platform.server.config.workflow.WorkflowManagerImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.prepost.PostFilter;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;

public class GlossaryConfigurationManagerImpl implements GlossaryConfigurationManager
{

    private static final Logger log = LoggerFactory.getLogger(GlossaryConfigurationManagerImpl.class);

    /**
     * Anchored at both ends, so the find() in validateName succeeds only when the whole name
     * matches; the first character is tested against a different class than the remaining ones.
     */
    private static final String VALID_NAME_PATTERN = "^[^ -@\\[-`{-~][^ -/:-@\\[-^{-~`]*$";

    /**
     * Stores and looks up every glossary record by its key; also builds the select, update and
     * delete statements used below.
     */
    private EntityManager entityManager;

    /**
     * Supplies the current user name, used for edit locks, and the type-level permission checks in
     * listGlossaryEntities.
     */
    private ProductSecurityConfigurationManager productSecurityConfigurationManager;

    /**
     * Follows the "tags" relation from a tag to the entities and semantic types that use it;
     * handleRemovedTags relies on it before deleting a tag.
     */
    private RelationshipManager relationshipManager;

    /**
     * Holds one access entry per entity or semantic type name, created on create and removed on
     * final deletion.
     */
    private AclConfigurationProvider aclConfigurationProvider;

    /**
     * Runs each workflow action, changes the status and version of the workflow state it is given,
     * and reports auto-approvals.
     */
    private WorkflowManagerImpl workflowManager;

    private GlossaryCollaborationManager glossaryCollaborationManager;

    /**
     * Sends workflow emails and deletes stored notifications for a removed entity key.
     */
    private GlossaryNotificationManager glossaryNotificationManager;

    /**
     * Passed unchanged to every processWorkFlow call.
     */
    private WorkflowValidator glossaryWorkFlowValidator;

    /**
     * Must run after the setters have supplied the entity manager and access provider, and before
     * any other method touches the store.
     */
    public void initialize()
    {
        // Registers each glossary record class, the history table included, so later find, persist
        // and query calls can map them.
        entityManager.registerEntity(TagDefinition.class);
        entityManager.registerEntity(AttributeTypeDefinition.class);
        entityManager.registerEntity(SchemaDefinition.class);
        entityManager.registerEntity(SimpleSchemaDefinition.class);
        entityManager.registerEntity(ComplexSchemaDefinition.class);
        entityManager.registerEntity(AttributeSemanticTypeDefinition.class);
        entityManager.registerEntity(AttributeDefinition.class);
        entityManager.registerEntity(EntityDefinition.class);
        entityManager.registerEntity(GlossaryEntityDefinitionHistory.class);
        // Registers the entity and semantic type access types with the numeric values shown;
        // createAce and deleteAce calls later in the class use these type names.
        aclConfigurationProvider.registerType(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, 47, true);
        aclConfigurationProvider.registerType(GlossaryConstants.BUSINESS_GLOSSARY_SEMANTIC_TYPE_ACL_TYPE, 15, true);
    }

    //=========================================Entity Definitions Methods=============================================//

    @Override

    @Transactional
    @PreAuthorize("hasPermission(#entityDefinition.name, 'Metadata Insights.Business Glossary Entity', 'CREATE')")
    public EntityDefinition createGlossaryEntity(EntityDefinition entityDefinition)
            throws GlossaryConfigurationException

    {
        // Rejects a bad name before any lookup, so a BAD_REQUEST wins over a DUPLICATE for the
        // same input.
        validateName(entityDefinition.getName());
        // The published key is the upper-cased name, so "Customer" and "CUSTOMER" collide:
        // creating either while the other is published throws DUPLICATE.
        String baseEntityKey = entityDefinition.getName().toUpperCase();
        if (entityManager.find(EntityDefinition.class, baseEntityKey) != null)
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.DUPLICATE,
                    String.format(GlossaryConstants.ENTITY_ALREADY_EXISTS,
                            entityDefinition.getName()));
        }
        try
        {
            // Throws IN_PROGRESS when a draft for this name already exists; for "Customer" the new
            // row gets the key CUSTOMER, an underscore and the Draft status.
            entityDefinition.setEntityKey(getDraftEntityKey(baseEntityKey, EntityDefinition.class, true));
            // Drops any workflow state sent by the caller, so processWorkFlow receives null and
            // the state it returns is the only one stored.
            entityDefinition.setWorkflowEntity(null);
            // Starts the workflow with a Save action at level 0; the returned state carries the
            // status and version the draft is saved with.
            WorkflowEntity workflowEntity = workflowManager.processWorkFlow(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE,
                    EntityDefinition.class, entityDefinition.getWorkflowEntity(), WorkflowEntityAction.Save, 0,
                    entityDefinition.getName(), new HashMap<>(), glossaryWorkFlowValidator);
            entityDefinition.setWorkflowEntity(workflowEntity);
        }
        catch (WorkflowRuntimeException e)
        {
            // Maps the workflow error to the glossary error of the same constant name; valueOf
            // throws IllegalArgumentException if the glossary enum lacks that name.
            throw new GlossaryConfigurationException(
                    GlossaryConfigurationException.ErrorCode.valueOf(e.getErrorCode().toString()), e.getMessage());
        }
        // Saves tags first and sets attribute type keys before the entity row is written.
        persistGlossaryEntity(entityDefinition);
        // Creates the access entry under the plain name, so later permission checks on this name
        // find it.
        aclConfigurationProvider.createAce(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, entityDefinition.getName());
        return entityDefinition;
    }

    /**
     * Converts an import record into a new entity definition and hands it to createGlossaryEntity,
     * so it follows the same name, duplicate and draft checks. Tags carry only their names; their
     * keys are derived on save. Each property's data type must match an existing attribute type by
     * name, ignoring case, otherwise the import stops with CONFLICT before anything is saved. The
     * fixed image name is set for every imported entity.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#glossaryEntityImport.name, 'Metadata Insights.Business Glossary Entity', 'CREATE')")
    public void importGlossaryEntity(GlossaryEntityImport glossaryEntityImport)
            throws GlossaryConfigurationException
    {
        validateName(glossaryEntityImport.getName());
        EntityDefinition entityDefinition = new EntityDefinition();
        entityDefinition.setName(glossaryEntityImport.getName());
        entityDefinition.setDescription(glossaryEntityImport.getDescription());
        entityDefinition.setBusinessrule(glossaryEntityImport.getBusinessrules());
        // The import's data quality policy is stored in the document link field.
        entityDefinition.setDocumentlink(glossaryEntityImport.getDataQualityPolicy());
        List<TagDefinition> tagdefList = new ArrayList<>();
        for (GlossaryImportTag importtag : glossaryEntityImport.getTags())
        {
            TagDefinition tagdef = new TagDefinition();
            tagdef.setName(importtag.getName());
            tagdefList.add(tagdef);
        }
        entityDefinition.setTags(tagdefList);
        entityDefinition.setImage("Abstract/star_blue");
        ComplexSchemaDefinition schemaDefinition = new ComplexSchemaDefinition();
        List<AttributeDefinition> attributes = new ArrayList<>();
        // Loaded once before the loop so each property is checked against the same list without a
        // query per property.
        List<AttributeTypeDefinition> availableAttributeTypeDefinitions = listGlossaryAttributeTypes();
        for (GlossaryEntityImportProperty property : glossaryEntityImport.getProperties())
        {
            AttributeDefinition attribute = new AttributeDefinition();
            attribute.setName(property.getName());
            attribute.setDescription(property.getDescription());
            attribute.setBusinessrule(property.getBusinessrules());
            // Case-insensitive match: a property typed "string" picks the stored type whose name
            // is, say, "String", and the first match wins if names differ only in case.
            Optional<AttributeTypeDefinition> availableAttributeTypeDefinition =
                    availableAttributeTypeDefinitions
                            .stream()
                            .filter(attributeTypeDefinition -> attributeTypeDefinition.getName()
                                                                       .equalsIgnoreCase(property.getDataType()))
                            .findFirst();
            if (availableAttributeTypeDefinition.isPresent())
            {
                // A fresh type object carries only the stored name and semantic flag;
                // persistGlossaryEntity later derives its key from that name.
                AttributeTypeDefinition attributeType = new AttributeTypeDefinition();
                attributeType.setSemanticType(availableAttributeTypeDefinition.get().isSemanticType());
                attributeType.setName(availableAttributeTypeDefinition.get().getName());
                attribute.setAttributeType(attributeType);
                attributes.add(attribute);
            }
            else
            {
                throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.CONFLICT,
                        String.format("DataType of property: %s not supported", property.getName()));
            }

        }
        schemaDefinition.setAttributes(attributes);
        entityDefinition.setSchemaDefinition(schemaDefinition);
        // Permission for this inner call is not evaluated separately here; the import's own CREATE
        // check has already run on the same name.
        createGlossaryEntity(entityDefinition);
    }

    /**
     * Saves a new state of an existing record located by its key. A published record is kept and
     * the edit becomes a new draft; an edit to a draft replaces that draft row in place. The
     * record must not be locked by another user, and tags dropped by the edit are removed once
     * nothing uses them.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#entityDefinition.name, 'Metadata Insights.Business Glossary Entity' , 'WRITE')") public EntityDefinition
    updateGlossaryEntity(EntityDefinition entityDefinition)
            throws GlossaryConfigurationException
    {
        validateName(entityDefinition.getName());
        // The caller's key picks the row to edit; it may be the published key or a draft key.
        EntityDefinition oldEntityDefinition =
                entityManager.find(EntityDefinition.class, entityDefinition.getEntityKey());
        // The name must match exactly, case included; this keeps a key from one entity being used
        // to overwrite another, and renaming through update is refused as NOT_FOUND.
        if (oldEntityDefinition == null || !oldEntityDefinition.getName().equals(entityDefinition.getName()))
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.NOT_FOUND,
                    String.format(GlossaryConstants.ENTITY_DOES_NOT_EXIST,
                            entityDefinition.getName()));
        }
        // An unlocked record, or one locked by the current user, may be edited; any other holder
        // gives CONFLICT.
        if ((oldEntityDefinition.getLockedBy() != null) && !oldEntityDefinition.getLockedBy()
                                                                    .equals(productSecurityConfigurationManager
                                                                                    .getCurrentLoggedInUsername()))
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.CONFLICT,
                    String.format(GlossaryConstants.ENTITY_LOCKED,
                            entityDefinition.getName()));
        }
        try
        {
            // Read from the caller's workflow state, not the stored one, so the caller must send
            // back the state it received.
            if (entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.Published.getStatus()))
            {
                // Editing a published record: the published row stays untouched and the edit is
                // stored under the draft key, failing with IN_PROGRESS if a draft already exists.
                entityDefinition.setEntityKey(getDraftEntityKey(entityDefinition.getName().toUpperCase(),
                        EntityDefinition.class, false));
            }
            else
            {
                // Editing a draft: the old draft row is removed and then rewritten under the same
                // key by the persist below.
                entityManager.remove(EntityDefinition.class, oldEntityDefinition.getEntityKey());
            }
            // The Save action updates the caller's workflow state object in place; its return
            // value is not used here.
            workflowManager.processWorkFlow(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, EntityDefinition.class,
                    entityDefinition.getWorkflowEntity(), WorkflowEntityAction.Save, 0, entityDefinition.getName(),
                    new HashMap<>(), glossaryWorkFlowValidator);
        }
        catch (WorkflowRuntimeException e)
        {
            throw new GlossaryConfigurationException(
                    GlossaryConfigurationException.ErrorCode.valueOf(e.getErrorCode().toString()), e.getMessage());
        }
        // Writes the edited record under the key chosen above.
        persistGlossaryEntity(entityDefinition);
        // Checked after the new tags are saved, so a tag kept by the edit still has a relation and
        // survives; only tags left unused are deleted.
        handleRemovedTags(oldEntityDefinition.getTags());
        return entityDefinition;
    }

    /**
     * Moves a draft one step through approval with the given action and approver level. When the
     * workflow reports Published, the draft replaces the published row. The notification goes out
     * after the workflow step and before the row is saved.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'CREATE') || " +
                          "hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'WRITE') || " +
                          "hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'EXECUTE')")
    public EntityDefinition publishGlossaryEntity(String draftEntityKey, String entityName,
                                                  WorkflowEntityAction workflowEntityAction, int actionByLevelNumber,
                                                  String comments)
            throws GlossaryConfigurationException
    {
        try
        {
            // Only draft rows take part in approval, so the key given here must be a draft key.
            EntityDefinition entityDefinition = entityManager.find(EntityDefinition.class, draftEntityKey);
            if (entityDefinition == null)
            {
                // Tells apart a record already published with no pending draft
                // (NOT_PENDING_APPROVAL) from one that does not exist at all; both are reported as
                // CONFLICT.
                if (entityManager.find(EntityDefinition.class, getPublishedEntityKey(draftEntityKey)) != null)
                {
                    throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.CONFLICT,
                            String.format(GlossaryConstants.ENTITY_NOT_PENDING_APPROVAL, entityName));
                }
                else
                {
                    throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.CONFLICT,
                            String.format(GlossaryConstants.ENTITY_DOES_NOT_EXIST, entityName));
                }
            }
            // Same exact-name check as findGlossaryEntity, but reported as CONFLICT instead of
            // NOT_FOUND.
            if (!entityDefinition.getName().equals(entityName))
            {
                throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.CONFLICT,
                        String.format(GlossaryConstants.ENTITY_DOES_NOT_EXIST, entityName));
            }
            // Stays null except for Recall and ProposeChange, where the notification needs the
            // level the draft was at before the workflow moves it.
            ApprovalLevel returningApprovalLevel = null;
            // Publish comments are stored only for a Publish action with non-blank text; blank
            // comments leave any earlier comments in place.
            if (!StringUtils.isBlank(comments) && workflowEntityAction.equals(WorkflowEntityAction.Publish))
            {
                entityDefinition.getWorkflowEntity().setPublishComments(comments);
            }
            else if (workflowEntityAction.equals(WorkflowEntityAction.Recall)
                             || workflowEntityAction.equals(WorkflowEntityAction.ProposeChange))
            {
                // Read before processWorkFlow, which changes the current level.
                returningApprovalLevel = entityDefinition.getWorkflowEntity().getCurrentApprovalLevel();
            }
            workflowManager.processWorkFlow(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, EntityDefinition.class,
                    entityDefinition.getWorkflowEntity(), workflowEntityAction, actionByLevelNumber,
                    entityDefinition.getName(), new HashMap<>(), glossaryWorkFlowValidator);
            // Final approval: archive the previous published version and move the draft to the
            // published key.
            if (entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.Published.getStatus()))
            {
                performFinalPublishingProcess(entityDefinition);
            }
            // Sent after the key change, so a published entity's notification carries the
            // published key.
            glossaryNotificationManager
                    .sendEmailNotification(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, entityDefinition, workflowEntityAction,
                            returningApprovalLevel, comments);
            // Saves the updated workflow state under whichever key the record now has.
            entityManager.persist(entityDefinition);
            return entityDefinition;
        }
        catch (WorkflowRuntimeException e)
        {
            throw new GlossaryConfigurationException(
                    GlossaryConfigurationException.ErrorCode.valueOf(e.getErrorCode().toString()), e.getMessage());
        }
    }

    /**
     * Reads one record by key and exact name, refreshing its workflow details with next actions,
     * which may auto-approve it and so change its key or remove it.
     */
    @Override

    @Transactional
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'READ')")
    public EntityDefinition getGlossaryEntity(String entityKey, String entityName)
            throws GlossaryConfigurationException
    {
        EntityDefinition entityDefinition = findGlossaryEntity(entityKey, entityName);
        try
        {
            // Passing true asks the workflow manager to fill in the next actions for this single
            // record.
            updateEntityRuntimeData(entityDefinition, true);
            return entityDefinition;
        }
        catch (WorkflowRuntimeException e)
        {
            throw new GlossaryConfigurationException(
                    GlossaryConfigurationException.ErrorCode.valueOf(e.getErrorCode().toString()), e.getMessage());

        }
    }

    /**
     * Loads every entity row, drafts and published alike, and lets the workflow manager refresh
     * each one. If any refresh auto-approves a record, the stored rows have changed, so the list
     * is read again.
     */
    @Override
    @Transactional
    public List<EntityDefinition> getAllGlossaryEntities()
            throws GlossaryConfigurationException
    {
        // Unfiltered: no permission check applies to this list.
        List<EntityDefinition> glossaryEntities = fetchAllGlossaryEntities();
        boolean isAnyEntityAutoApproved = false;
        try
        {
            for (EntityDefinition entityDefinition : glossaryEntities)
            {
                // The loop keeps going after a true result so every record gets its refresh; an
                // error from any record aborts the whole call.
                if (updateEntityRuntimeData(entityDefinition, false))
                {
                    isAnyEntityAutoApproved = true;
                }
            }
        }
        catch (WorkflowRuntimeException e)
        {
            // Every workflow error here maps to INTERNAL_SERVER_ERROR, unlike the error-code
            // mapping used elsewhere.
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.INTERNAL_SERVER_ERROR,
                    e.getMessage());
        }
        //return again so that we always return fresh data
        if (isAnyEntityAutoApproved)
        {
            // A second read is needed because an auto-approval renames or deletes rows that the
            // first list still holds under their old keys.
            return fetchAllGlossaryEntities();
        }
        else
        {
            return glossaryEntities;
        }

    }

    /**
     * Refreshes one record's workflow details and, when the workflow manager reports an
     * auto-approval, finishes what that approval implies. A result of Published archives the old
     * version and renames the draft; DeleteApproved removes the record and its dependents. Either
     * way a notification is sent, and the flag is returned so callers know the store changed.
     */
    private boolean updateEntityRuntimeData(EntityDefinition entityDefinition, boolean requireNextActions)
            throws WorkflowRuntimeException
    {
        // May change the status held in the workflow state, which the branches below then read.
        boolean isEntityAutoApproved =
                workflowManager.updateRuntimeWorkFlowDetails(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE,
                        entityDefinition.getWorkflowEntity(), requireNextActions);
        if (isEntityAutoApproved)
        {
            WorkflowEntityAction workflowEntityAction = null;
            // Auto-approved publish: same final step as publishGlossaryEntity, then the new key
            // and state are saved.
            if (entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.Published.getStatus()))
            {
                performFinalPublishingProcess(entityDefinition);
                entityManager.persist(entityDefinition);
                workflowEntityAction = WorkflowEntityAction.Approve;
            }
            else if (entityDefinition.getWorkflowEntity().getStatus()
                             .equals(WorkflowStatus.DeleteApproved.getStatus()))
            {
                // Auto-approved delete: removes the row and whatever performEntityCleanUp decides
                // to remove with it.
                performEntityCleanUp(entityDefinition);
                workflowEntityAction = WorkflowEntityAction.ApproveDelete;
            }
            // The action stays null if the status is neither Published nor DeleteApproved.
            glossaryNotificationManager.sendEmailNotification(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, entityDefinition,
                    workflowEntityAction, null, null);
        }
        return isEntityAutoApproved;
    }

    /**
     * Returns the actions the workflow manager offers for an entity still in Draft status, for use
     * before a record exists.
     */
    @Override
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'CREATE')")
    public Set<String> getNextActionsForDraft()
            throws GlossaryConfigurationException
    {
        try
        {
            return workflowManager
                           .getNextActions(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, WorkflowStatus.Draft);
        }
        catch (WorkflowRuntimeException e)
        {
            throw new GlossaryConfigurationException(
                    GlossaryConfigurationException.ErrorCode.valueOf(e.getErrorCode().toString()), e.getMessage());
        }
    }

    /**
     * Workflow path for deletion, taking the given action and approver level, such as an approval
     * or rejection of a pending delete.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'DELETE') || " +
                          "hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'EXECUTE')")
    public void deleteGlossaryEntityInWorkflow(String entityKey, String entityName,
                                               WorkflowEntityAction workflowEntityAction, int actionByLevelNumber)
            throws GlossaryConfigurationException
    {
        deleteGlossaryEntity(entityKey, entityName, workflowEntityAction, actionByLevelNumber);
    }

    /**
     * Starts deletion with the Delete action at level 0.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'DELETE')")
    public void strictDeleteGlossaryEntity(String entityKey, String entityName)
            throws GlossaryConfigurationException
    {
        deleteGlossaryEntity(entityKey, entityName, WorkflowEntityAction.Delete, 0);
    }


    /**
     * Applies a delete-related workflow action to a record. When the record is published, a
     * pending draft of it is given the same action first. A notification is sent only for a
     * non-draft record.
     */
    private void deleteGlossaryEntity(String entityKey, String entityName,
                                      WorkflowEntityAction workflowEntityAction, int actionByLevelNumber)
            throws GlossaryConfigurationException
    {
        EntityDefinition entityDefinition = findGlossaryEntity(entityKey, entityName);
        ApprovalLevel returningApprovalLevel = null;
        // RejectDelete sends the notification to the level the record was at before the workflow
        // moves it, so that level is read first.
        if (workflowEntityAction.equals(WorkflowEntityAction.RejectDelete))
        {
            returningApprovalLevel = entityDefinition.getWorkflowEntity().getCurrentApprovalLevel();
        }
        // Compared with the status enum's text form rather than getStatus(), unlike the other
        // status checks in this class.
        if (entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.Published.toString()))
        {
            // The draft key is built from the given key plus the underscore and Draft suffix; for
            // CUSTOMER this finds the CUSTOMER draft row, if any.
            EntityDefinition draftEntityDefinition =
                    entityManager
                            .find(EntityDefinition.class, entityKey + "_" + WorkflowStatus.Draft);
            if (draftEntityDefinition != null)
            {
                // The draft is processed before the published row so that a published record
                // approved for deletion does not leave an orphan draft behind.
                processDelete(draftEntityDefinition, workflowEntityAction, actionByLevelNumber);
            }
        }
        processDelete(entityDefinition, workflowEntityAction, actionByLevelNumber);
        // Drafts are handled quietly; only actions on a published record are mailed.
        if (!isDraftEntity(entityDefinition.getEntityKey()))
        {
            glossaryNotificationManager.sendEmailNotification(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, entityDefinition,
                    workflowEntityAction, returningApprovalLevel, null);
        }
    }


    /**
     * Runs one delete-related action through the workflow, then either removes the record, when
     * the workflow says the deletion is approved, or saves the new workflow state.
     */
    private void processDelete(EntityDefinition entityDefinition, WorkflowEntityAction workflowEntityAction,
                               int actionByLevelNumber)
            throws GlossaryConfigurationException
    {
        try
        {
            workflowManager
                    .processWorkFlow(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, EntityDefinition.class,
                            entityDefinition.getWorkflowEntity(),
                            workflowEntityAction, actionByLevelNumber, entityDefinition.getName(),
                            new HashMap<>(), glossaryWorkFlowValidator);
        }
        catch (WorkflowRuntimeException e)
        {
            throw new GlossaryConfigurationException(
                    GlossaryConfigurationException.ErrorCode.valueOf(e.getErrorCode().toString()), e.getMessage());

        }
        // DeleteApproved means the deletion is final: the row and its dependents go, and nothing
        // is persisted.
        if (entityDefinition.getWorkflowEntity().getStatus().contentEquals(WorkflowStatus.DeleteApproved.getStatus()))
        {
            performEntityCleanUp(entityDefinition);
        }
        else
        {
            entityManager.persist(entityDefinition);
        }
    }

    /**
     * Turns an approved draft into the published record. The old published row is archived and
     * removed first, then an update statement rewrites the draft row's key to the published key.
     * The in-memory key is changed too, so later persist and notification calls use the new key.
     * Removing before renaming keeps the store from holding two rows under one key.
     */
    private void performFinalPublishingProcess(EntityDefinition entityDefinition)
            throws WorkflowRuntimeException
    {
        // Strips the draft suffix: a draft of CUSTOMER gives CUSTOMER.
        String publishedEntityKey = getPublishedEntityKey(entityDefinition.getEntityKey());
        // Passes the draft's version; version 1.0 means this is the first publish and there is
        // nothing to archive.
        movePreviousVersionToHistory(publishedEntityKey, entityDefinition.getWorkflowEntity().getVersion());
        // The key is changed with an update on the key column, so the row keeps all its other
        // stored data.
        Update update = entityManager.createStatementBuilder().update(EntityDefinition.class)
                                .set("entityKey", publishedEntityKey)
                                .where(StatementBuilder.eq("entityKey", entityDefinition.getEntityKey()));
        entityManager.update(update);
        entityDefinition.setEntityKey(publishedEntityKey);
    }

    /**
     * Removes a record whose deletion is final, together with tags it alone used and its
     * notifications. History, the access entry and the conversation belong to the name rather than
     * to one row. They are removed only when the deleted row is published, or is a version 1.0
     * draft that was never published. A later-version draft being dropped keeps them for the
     * published record that still exists.
     */
    private void performEntityCleanUp(EntityDefinition entityDefinition)
    {
        entityManager.remove(EntityDefinition.class, entityDefinition.getEntityKey());
        // Runs after the row is removed, so this record no longer counts as a user of its tags.
        handleRemovedTags(entityDefinition.getTags());
        glossaryNotificationManager.deleteNotificationsByEntityKey(entityDefinition.getEntityKey());
        // Example: a draft at version 1.0 or any published row clears the name-level data; a draft
        // at version 2.0 keeps it.
        if (!isDraftEntity(entityDefinition.getEntityKey()) || (isDraftEntity(entityDefinition.getEntityKey()) &&
                                                                        entityDefinition.getWorkflowEntity()
                                                                                .getVersion().equals("1.0")))
        {
            // Deletes every archived version recorded under this exact name.
            Delete delete = entityManager.createStatementBuilder()
                                    .delete(GlossaryEntityDefinitionHistory.class).where(StatementBuilder.eq("entityHistoryKey.name",
                            entityDefinition.getName()));
            entityManager.remove(delete);
            // Uses the plain name, matching the entry made in createGlossaryEntity.
            aclConfigurationProvider
                    .deleteAce(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, entityDefinition.getName());
            glossaryCollaborationManager.deleteGlossaryConversation(GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE,
                    entityDefinition.getName());
        }
    }

    /**
     * Returns the refreshed entity list. A user holding none of EXECUTE, CREATE, WRITE or DELETE
     * on the entity access type sees only published records. The post filter then keeps only
     * records whose name the user may READ.
     */
    @Override
    @PostFilter("hasPermission(filterObject.name, 'Metadata Insights.Business Glossary Entity', 'READ')")
    public List<EntityDefinition> listGlossaryEntities()
            throws GlossaryConfigurationException
    {
        List<EntityDefinition> entityDefintionList = getAllGlossaryEntities();
        // The null object asks about the access type as a whole, not one named record.
        if (!productSecurityConfigurationManager.hasPermission(null,
                GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, ProductSecurityPermission.EXECUTE) &&
                !productSecurityConfigurationManager.hasPermission(null,
                        GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, ProductSecurityPermission.CREATE) &&
                !productSecurityConfigurationManager.hasPermission(null,
                        GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, ProductSecurityPermission.WRITE) &&
                !productSecurityConfigurationManager.hasPermission(null,
                        GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE, ProductSecurityPermission.DELETE))
        {
            // For read-only users drafts are dropped, so each name appears at most once, as its
            // published row.
            entityDefintionList = entityDefintionList.stream()
                                          .filter(entityDefintion -> entityDefintion.getWorkflowEntity().getStatus()
                                                                             .equals(WorkflowStatus.Published
                                                                                             .getStatus()))
                                          .collect(Collectors.toList());
        }
        return entityDefintionList;
    }

    /**
     * Returns only published records from the refreshed list, with no permission filter applied
     * here.
     */
    @Override
    public List<EntityDefinition> listPublishedGlossaryEntities()
            throws GlossaryConfigurationException
    {
        return getAllGlossaryEntities().stream().filter(entityDefintion -> entityDefintion.getWorkflowEntity()
                                                                                   .getStatus()
                                                                                   .equals(WorkflowStatus.Published
                                                                                                   .getStatus()))
                       .collect(Collectors.toList());

    }

    /**
     * Builds the version history for a name: the current published version first, then every
     * archived row from the history table. With no published row, only archived versions are
     * returned.
     */
    @Override
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'READ')")
    public List<GlossaryEntityDefinitionHistory> getGlossaryEntityHistory(String entityName)
    {
        List<GlossaryEntityDefinitionHistory> entityHistoryList = new ArrayList<>();
        // The name is upper-cased to form the published key; drafts are not included in history.
        EntityDefinition publishedEntityDefinition = entityManager
                                                             .find(EntityDefinition.class, entityName.toUpperCase());
        if (publishedEntityDefinition != null)
        {
            GlossaryEntityDefinitionHistory publishedEntityHistory = new GlossaryEntityDefinitionHistory();
            GlossaryEntityDefinitionHistoryKey entityHistoryKey = new GlossaryEntityDefinitionHistoryKey();
            entityHistoryKey.setName(publishedEntityDefinition.getName());
            entityHistoryKey.setVersion(publishedEntityDefinition.getWorkflowEntity().getVersion());
            publishedEntityHistory.setEntityHistoryKey(entityHistoryKey);
            // Removing the dot turns the version into its order number, for example 1.0 into 10
            // and 2.1 into 21.
            publishedEntityHistory.setOrderNumber(Integer.valueOf(
                    StringUtils.remove(publishedEntityDefinition.getWorkflowEntity().getVersion(), ".")));
            publishedEntityHistory.setChangeDescription(publishedEntityDefinition.getWorkflowEntity()
                                                                .getPublishComments());
            publishedEntityHistory.setLastModifiedBy(publishedEntityDefinition.getWorkflowEntity().getLastModifiedBy());
            publishedEntityHistory
                    .setLastModifiedDateTime(publishedEntityDefinition.getWorkflowEntity().getLastModifiedDateTime());
            entityHistoryList.add(publishedEntityHistory);
        }
        // Archived rows are matched on the exact name as stored, and their order is whatever the
        // query returns.
        Select select = entityManager.createStatementBuilder().select(GlossaryEntityDefinitionHistory.class).where(
                StatementBuilder.eq("entityHistoryKey.name", entityName));
        Query<GlossaryEntityDefinitionHistory> query = entityManager.createQuery(select);
        entityHistoryList.addAll(query.execute().asList());
        return entityHistoryList;
    }

    /**
     * Sets the edit lock to the current user or clears it. Existing locks held by others are
     * overwritten, since no holder check is made here.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'CREATE') || " +
                          "hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'WRITE')")
    public EntityDefinition updateGlossaryEntityLock(String entityKey, String entityName, boolean setLock)
            throws GlossaryConfigurationException
    {
        EntityDefinition entityDefinition = findGlossaryEntity(entityKey, entityName);
        // updateGlossaryEntity refuses edits from anyone other than the user stored here.
        if (setLock)
        {
            entityDefinition.setLockedBy(productSecurityConfigurationManager.getCurrentLoggedInUsername());
        }
        else
        {
            entityDefinition.setLockedBy(null);
        }
        entityManager.persist(entityDefinition);
        return entityDefinition;
    }

    /**
     * True only when a lock exists and belongs to someone other than the current user; an unlocked
     * record gives false.
     */
    @Override
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'CREATE') || " +
                          "hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'WRITE')")
    public boolean isGlossaryEntityLockedByOtherSteward(String entityKey, String entityName)
            throws GlossaryConfigurationException
    {
        EntityDefinition entityDefinition = findGlossaryEntity(entityKey, entityName);
        if (entityDefinition.getLockedBy() != null && !entityDefinition.getLockedBy().equals(
                productSecurityConfigurationManager.getCurrentLoggedInUsername()))
        {
            return true;
        }
        return false;
    }

    /**
     * Clears the lock only when the current user holds it; a lock held by another user, or no
     * lock, is left as it is.
     */
    @Override
    @PreAuthorize("hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'CREATE') || " +
                          "hasPermission(#entityName, 'Metadata Insights.Business Glossary Entity', 'WRITE')")
    public void releaseGlossaryEntityLock(String entityKey, String entityName)
            throws GlossaryConfigurationException
    {
        EntityDefinition entityDefinition = findGlossaryEntity(entityKey, entityName);
        // The record is read again inside updateGlossaryEntityLock before the lock is cleared.
        if (entityDefinition.getLockedBy() != null && entityDefinition.getLockedBy()
                                                              .equals(productSecurityConfigurationManager
                                                                              .getCurrentLoggedInUsername()))
        {
            updateGlossaryEntityLock(entityKey, entityName, false);
        }
    }

    /**
     * Loads a record by key and checks that its name matches exactly, case included; a missing key
     * or a different name both give NOT_FOUND.
     */
    private EntityDefinition findGlossaryEntity(String entityKey, String entityName)
            throws GlossaryConfigurationException
    {
        EntityDefinition entityDefinition = entityManager.find(EntityDefinition.class, entityKey);
        if (entityDefinition == null || !entityDefinition.getName().equals(entityName))
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.NOT_FOUND,
                    String.format(GlossaryConstants.ENTITY_DOES_NOT_EXIST, entityName));
        }
        return entityDefinition;
    }

    /**
     * Reads every entity row, drafts and published together, with no filter.
     */
    private List<EntityDefinition> fetchAllGlossaryEntities()
    {
        Select select = entityManager.createStatementBuilder().select(EntityDefinition.class);
        Query<EntityDefinition> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    /**
     * Saves an entity with the keys its references need. Every tag is saved under its upper-cased
     * name before the entity, so the entity refers to stored tags, and tags whose names differ
     * only in case share one row. Attribute type keys are set but not saved here, as they point to
     * types that already exist.
     */
    private void persistGlossaryEntity(EntityDefinition entityDefinition)
    {
        //Add tags to database first
        entityDefinition.getTags().forEach(tagDefinition -> {
            tagDefinition.setKey(tagDefinition.getName().toUpperCase());
            entityManager.persist(tagDefinition);
        });
        // Assumes the schema definition is present; the import path always supplies a complex
        // schema.
        for (AttributeDefinition attribute : entityDefinition.getSchemaDefinition().getAttributes())
        {
            attribute.getAttributeType().setKey(attribute.getAttributeType().getName().toUpperCase());
        }
        entityManager.persist(entityDefinition);
    }

    /**
     * Archives the published row as a history entry and removes it, before a draft takes its key.
     * The entry stores the old version, its order number, who changed it and when, its publish
     * comments, and a JSON snapshot of the whole record.
     */
    private void movePreviousVersionToHistory(String publishedEntityKey, String currentVersion)
    {
        // The version passed in is the draft's; 1.0 marks a first publish, when no published row
        // exists yet.
        if (currentVersion.equals("1.0"))
        {
            return;
        }
        // The old row's own version is used for the history key, which can differ from the draft's
        // version passed in.
        EntityDefinition oldEntityDefinition = entityManager.find(EntityDefinition.class, publishedEntityKey);
        GlossaryEntityDefinitionHistory glossaryEntityDefinitionHistory =
                new GlossaryEntityDefinitionHistory();
        GlossaryEntityDefinitionHistoryKey entityHistoryKey =
                new GlossaryEntityDefinitionHistoryKey(oldEntityDefinition.getName(),
                        oldEntityDefinition.getWorkflowEntity().getVersion());
        glossaryEntityDefinitionHistory.setEntityHistoryKey(entityHistoryKey);
        // Version 1.0 becomes order number 10, version 1.1 becomes 11.
        glossaryEntityDefinitionHistory.setOrderNumber(
                Integer.valueOf(StringUtils.remove(oldEntityDefinition.getWorkflowEntity().getVersion(), ".")));
        glossaryEntityDefinitionHistory.setLastModifiedBy(oldEntityDefinition.getWorkflowEntity().getLastModifiedBy());
        glossaryEntityDefinitionHistory
                .setLastModifiedDateTime(oldEntityDefinition.getWorkflowEntity().getLastModifiedDateTime());
        glossaryEntityDefinitionHistory
                .setChangeDescription(oldEntityDefinition.getWorkflowEntity().getPublishComments());
        // A fresh Jackson mapper serialises the old record with its default settings.
        try
        {
            glossaryEntityDefinitionHistory.setEntityJSON(new ObjectMapper().writeValueAsString(oldEntityDefinition));
        }
        catch (JsonProcessingException e)
        {
            // A failed snapshot is only logged; the history row is still saved, without its JSON.
            log.error("Error archiving the version " + oldEntityDefinition.getWorkflowEntity().getVersion() + " of entity " + oldEntityDefinition
                                                                                                                                .getName());
        }
        entityManager.persist(glossaryEntityDefinitionHistory);
        // Removed only after the history row is persisted, so the old version is recorded before
        // the published key is freed.
        entityManager.remove(EntityDefinition.class, publishedEntityKey);
    }

    /**
     * Deletes each given tag that no entity and no semantic type refers to any longer. Callers
     * pass the tags of a record that was just replaced or removed, after the change is stored, so
     * tags still in use are kept. An empty list does nothing.
     */
    private void handleRemovedTags(List<TagDefinition> removedTags)
    {
        for (TagDefinition tag : removedTags)
        {
            List<EntityDefinition> entityDefinitionList =
                    relationshipManager.findRelated(tag, "tags", EntityDefinition.class).asList();
            // Semantic types are checked only when no entity uses the tag, so a tag still on an
            // entity needs no second lookup.
            if (entityDefinitionList.size() == 0)
            {
                List<AttributeSemanticTypeDefinition> semanticTypeDefinitionList =
                        relationshipManager.findRelated(tag, "tags", AttributeSemanticTypeDefinition.class).asList();
                if (semanticTypeDefinitionList.size() == 0)
                {
                    entityManager.remove(TagDefinition.class, tag.getKey());
                }
            }
        }
    }

    //=========================================Attribute Types Methods=============================================//

    @Override
    public List<AttributeTypeDefinition> listGlossaryAttributeTypes()
    {
        // Returns every stored attribute type with no filter; importGlossaryEntity matches
        // property data types against this list.
        Select select = entityManager.createStatementBuilder().select(AttributeTypeDefinition.class);
        Query<AttributeTypeDefinition> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    //=========================================Semantic Types Methods=============================================//

    @Override
    public List<AttributeSemanticTypeDefinition> listGlossarySemanticTypes()
    {
        // Returns every stored semantic type with no permission filter.
        Select select = entityManager.createStatementBuilder().select(AttributeSemanticTypeDefinition.class);
        Query<AttributeSemanticTypeDefinition> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    /**
     * Creates a semantic type after validating its name and checking that the name is not taken,
     * then adds its access entry. A taken name gives DUPLICATE.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#semanticType.name, 'Metadata Insights.Business Glossary Semantic Type', 'CREATE')")
    public void createGlossarySemanticType(AttributeSemanticTypeDefinition semanticType)
            throws GlossaryConfigurationException
    {
        validateName(semanticType.getName());
        // glossarySemanticTypeExists looks the upper-cased name up among attribute type records.
        if (!glossarySemanticTypeExists(semanticType.getName()))
        {
            persistSemanticType(semanticType);
            // Uses the plain name, the same one deleteGlossarySemanticType later passes to
            // deleteAce.
            aclConfigurationProvider.createAce(GlossaryConstants.BUSINESS_GLOSSARY_SEMANTIC_TYPE_ACL_TYPE, semanticType.getName());
        }
        else
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.DUPLICATE,
                    String.format(GlossaryConstants.SEMANTIC_TYPE_ALREADY_EXISTS, semanticType.getName()));
        }
    }

    /**
     * Checks a name against VALID_NAME_PATTERN and throws BAD_REQUEST if it does not match; entity
     * names get the same semantic-type error message. A null name fails in the matcher with a
     * NullPointerException.
     */
    private void validateName(String name)
            throws GlossaryConfigurationException
    {
        // Compiled anew on each call.
        Pattern validationPattern = Pattern.compile(VALID_NAME_PATTERN);
        if (!validationPattern.matcher(name).find())
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.BAD_REQUEST,
                    GlossaryConstants.SEMANTIC_TYPE_NAME_INVALID);
        }
    }

    /**
     * Returns the semantic type stored under the upper-cased name after the existence check, and
     * NOT_FOUND when that check fails.
     */
    @Override
    public AttributeSemanticTypeDefinition getGlossarySemanticType(String semanticTypeName)
            throws GlossaryConfigurationException
    {
        if (glossarySemanticTypeExists(semanticTypeName))
        {
            return entityManager.find(AttributeSemanticTypeDefinition.class, semanticTypeName.toUpperCase());
        }
        else
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.NOT_FOUND,
                    String.format(GlossaryConstants.SEMANTIC_TYPE_DOES_NOT_EXIST, semanticTypeName));
        }
    }

    /**
     * Replaces a semantic type that exists and is not read-only. The old row is found by the given
     * name, while the new one is saved under the key built from the new name. Tags the old version
     * had but the new one lacks are deleted if nothing else uses them.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#semanticTypeName, 'Metadata Insights.Business Glossary Semantic Type', 'WRITE')")
    public void updateGlossarySemanticType(String semanticTypeName, AttributeSemanticTypeDefinition semanticType)
            throws GlossaryConfigurationException
    {
        validateName(semanticType.getName());
        AttributeSemanticTypeDefinition oldSemanticType =
                entityManager.find(AttributeSemanticTypeDefinition.class, semanticTypeName.toUpperCase());
        // Read-only types cannot be updated; updates have no force option.
        if (oldSemanticType != null && !oldSemanticType.isReadonly())
        {
            // Breaking the old tag links first lets handleRemovedTags below see tags only the new
            // version keeps as used again.
            for (TagDefinition tag : oldSemanticType.getTags())
            {
                relationshipManager.unrelate(tag, "tags", oldSemanticType);
            }
            // Saving relinks the tags the new version carries.
            persistSemanticType(semanticType);
            handleRemovedTags(oldSemanticType.getTags());
        }
        else if (oldSemanticType == null)
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.NOT_FOUND,
                    String.format(GlossaryConstants.SEMANTIC_TYPE_DOES_NOT_EXIST, semanticTypeName));
        }
        else
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.IS_READONLY,
                    String.format(GlossaryConstants.SEMANTIC_TYPE_IS_READONLY, semanticTypeName));
        }
    }

    /**
     * Deletes a semantic type unless it is read-only, which force deletion overrides, or some
     * entity still uses it, which gives IN_USE listing those entity names. The row, unused tags
     * and the access entry go together.
     */
    @Override
    @Transactional
    @PreAuthorize("hasPermission(#semanticTypeName, 'Metadata Insights.Business Glossary Semantic Type', 'DELETE')")
    public void deleteGlossarySemanticType(String semanticTypeName, boolean allowForceDeletion)
            throws GlossaryConfigurationException
    {
        AttributeSemanticTypeDefinition semanticType =
                entityManager.find(AttributeSemanticTypeDefinition.class, semanticTypeName.toUpperCase());
        // allowForceDeletion lifts only the read-only rule; the in-use check below still applies.
        if (semanticType != null && (!semanticType.isReadonly() || allowForceDeletion))
        {
            // Built from listGlossaryEntities, so for users with edit rights drafts count as users
            // too.
            List<String> dependentEntities = getDependentEntitiesForSemanticType(semanticType);
            if (dependentEntities.size() == 0)
            {
                entityManager.remove(AttributeSemanticTypeDefinition.class, semanticTypeName.toUpperCase());
                handleRemovedTags(semanticType.getTags());
                // The access entry is removed under the name as given, not upper-cased.
                aclConfigurationProvider.deleteAce(GlossaryConstants.BUSINESS_GLOSSARY_SEMANTIC_TYPE_ACL_TYPE, semanticTypeName);
            }
            else
            {
                throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.IN_USE,
                        String.format(
                                GlossaryConstants.SEMANTIC_TYPE_IN_USE,
                                semanticType.getName(), String.join(", ", dependentEntities)));
            }
        }
        else if (semanticType == null)
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.NOT_FOUND,
                    String.format(GlossaryConstants.SEMANTIC_TYPE_DOES_NOT_EXIST, semanticTypeName));
        }
        else
        {
            throw new GlossaryConfigurationException(GlossaryConfigurationException.ErrorCode.IS_READONLY,
                    String.format(GlossaryConstants.SEMANTIC_TYPE_IS_READONLY, semanticTypeName));
        }
    }

    /**
     * Returns the names of listed entities having at least one attribute whose type key equals the
     * semantic type's key. A name can appear twice when both the published row and its draft use
     * the type.
     */
    private List<String> getDependentEntitiesForSemanticType(AttributeSemanticTypeDefinition semanticType)
            throws GlossaryConfigurationException
    {
        List<EntityDefinition> entityDefinitionList = listGlossaryEntities();
        // Both keys are upper-cased names, so the comparison ignores the case used when each was
        // created.
        return entityDefinitionList.stream().filter(entityDefinition -> entityDefinition
                                                                                .getSchemaDefinition().getAttributes()
                                                                                .stream().anyMatch(
                        attributeDefinition -> attributeDefinition.getAttributeType().getKey()
                                                       .equals(semanticType
                                                                       .getKey())))
                       .map(EntityDefinition::getName)
                       .collect(Collectors.toList());
    }


    /**
     * Saves a semantic type with derived keys. The type's key is its upper-cased name and every
     * tag is saved under its upper-cased name first. A complex schema gets the key of each
     * attribute type set, and a simple schema gets the key of its one data type set. The
     * last-modified time is stamped on each save.
     */
    private void persistSemanticType(AttributeSemanticTypeDefinition semanticType)
    {
        semanticType.setKey(semanticType.getName().toUpperCase());
        semanticType.getTags().forEach(tagDefinition -> {
            tagDefinition.setKey(tagDefinition.getName().toUpperCase());
            entityManager.persist(tagDefinition);
        });
        // The schema type text selects the cast; a schema type matching neither constant gets no
        // key handling.
        if (semanticType.getSchemaDefinition().getSchemaType().compareTo(ComplexSchemaDefinition.SCHEMA_TYPE) == 0)
        {
            for (AttributeDefinition attribute : ((ComplexSchemaDefinition) semanticType.getSchemaDefinition())
                                                         .getAttributes())
            {
                attribute.getAttributeType().setKey(attribute.getAttributeType().getName().toUpperCase());
            }
        }
        else if (semanticType.getSchemaDefinition().getSchemaType().compareTo(SimpleSchemaDefinition.SCHEMA_TYPE) == 0)
        {
            AttributeTypeDefinition dataType = ((SimpleSchemaDefinition) semanticType.getSchemaDefinition())
                                                       .getDataType();
            dataType.setKey(dataType.getName().toUpperCase());

        }
        // Set on both create and update, since both go through this method.
        semanticType.setLastModifiedDateTime(new Date());
        entityManager.persist(semanticType);
    }

    //=========================================Tag Definitions Methods=============================================//

    @Override
    public List<TagDefinition> listGlossaryTags()
    {
        // Returns every stored tag, used or not.
        Select select = entityManager.createStatementBuilder().select(TagDefinition.class);
        Query<TagDefinition> query = entityManager.createQuery(select);
        return query.execute().asList();
    }

    /**
     * Returns the full entity records linked to a tag, filtered afterwards to names the user may
     * READ. An unknown tag name gives an empty list rather than an error.
     */
    @Override
    @PostFilter("hasPermission(filterObject.name," +
                        "'Metadata Insights.Business Glossary Entity', 'READ')")
    public List<EntityDefinition> listGlossaryEntitiesForTag(String tagName)
    {
        // Tag keys are upper-cased names, so the lookup ignores the case of the given name.
        TagDefinition tagDefinition = entityManager.find(TagDefinition.class, tagName.toUpperCase());
        List<EntityDefinition> taggedEntities = new ArrayList<>();
        if (tagDefinition != null)
        {
            List<EntityDefinition> entityDefinitionList = relationshipManager
                                                                  .findRelated(tagDefinition, "tags",
                                                                          EntityDefinition.class).asList();
            // Each related entity is loaded again by its key to get the full record.
            entityDefinitionList.forEach(entityDefinition -> {
                taggedEntities.add(
                        entityManager.find(EntityDefinition.class, entityDefinition.getEntityKey()));
            });
        }
        return taggedEntities;
    }


    /**
     * True when an attribute type record exists under the upper-cased name.
     */
    @Override
    public boolean glossarySemanticTypeExists(String typeName)
    {
        return (entityManager.find(AttributeTypeDefinition.class, typeName.toUpperCase()) != null);
    }

    /**
     * Builds the draft key for a base key and fails with IN_PROGRESS if a row of the given class
     * already has it. isNewEntity only picks the message: creation in progress for new records,
     * update in progress for existing ones.
     */
    private String getDraftEntityKey(String entityKey, Class entityClass, boolean isNewEntity)
            throws WorkflowRuntimeException
    {
        // Concatenation uses the status enum's text form, the same suffix isDraftEntity checks
        // for.
        String draftEntityKey = entityKey + "_" + WorkflowStatus.Draft;
        if (entityManager.find(entityClass, draftEntityKey) != null)
        {
            String errorMessage = GlossaryConstants.ENTITY_CREATE_INPROGRESS;
            if (!isNewEntity)
            {
                errorMessage = GlossaryConstants.ENTITY_UPDATE_INPROGRESS;
            }
            throw new WorkflowRuntimeException(WorkflowRuntimeException.ErrorCode.IN_PROGRESS,
                    String.format(errorMessage, entityKey));
        }
        return draftEntityKey;
    }

    /**
     * A key is a draft key when it ends with an underscore followed by the Draft status text; a
     * null key gives false.
     */
    private boolean isDraftEntity(String entityKey)
    {
        return org.apache.commons.lang3.StringUtils.endsWith(entityKey, "_" + WorkflowStatus.Draft.toString());
    }


    /**
     * Keeps everything before the last underscore, so a draft of ORDER_LINE maps back to
     * ORDER_LINE even though the name itself holds an underscore. A key with no underscore comes
     * back unchanged.
     */
    private String getPublishedEntityKey(String draftEntityKey)
            throws WorkflowRuntimeException
    {
        return org.apache.commons.lang3.StringUtils.substringBeforeLast(draftEntityKey, "_");
    }

    /**
     * The collaborators are injected through these setters and must all be set before initialize
     * or any other method runs.
     */
    public void setEntityManager(EntityManager entityManager)
    {
        this.entityManager = entityManager;
    }

    public void setRelationshipManager(RelationshipManager relationshipManager)
    {
        this.relationshipManager = relationshipManager;
    }


    public void setAclConfigurationProvider(AclConfigurationProvider aclConfigurationProvider)
    {
        this.aclConfigurationProvider = aclConfigurationProvider;
    }

    public void setProductSecurityConfigurationManager(
            ProductSecurityConfigurationManager productSecurityConfigurationManager)
    {
        this.productSecurityConfigurationManager = productSecurityConfigurationManager;
    }

    public void setWorkflowManager(WorkflowManagerImpl workflowManager)
    {
        this.workflowManager = workflowManager;
    }

    public GlossaryCollaborationManager getGlossaryCollaborationManager()
    {
        return glossaryCollaborationManager;
    }

    public void setGlossaryCollaborationManager(
            GlossaryCollaborationManager glossaryCollaborationManager)
    {
        this.glossaryCollaborationManager = glossaryCollaborationManager;
    }

    public GlossaryNotificationManager getGlossaryNotificationManager()
    {
        return glossaryNotificationManager;
    }

    public void setGlossaryNotificationManager(
            GlossaryNotificationManager glossaryNotificationManager)
    {
        this.glossaryNotificationManager = glossaryNotificationManager;
    }

    public void setGlossaryWorkFlowValidator(WorkflowValidator glossaryWorkFlowValidator)
    {
        this.glossaryWorkFlowValidator = glossaryWorkFlowValidator;
    }
}

/*
 * Builds the logged-in user's task list from every glossary entity that the configuration manager
 * returns. Two independent checks on default permissions for the business glossary ACL type decide
 * what goes into the list. EXECUTE adds entities whose current approval level names the user as an
 * approver. CREATE or WRITE adds every entity in Draft status. A user with none of these
 * permissions gets an empty list.
 */
package com.pb.spectrum.platform.server.config.glossary.manager.impl;

import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.workflow.entities.WorkflowStatus;
import com.pb.spectrum.platform.server.config.core.acl.impl.ProductSecurityConfigurationManager;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;
import com.pb.spectrum.platform.server.config.glossary.GlossaryConstants;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationException;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryConfigurationManager;
import com.pb.spectrum.platform.server.config.glossary.manager.GlossaryDashboardManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Spectrum Glossary Dashboard manager implementation
 */
public class GlossaryDashboardManagerImpl implements GlossaryDashboardManager {

    /**
     * Every permission check in this class is made against this ACL type.
     */
    private static final String GLOSSARY_ENTITY_ACL_TYPE = GlossaryConstants.BUSINESS_GLOSSARY_ENTITY_ACL_TYPE;

    private ProductSecurityConfigurationManager productSecurityConfigurationManager;

    private GlossaryConfigurationManager glossaryConfigurationManager;

    /**
     * This method is used to get the glossary entity to be approved for logged in user
     */
    @Override
    public List<EntityDefinition> getMyTasks() throws GlossaryConfigurationException {

        final String currentLoggedInUserName = productSecurityConfigurationManager.getCurrentLoggedInUsername();

        // Loaded once and then filtered by both checks below.
        final List<EntityDefinition> entityDefinitionList = glossaryConfigurationManager.getAllGlossaryEntities();

        final List<EntityDefinition> pendingEntitiesList = new ArrayList<>();

        // Passing null as the object makes this a type-level check rather than a check on a single
        // entity.
        if(productSecurityConfigurationManager.hasPermission(null, GLOSSARY_ENTITY_ACL_TYPE,
                        ProductSecurityPermission.EXECUTE)) {
            //add entities that are pending approval
            entityDefinitionList.forEach(entityDefinition -> {
                // Entities with no current approval level are skipped. If the approver names are
                // "userA" and "userB" and the current user is "userB", the entity is added.
                if (entityDefinition.getWorkflowEntity().getCurrentApprovalLevel() != null &&
                        entityDefinition.getWorkflowEntity().getCurrentApprovalLevel().getApproverNames().contains(currentLoggedInUserName)) {
                    pendingEntitiesList.add(entityDefinition);
                }
            });
        }

        // Holding either CREATE or WRITE is enough. Drafts are matched by comparing the status
        // string with WorkflowStatus.Draft and are appended after any approval tasks.
        if(productSecurityConfigurationManager.hasPermission(null, GLOSSARY_ENTITY_ACL_TYPE,
                ProductSecurityPermission.CREATE) || productSecurityConfigurationManager.hasPermission(null, GLOSSARY_ENTITY_ACL_TYPE,
                ProductSecurityPermission.WRITE)) {

                //add all entities that are in draft
                pendingEntitiesList.addAll(entityDefinitionList.stream().filter(entityDefinition -> entityDefinition.getWorkflowEntity().getStatus().equals(WorkflowStatus.Draft.getStatus())).collect(Collectors.toList()));

        }
        // Approval tasks come first in the list, followed by drafts.
        return pendingEntitiesList;
    }


    public void setProductSecurityConfigurationManager(ProductSecurityConfigurationManager productSecurityConfigurationManager) {
        this.productSecurityConfigurationManager = productSecurityConfigurationManager;
    }

    public void setGlossaryConfigurationManager(GlossaryConfigurationManager glossaryConfigurationManager) {
        this.glossaryConfigurationManager = glossaryConfigurationManager;
    }
}

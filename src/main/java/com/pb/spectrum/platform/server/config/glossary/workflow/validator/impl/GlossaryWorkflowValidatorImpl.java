/*
 * Blocks deleting a published glossary entity while a draft of its next version exists, and lets
 * every other workflow action through unchecked. The draft lookup goes through the EntityManager,
 * which setEntityManager must supply before validation runs.
 */
package com.pb.spectrum.platform.server.config.glossary.workflow.validator.impl;

import com.pb.spectrum.api.persistence.EntityManager;
import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.common.WorkflowRuntimeException;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;
import com.pb.spectrum.api.workflow.entities.WorkflowStatus;
import com.pb.spectrum.api.workflow.validator.WorkflowValidator;
import com.pb.spectrum.platform.server.config.glossary.EntityDefinition;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class GlossaryWorkflowValidatorImpl implements WorkflowValidator {

    private EntityManager entityManager;

    @Override
    public void validateAndPreProcess(Class entityClass, WorkflowEntity workflowEntity, WorkflowEntityAction workflowEntityAction, int actionByLevelNumber, Map<String, Object> workflowInfoMap) throws WorkflowRuntimeException {

        // The status must be non-null. Any suffix after " -" is cut off, so "Published - Pending"
        // becomes "Published". If the status has "-" but no " -", it stays whole.
        String currentStatus = workflowEntity.getStatus();
        if(currentStatus.contains("-")){
            currentStatus = StringUtils.substringBefore(currentStatus, " -");
        }

        switch (workflowEntityAction) {
            case Delete:
                if(currentStatus.equals(WorkflowStatus.Published.getStatus())) {
                    // A draft is keyed by the entity name plus "_Draft", such as "Customer_Draft"
                    // for "Customer". Finding one fails the delete with CONFLICT.
                    EntityDefinition entityDefinition = entityManager.find(EntityDefinition.class, workflowEntity.getEntityName() + "_Draft");
                    if (entityDefinition != null) {
                        throw new WorkflowRuntimeException(WorkflowRuntimeException.ErrorCode.CONFLICT, String.format("Entity '%s' cannot be deleted. Next version is already in progress for this entity",workflowEntity.getEntityName()));
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setEntityManager(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

}

// Stand-in for the host server's workflow engine (not available here): a small state machine,
// driven by one transition table, that takes entities through draft, approval, publication and
// deletion along the approval flow of their ACL type.
package com.pb.spectrum.platform.server.config.workflow;

import com.pb.spectrum.api.workflow.common.WorkflowConfigurationException;
import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.common.WorkflowRuntimeException;
import com.pb.spectrum.api.workflow.entities.ApprovalLevel;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;
import com.pb.spectrum.api.workflow.entities.WorkflowStatus;
import com.pb.spectrum.api.workflow.validator.WorkflowValidator;
import com.pb.spectrum.platform.server.config.core.acl.impl.ProductSecurityConfigurationManager;
import com.pb.spectrum.platform.server.config.workflow.approvalengine.ApprovalFlowConfigurationManager;

import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static com.pb.spectrum.api.workflow.common.WorkflowEntityAction.*;
import static com.pb.spectrum.api.workflow.entities.WorkflowStatus.*;

public class WorkflowManagerImpl {

    /**
     * For each status, the actions allowed from it and the status each leads to. A pending status
     * as target means: wait at the next approval level, or, past the last level, go on to the
     * status that FINAL_STATUS gives.
     */
    private static final Map<WorkflowStatus, Map<WorkflowEntityAction, WorkflowStatus>> TRANSITIONS =
            new EnumMap<>(WorkflowStatus.class);

    private static final Map<WorkflowStatus, WorkflowStatus> FINAL_STATUS = new EnumMap<>(WorkflowStatus.class);

    /** The actions that only an approver of the entity's current level may take. */
    private static final Set<WorkflowEntityAction> LEVEL_ACTIONS = EnumSet.of(Approve, ProposeChange, ApproveDelete,
            RejectDelete);

    static {
        for (WorkflowStatus status : WorkflowStatus.values()) {
            TRANSITIONS.put(status, new EnumMap<>(WorkflowEntityAction.class));
        }
        TRANSITIONS.get(Draft).put(Save, Draft);
        TRANSITIONS.get(Draft).put(Publish, PendingApproval);
        TRANSITIONS.get(Draft).put(Delete, DeleteApproved);
        TRANSITIONS.get(PendingApproval).put(Approve, PendingApproval);
        TRANSITIONS.get(PendingApproval).put(Recall, Draft);
        TRANSITIONS.get(PendingApproval).put(ProposeChange, Draft);
        TRANSITIONS.get(Published).put(Save, Draft);
        TRANSITIONS.get(Published).put(Delete, PendingApprovalForDelete);
        TRANSITIONS.get(PendingApprovalForDelete).put(ApproveDelete, PendingApprovalForDelete);
        TRANSITIONS.get(PendingApprovalForDelete).put(RejectDelete, Published);
        FINAL_STATUS.put(PendingApproval, Published);
        FINAL_STATUS.put(PendingApprovalForDelete, DeleteApproved);
    }

    private ApprovalFlowConfigurationManager approvalFlowConfigurationManager;

    private ProductSecurityConfigurationManager productSecurityConfigurationManager;

    /**
     * Applies the action and returns the same workflow entity, changed; a null one with Save starts
     * a new draft of version 1.0. The validator runs before the change.
     */
    public WorkflowEntity processWorkFlow(String aclType, Class entityClass, WorkflowEntity workflowEntity,
            WorkflowEntityAction action, int actionByLevelNumber, String entityName, Map<String, Object> workflowInfo,
            WorkflowValidator validator) {
        if (workflowEntity == null && action == Save) {
            workflowEntity = new WorkflowEntity();
            workflowEntity.setEntityName(entityName);
            workflowEntity.setStatus(Draft.getStatus());
            workflowEntity.setVersion("1.0");
        }
        WorkflowStatus status = WorkflowStatus.valueOf(workflowEntity.getStatus());
        WorkflowStatus target = TRANSITIONS.get(status).get(action);
        if (target == null) {
            throw new WorkflowRuntimeException(WorkflowRuntimeException.ErrorCode.CONFLICT,
                    String.format("Action %s is not allowed on an entity in status %s", action, status));
        }
        if (LEVEL_ACTIONS.contains(action) && !isApprover(workflowEntity.getCurrentApprovalLevel(), actionByLevelNumber)) {
            throw new WorkflowRuntimeException(WorkflowRuntimeException.ErrorCode.FORBIDDEN,
                    String.format("User %s is not an approver of level %d for action %s", currentUser(),
                            actionByLevelNumber, action));
        }
        if (validator != null) {
            validator.validateAndPreProcess(entityClass, workflowEntity, action, actionByLevelNumber, workflowInfo);
        }
        move(aclType, workflowEntity, status, target);
        return workflowEntity;
    }

    public Set<String> getNextActions(String aclType, WorkflowStatus status) {
        return actionNames(status, action -> true);
    }

    /**
     * Approves, as its level would, an entity that has waited at a level longer than the level's
     * auto-approval delay, and then returns true. With requireNextActions, sets the actions that
     * the signed-in user may take now.
     */
    public boolean updateRuntimeWorkFlowDetails(String aclType, WorkflowEntity workflowEntity,
            boolean requireNextActions) {
        boolean approved = false;
        ApprovalLevel currentLevel = workflowEntity.getCurrentApprovalLevel();
        if (currentLevel != null) {
            Integer delaySeconds = approvalLevels(aclType).stream()
                    .filter(level -> level.getLevelNumber() == currentLevel.getLevelNumber())
                    .findFirst().map(ApprovalLevel::getAutoApprovalDelaySeconds).orElse(null);
            if (delaySeconds != null && workflowEntity.getStatusUpdateDateTime().getTime() + delaySeconds * 1000L
                    <= System.currentTimeMillis()) {
                WorkflowStatus status = WorkflowStatus.valueOf(workflowEntity.getStatus());
                move(aclType, workflowEntity, status, status);
                approved = true;
            }
        }
        if (requireNextActions) {
            ApprovalLevel level = workflowEntity.getCurrentApprovalLevel();
            workflowEntity.setNextActions(actionNames(WorkflowStatus.valueOf(workflowEntity.getStatus()),
                    action -> !LEVEL_ACTIONS.contains(action)
                            || level != null && isApprover(level, level.getLevelNumber())));
        }
        return approved;
    }

    private static Set<String> actionNames(WorkflowStatus status, Predicate<WorkflowEntityAction> allowed) {
        Set<String> actions = new LinkedHashSet<>();
        TRANSITIONS.get(status).keySet().stream().filter(allowed).forEach(action -> actions.add(action.name()));
        return actions;
    }

    private void move(String aclType, WorkflowEntity workflowEntity, WorkflowStatus from, WorkflowStatus target) {
        ApprovalLevel nextLevel = null;
        if (FINAL_STATUS.containsKey(target)) {
            int nextLevelNumber = (from == target ? workflowEntity.getCurrentApprovalLevel().getLevelNumber() : 0) + 1;
            nextLevel = approvalLevels(aclType).stream()
                    .filter(level -> level.getLevelNumber() == nextLevelNumber)
                    .findFirst().orElse(null);
            if (nextLevel == null) {
                target = FINAL_STATUS.get(target);
            }
        }
        if (from == Published && target == Draft) {
            int major = Integer.parseInt(workflowEntity.getVersion().split("\\.")[0]);
            workflowEntity.setVersion((major + 1) + ".0");
        }
        workflowEntity.setStatus(target.getStatus());
        workflowEntity.setCurrentApprovalLevel(nextLevel);
        workflowEntity.setLastModifiedBy(currentUser());
        Date now = new Date();
        workflowEntity.setLastModifiedDateTime(now);
        workflowEntity.setStatusUpdateDateTime(now);
    }

    private boolean isApprover(ApprovalLevel level, int levelNumber) {
        return level != null && level.getLevelNumber() == levelNumber
                && level.getApproverNames().contains(currentUser());
    }

    private List<ApprovalLevel> approvalLevels(String aclType) {
        try {
            return approvalFlowConfigurationManager.getApprovalFlow(aclType).getApprovalLevels();
        } catch (WorkflowConfigurationException e) {
            throw new WorkflowRuntimeException(WorkflowRuntimeException.ErrorCode.INTERNAL_SERVER_ERROR,
                    e.getMessage());
        }
    }

    private String currentUser() {
        return productSecurityConfigurationManager.getCurrentLoggedInUsername();
    }

    public void setApprovalFlowConfigurationManager(ApprovalFlowConfigurationManager approvalFlowConfigurationManager) {
        this.approvalFlowConfigurationManager = approvalFlowConfigurationManager;
    }

    public void setProductSecurityConfigurationManager(
            ProductSecurityConfigurationManager productSecurityConfigurationManager) {
        this.productSecurityConfigurationManager = productSecurityConfigurationManager;
    }
}

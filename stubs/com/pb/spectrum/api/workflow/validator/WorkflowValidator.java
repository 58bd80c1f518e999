// Stand-in for the host server's workflow API (not available here): a check that the workflow
// manager runs before it changes an entity's workflow state.
package com.pb.spectrum.api.workflow.validator;

import com.pb.spectrum.api.workflow.common.WorkflowEntityAction;
import com.pb.spectrum.api.workflow.common.WorkflowRuntimeException;
import com.pb.spectrum.api.workflow.entities.WorkflowEntity;

import java.util.Map;

public interface WorkflowValidator {

    void validateAndPreProcess(Class entityClass, WorkflowEntity workflowEntity, WorkflowEntityAction workflowEntityAction,
            int actionByLevelNumber, Map<String, Object> workflowInfoMap) throws WorkflowRuntimeException;
}

// Stand-in for the host server's approval engine (not available here): the approval flow of each
// ACL type, set in the host's context. A level's approver names are the users holding one of its
// roles.
package com.pb.spectrum.platform.server.config.workflow.approvalengine;

import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.workflow.common.WorkflowConfigurationException;
import com.pb.spectrum.api.workflow.entities.ApprovalLevel;
import com.pb.spectrum.platform.server.common.security.config.account.MutableUserAccountService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class ApprovalFlowConfigurationManager {

    private Map<String, ApprovalFlow> approvalFlows = new HashMap<>();

    private MutableUserAccountService userAccountService;

    public ApprovalFlow getApprovalFlow(String aclType) throws WorkflowConfigurationException {
        ApprovalFlow approvalFlow = approvalFlows.get(aclType);
        if (approvalFlow == null) {
            throw new WorkflowConfigurationException("No approval flow is configured for " + aclType);
        }
        for (ApprovalLevel approvalLevel : approvalFlow.getApprovalLevels()) {
            approvalLevel.setApproverNames(userAccountService.listAccounts().stream()
                    .filter(account -> !Collections.disjoint(account.getRoles(), approvalLevel.getApproverRoles()))
                    .map(UserAccount::getName)
                    .collect(Collectors.toList()));
        }
        return approvalFlow;
    }

    public void setApprovalFlows(Map<String, ApprovalFlow> approvalFlows) {
        this.approvalFlows = approvalFlows;
    }

    public void setUserAccountService(MutableUserAccountService userAccountService) {
        this.userAccountService = userAccountService;
    }
}

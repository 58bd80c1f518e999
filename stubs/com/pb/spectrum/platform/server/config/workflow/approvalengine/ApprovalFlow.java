// Stand-in for the host server's approval engine (not available here): the approval levels set up
// for one ACL type, in order.
package com.pb.spectrum.platform.server.config.workflow.approvalengine;

import com.pb.spectrum.api.workflow.entities.ApprovalLevel;

import java.util.ArrayList;
import java.util.List;

public class ApprovalFlow {

    private List<ApprovalLevel> approvalLevels = new ArrayList<>();

    public List<ApprovalLevel> getApprovalLevels() {
        return approvalLevels;
    }

    public void setApprovalLevels(List<ApprovalLevel> approvalLevels) {
        this.approvalLevels = approvalLevels;
    }
}

// Stand-in for the host server's workflow API (not available here): one level of an approval flow.
// Its approvers are the users holding one of its roles; with a delay set, an entity that waits at
// the level longer than that is approved without them.
package com.pb.spectrum.api.workflow.entities;

import java.util.ArrayList;
import java.util.List;

public class ApprovalLevel {

    private int levelNumber;

    private List<String> approverRoles = new ArrayList<>();

    private List<String> approverNames = new ArrayList<>();

    private Integer autoApprovalDelaySeconds;

    public int getLevelNumber() {
        return levelNumber;
    }

    public void setLevelNumber(int levelNumber) {
        this.levelNumber = levelNumber;
    }

    public List<String> getApproverRoles() {
        return approverRoles;
    }

    public void setApproverRoles(List<String> approverRoles) {
        this.approverRoles = approverRoles;
    }

    public List<String> getApproverNames() {
        return approverNames;
    }

    public void setApproverNames(List<String> approverNames) {
        this.approverNames = approverNames;
    }

    public Integer getAutoApprovalDelaySeconds() {
        return autoApprovalDelaySeconds;
    }

    public void setAutoApprovalDelaySeconds(Integer autoApprovalDelaySeconds) {
        this.autoApprovalDelaySeconds = autoApprovalDelaySeconds;
    }
}

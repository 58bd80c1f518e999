// Stand-in for the host server's workflow API (not available here): the workflow state that an
// entity carries.
package com.pb.spectrum.api.workflow.entities;

import java.util.Date;
import java.util.Set;

public class WorkflowEntity {

    private String entityName;

    private String status;

    private String version;

    private String publishComments;

    private ApprovalLevel currentApprovalLevel;

    private String lastModifiedBy;

    private Date lastModifiedDateTime;

    private Date statusUpdateDateTime;

    private Set<String> nextActions;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPublishComments() {
        return publishComments;
    }

    public void setPublishComments(String publishComments) {
        this.publishComments = publishComments;
    }

    public ApprovalLevel getCurrentApprovalLevel() {
        return currentApprovalLevel;
    }

    public void setCurrentApprovalLevel(ApprovalLevel currentApprovalLevel) {
        this.currentApprovalLevel = currentApprovalLevel;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public Date getStatusUpdateDateTime() {
        return statusUpdateDateTime;
    }

    public void setStatusUpdateDateTime(Date statusUpdateDateTime) {
        this.statusUpdateDateTime = statusUpdateDateTime;
    }

    public Set<String> getNextActions() {
        return nextActions;
    }

    public void setNextActions(Set<String> nextActions) {
        this.nextActions = nextActions;
    }
}

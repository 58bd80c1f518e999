// Stand-in for the host server's workflow API (not available here): where an entity stands. The
// status text kept on a WorkflowEntity is the constant's name.
package com.pb.spectrum.api.workflow.entities;

public enum WorkflowStatus {
    Draft, PendingApproval, Published, PendingApprovalForDelete, DeleteApproved;

    public String getStatus() {
        return name();
    }
}

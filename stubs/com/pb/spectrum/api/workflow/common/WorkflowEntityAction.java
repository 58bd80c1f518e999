// Stand-in for the host server's workflow API (not available here): what a user does to an entity.
package com.pb.spectrum.api.workflow.common;

public enum WorkflowEntityAction {
    Save, Publish, Approve, Recall, ProposeChange, Delete, ApproveDelete, RejectDelete
}

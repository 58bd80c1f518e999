// Stand-in for the host server's workflow API (not available here): no approval flow is set up for
// an ACL type.
package com.pb.spectrum.api.workflow.common;

public class WorkflowConfigurationException extends Exception {

    public WorkflowConfigurationException(String message) {
        super(message);
    }
}

// Stand-in for the host server's workflow API (not available here): a refused workflow step. The
// error codes bear names that GlossaryConfigurationException.ErrorCode has too.
package com.pb.spectrum.api.workflow.common;

public class WorkflowRuntimeException extends RuntimeException {

    private final ErrorCode errorCode;

    public WorkflowRuntimeException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public enum ErrorCode {
        CONFLICT, FORBIDDEN, IN_PROGRESS, INTERNAL_SERVER_ERROR
    }
}

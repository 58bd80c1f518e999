package com.pb.spectrum.platform.server.config.glossary.manager;

/**
 * Exception class used to hold a detailed description of any issues in a GlossaryConfigurationManager.
 * 
 */

public class GlossaryConfigurationException extends Exception
{
    /**
     * Null when the single-argument constructor is used; the HTTP status comes from this code's
     * getHttpErrorCode.
     */
    private ErrorCode errorCode;
    
    /**
     * GlossaryConfigurationException constructor.  
     * @param errorCode
     * @param errorMsg
     */
    public GlossaryConfigurationException(ErrorCode errorCode, String errorMsg)
    {
        super(errorMsg);
        this.errorCode = errorCode;
    }
    
    /**
     * The message is left null here, so the error code is the only detail the caller receives.
     */
    public GlossaryConfigurationException(ErrorCode errorCode)
    {
        this.errorCode = errorCode;
    }
    
    /**
     * getErrorCode method getter.
     * @return errorCode of this exception.
     */
    public ErrorCode getErrorCode()
    {
        return errorCode;
    }
    
    /**
     * Possible error codes.
     */
    public static enum ErrorCode
    {
        BAD_REQUEST(400),
        UNAUTHORIZED(401),
        /**
         * DUPLICATE, CONFLICT and IN_PROGRESS share 409, so callers must compare the constant and
         * not the HTTP code to tell them apart. The same holds for the 403 and 404 pairs.
         */
        DUPLICATE(409),
        CONFLICT(409),
        IN_PROGRESS(409),
        IN_USE(412),
        IS_READONLY(403),
        FORBIDDEN(403),
        NOT_FOUND(404),
        NO_TEMPLATE(404),
        INTERNAL_SERVER_ERROR(500),
        NOT_IMPLEMENTED(501);
        
        private final int httpErrorCode;
        
        ErrorCode(int httpErrorCode)
        {
            this.httpErrorCode = httpErrorCode;
        }
        
        /**
         * @return the HTTP error code associated with this error.
         */
        public int getHttpErrorCode()
        {
            return httpErrorCode;
        }
    }
}

package com.pelravik.util.errors.model;

/**
 * <p>ErrorDetails is one mapping of a service specific error to a friendly client message. It is
 * stored as JSON in the redis hash of its service, under the field "serviceName_errorCode".</p>
 * @see com.pelravik.util.errors.Mapper
 */
public class ErrorDetails {
    /**
     * The error code as the service raises it, unique within the service
     */
    private String errorCode;
    /**
     * The response code returned to the client for this error
     */
    private int responseCode;
    /**
     * The name of the service that raises the error
     */
    private String serviceName;
    /**
     * The type of the error, for example INTERNAL
     */
    private String errorType;
    /**
     * The technical message, meant for logs and support
     */
    private String technicalMessage;
    /**
     * The friendly message shown to the customer
     */
    private String customerMessage;
    /**
     * The source of the error, for example INTERNAL
     */
    private String errorSource;

    /**
     * This form leaves responseCode at 0 and every string null until the setters fill them.
     */
    public ErrorDetails() {
    }

    /**
     * Create a new ErrorDetails mapping
     * @param errorCode
     * @param responseCode
     * @param serviceName
     * @param errorType
     * @param technicalMessage
     * @param customerMessage
     * @param errorSource 
     */
    public ErrorDetails(final String errorCode, final int responseCode, final String serviceName, final String errorType,
            final String technicalMessage, final String customerMessage, final String errorSource) {
        // errorCode and serviceName together form the storage field "serviceName_errorCode". For
        // example, PAY-001 of payments is stored as "payments_PAY-001", so both must be set before
        // mapping.
        this.errorCode = errorCode;
        // An int cannot be null, so a mapping with no code set carries 0.
        this.responseCode = responseCode;
        this.serviceName = serviceName;
        this.errorType = errorType;
        this.technicalMessage = technicalMessage;
        this.customerMessage = customerMessage;
        this.errorSource = errorSource;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * A changed code makes a later map store the mapping under a different field.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * A changed service name makes a later map use a different hash and field.
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getTechnicalMessage() {
        return technicalMessage;
    }

    public void setTechnicalMessage(String technicalMessage) {
        this.technicalMessage = technicalMessage;
    }

    public String getCustomerMessage() {
        return customerMessage;
    }

    public void setCustomerMessage(String customerMessage) {
        this.customerMessage = customerMessage;
    }

    public String getErrorSource() {
        return errorSource;
    }

    public void setErrorSource(String errorSource) {
        this.errorSource = errorSource;
    }
}

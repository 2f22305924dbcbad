package com.pelravik.util.errors.model;

/**
 * <p>ModelApiResponse is the standard response a service returns: a header filled from the mapped
 * ErrorDetails and the response body given by the caller.</p>
 * @see ErrorDetails
 */
public class ModelApiResponse {
    /**
     * This stays null until setHeaders is called.
     */
    private ApiHeaderResponse headers;
    /**
     * The body is kept by reference and may be any type, including null.
     */
    private Object responseBodyObject;

    public ApiHeaderResponse getHeaders() {
        return headers;
    }

    public void setHeaders(ApiHeaderResponse headers) {
        this.headers = headers;
    }

    public Object getResponseBodyObject() {
        return responseBodyObject;
    }

    public void setResponseBodyObject(Object responseBodyObject) {
        this.responseBodyObject = responseBodyObject;
    }

    /**
     * The response header, it carries the mapped response code and messages of one request
     */
    public class ApiHeaderResponse {
        /**
         * As a non-static inner class, an instance can only be created through an enclosing
         * ModelApiResponse. Its final fields fix the header once it is built.
         */
        private final int responseCode;
        private final String message;
        private final String timestamp;
        private final String customerMessage;
        private final String requestRefId;

        /**
         * Create a new ApiHeaderResponse
         * @param responseCode
         * @param message the technical message of the mapping
         * @param timestamp
         * @param customerMessage
         * @param requestRefId 
         */
        public ApiHeaderResponse(final int responseCode, final String message, final String timestamp,
                final String customerMessage, final String requestRefId) {
            this.responseCode = responseCode;
            this.message = message;
            // The timestamp is kept as given, with no format imposed here.
            this.timestamp = timestamp;
            this.customerMessage = customerMessage;
            this.requestRefId = requestRefId;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getMessage() {
            return message;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getCustomerMessage() {
            return customerMessage;
        }

        public String getRequestRefId() {
            return requestRefId;
        }
    }
}

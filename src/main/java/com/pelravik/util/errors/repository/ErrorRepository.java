package com.pelravik.util.errors.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelravik.util.errors.config.JedisConfig;
import com.pelravik.util.errors.logging.LogManager;
import com.pelravik.util.errors.model.ErrorDetails;
import com.pelravik.util.errors.model.ModelApiResponse;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<p>ErrorRepository abstracts the database layer in this case a redis hash database that
 * stores and provides user/client friendly error messages.</p>
 * Main operation are:-
 * <ul>
 * <li><b>fetch by serviceName_errorCode</b>- return error details for the specified service and error code</li>
 * <li><b>fetch all by serviceName</b>- returns all the mappings for the specified service</li>
 * <li><b>add new</b>- Adds a new mapping or overrides the same</li>
 * </ul>
 * @see ErrorDetails
 */

public class ErrorRepository {
    private static final String TARGET_SYSTEM = "ERROR_MAPPER";
    private static final String TRANSACTION_TYPE = "FETCH_MAPPED_ERROR";
    private static final String RESPONSE_MSG = "NOT FOUND";
    private static final String RESPONSE = "Invalid JSON data";
    private static final int RESPONSE_CODE = 404;
    private static final String RESPONSE_SUCCESS = "SUCCESS";
    private static final String RESPONSE_NOT_RESOLVED = "Sorry, could not resolve response mapping";
    private static final String RESPONSE_FAILED = "FAILED";
    private static final String RESPONSE_INTERNAL = "INTERNAL";
    private static final String ERROR_NOT_MAPPED = "Error details not mapped";
    
    JedisConfig redis;
    
    private static final Logger logger = LoggerFactory.getLogger(JedisConfig.class);
    /**
     * Each service gets one redis hash, for example service "svc" uses key "DXL_MAP_svc".
     */
    private static final String MAPPING_KEY = "DXL_MAP_%s";
    /**
     * Fields within the hash are "service_errorCode", for example "svc_E01"; reads and writes must
     * build the id the same way or lookups miss.
     */
    private static final String MAPPING_FORMAT = "%s_%s";
    private final ObjectMapper objectMapper;
    
    public ErrorRepository(String redisHost, int redisPort, String redisPassword){
        this.objectMapper = new ObjectMapper();
        redis = new JedisConfig(redisHost, redisPort, redisPassword);
        
    }

     /**
     * Destroys the redis pool
     */    
    public void destroyRedisPool(){
        redis.destroyRedisPool();
    }
    
    /**
     * Save or overrides a new error mapped
     * @param errorDetail
     * @param requestId
     * @return Long indicator, 1 if a new mapping was saved, 0 otherwise, -1 if the mapping could not be serialized
     */
    public Long addMappedError(final ErrorDetails errorDetail, final String requestId){
        // The field repeats the service name even though the hash key already contains it.
        String code = String.format(MAPPING_FORMAT, errorDetail.getServiceName(), errorDetail.getErrorCode());
        String  key = String.format(MAPPING_KEY, errorDetail.getServiceName());
        
        try {
            // Serialization runs before any redis call, so an unserializable object leaves redis
            // untouched and yields -1.
            String json = objectMapper.writeValueAsString(errorDetail);
            return redis.addError(key, code, json, requestId);
        } catch (IOException ex) {
            LogManager.error(requestId, TRANSACTION_TYPE, "", "", "", errorDetail.getServiceName(), TARGET_SYSTEM, RESPONSE, RESPONSE_CODE, RESPONSE_MSG, ex.getMessage(), String.format("{\"key\":\"%s\",\"serviceName\":\"%s\"}", key, code), "");
            return -1L;
        }
    }
    
    /**
     * Returns a specific mapted error deatils for the specified service name and error code
     * @param serviceName
     * @param errorCode
     * @param requestId
     * @return Object the ErrorDetails mapped, a default not-resolved ErrorDetails if the mapping can not be read
     */
    public ErrorDetails getMappedError(final String serviceName, final String errorCode, final String requestId){
        String mapId = String.format(MAPPING_FORMAT, serviceName, errorCode);
        // Built before the lookup so it can be returned when the stored value is missing, is the
        // echoed map id, or is otherwise not valid ErrorDetails JSON.
        ErrorDetails errorDetail = new ErrorDetails(errorCode, RESPONSE_CODE, serviceName, RESPONSE_INTERNAL, RESPONSE_MSG, RESPONSE_NOT_RESOLVED, RESPONSE_INTERNAL);
        String key = String.format(MAPPING_KEY, serviceName);
        
        String details =  redis.fetchError(key, mapId, requestId);
        
        try {
            // A successful parse returns the stored object as is, with no check that its service
            // or code match the request.
            return objectMapper.readValue(details, ErrorDetails.class);
        } catch (IOException ex) {
            LogManager.error(requestId, TRANSACTION_TYPE, "", "", "", errorDetail.getServiceName(), TARGET_SYSTEM, RESPONSE, RESPONSE_CODE, RESPONSE_MSG, ex.getMessage(), String.format("{\"serviceName\":\"%s\",\"errorCode\":\"%s\"}", serviceName, errorCode), "");
            return errorDetail;
        }
    }
    
    /**
     * Returns a specific mapted error deatils for the specified service name and error code
     * @param serviceName
     * @param errorCode
     * @param requestRefId
     * @param responseBodyObject
     * @return ModelApiResponse the ModelApiResponse mapped
     */
    public ModelApiResponse getMappedError(final String serviceName, final String errorCode, final String requestRefId, final Object responseBodyObject){
        String mapId = String.format(MAPPING_FORMAT, serviceName, errorCode);
        ModelApiResponse response = new ModelApiResponse();
        // One timestamp is taken per call and written into the header as LocalDateTime text.
        LocalDateTime timestamp = LocalDateTime.now();
        String key = String.format(MAPPING_KEY, serviceName);
        ErrorDetails errorDetail = new ErrorDetails(errorCode, RESPONSE_CODE, serviceName, RESPONSE_INTERNAL, RESPONSE_MSG, RESPONSE_NOT_RESOLVED, RESPONSE_INTERNAL);
        String details =  redis.fetchError(key, mapId, requestRefId);
        
       
        try {
            // On failure errorDetail keeps the default assigned above, so the catch branch builds
            // the header from the not-resolved values.
            errorDetail = objectMapper.readValue(details, ErrorDetails.class);
            ModelApiResponse.ApiHeaderResponse hresp = response.new ApiHeaderResponse(errorDetail.getResponseCode(), errorDetail.getTechnicalMessage(), String.valueOf(timestamp), errorDetail.getCustomerMessage(), requestRefId);
            response.setHeaders(hresp);
            response.setResponseBodyObject(responseBodyObject);
        } catch (IOException ex) {
            // The catch branch builds the same header and body as the success path so callers
            // always get a filled response.
            ModelApiResponse.ApiHeaderResponse hresp = response.new ApiHeaderResponse(errorDetail.getResponseCode(), errorDetail.getTechnicalMessage(), String.valueOf(timestamp), errorDetail.getCustomerMessage(), requestRefId);
            response.setHeaders(hresp);
            response.setResponseBodyObject(responseBodyObject);
            LogManager.error(requestRefId, TRANSACTION_TYPE, "", "", "", errorDetail.getServiceName(), TARGET_SYSTEM, RESPONSE, RESPONSE_CODE, RESPONSE_MSG, ex.getMessage(), String.format("{\"serviceName\":\"%s\",\"errorCode\":\"%s\"}", serviceName, errorCode), "");
        }
        return response;
    }
    
    /**
     * Returns a list of all ErrorDetails given a service name
     * @param serviceName
     * @param requestId
     * @return an ErrorDetails list
     */
    public List<ErrorDetails> getAllMappedErrors(final String serviceName, final String requestId){
        String key = String.format(MAPPING_KEY, serviceName);
        List<ErrorDetails> list = new ArrayList<>();
        Map<String, String> errors = redis.fetchAllErrors(key, requestId);
        // Hash field names are ignored; only stored JSON values are parsed.
        errors.values().forEach((err) -> {
            try {
                list.add(objectMapper.readValue(err, ErrorDetails.class));
            } catch (IOException ex) {
                // A bad entry is logged and dropped, so the list may be shorter than the hash.
                LogManager.error(requestId, TRANSACTION_TYPE, "", "", "", serviceName, TARGET_SYSTEM, RESPONSE, RESPONSE_CODE, RESPONSE_MSG, ex.getMessage(), String.format("{\"serviceName:\"%s\"}", serviceName), "");
            }
        });
        return list;
    }
}

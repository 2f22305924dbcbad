package com.pelravik.util.errors;

import com.pelravik.util.errors.model.ErrorDetails;
import com.pelravik.util.errors.model.ModelApiResponse;
import com.pelravik.util.errors.repository.ErrorRepository;

import java.util.List;

/**
 * <p>The main class for the common error mapping util, provides common methods for managing a mapping
 * of service specific errors to friendly client messages. The class internally connects to a redis
 * instance storing the actual mappings, and exposes functions to manage the mapping like; adding a new
 * mapping, fetching one mapping, fetching all mappings for a given service etc. This class takes three
 * parameters in its constructor which are the redis conection parameters</p>
 * <ol>
 * <li><b>host name:</b>- a valid redis host of the instance in use</li>
 * <li><b>port number:</b>- a valid port where rdis is running</li>
 * <li><b>redis password</b>- a valid redis password</li>
 * </ol>
 * <p>For detailed information on the fields of the mapping structure are explained in the ErrorDetails
 * class</p>
 * @see ErrorDetails
 */

public class Mapper {
    
    private final ErrorRepository repo;
    
    /**
     * The three arguments go straight to a new repository, which builds its own Jedis pool, so
     * each Mapper owns one pool and should be released with destroyRedisPool.
     */
    public Mapper(final String redisHost, final int redisPort, final String redisPassword){
        repo = new ErrorRepository(redisHost, redisPort, redisPassword);
    }
    /**
     * @param serviceName
     * @param errorCode
     * @param requestRefId
     * @return the ErrorDetails for the specified service.errorCode
     */
    public ErrorDetails get(final String serviceName, final String errorCode, final String requestRefId){
        // A missing or unreadable mapping comes back as a default ErrorDetails with code 404 and a
        // not-resolved customer message, not as null.
        return repo.getMappedError(serviceName, errorCode, requestRefId);
    }
    /**
     * Returns the list of all mappings for the given service
     * @param serviceName
     * @param requestRefId
     * @return the list of ErrorDetails saved for the service 
     */
    public List<ErrorDetails> getAll(String serviceName, final String requestRefId){
        // An empty list is returned when the service has no mappings or redis cannot be reached;
        // entries that fail to parse are skipped.
        return repo.getAllMappedErrors(serviceName, requestRefId);
    }
    /**
     * This function will save or override a new ErrorDetails mapping
     * @param errorDetail
     * @param requestRefId
     * @return a Long value 1 if a new mapping was saved, 0 if an existing one was overridden or nothing
     * was saved, -1 if streaming or IO errors occurred
     */
    public Long map(final ErrorDetails errorDetail, final String requestRefId){
        // Writing the same service and error code again replaces the stored JSON, so the call is
        // an upsert keyed on those two fields.
        return repo.addMappedError(errorDetail, requestRefId);
    }
     /**
     * @param serviceName
     * @param errorCode
     * @param requestRefId
     * @param responseBodyObject
     * @return the standard ModelApiResponse with all the ModelApiResoponse.ApiHeaderResponse fild fully filled
     */
    public ModelApiResponse get(final String serviceName, final String errorCode, final String requestRefId, final Object responseBodyObject){
        // The header is filled from the default not-resolved details when no mapping is found, so
        // a response object is always returned.
        return repo.getMappedError(serviceName, errorCode, requestRefId, responseBodyObject);
    }
    /**
     * Destroys an existing redis pool.
     */
    public void destroyRedisPool(){
        // After this call every operation on this Mapper fails, since the pool is not recreated.
        repo.destroyRedisPool();
    }
}

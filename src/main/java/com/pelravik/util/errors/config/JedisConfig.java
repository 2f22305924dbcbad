package com.pelravik.util.errors.config;

import com.pelravik.util.errors.logging.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisDataException;

/**
 * <p>JedisConfig has the main CRUD operations for the common error tility. The class uses a 
 * jedis pool, takes a connection for each operation and closes it just after the operation</p>
 * Several operations are supported like:-
 * <ul>
 * <li><b>add</b>- Creates a new mapped errorDetail</li>
 * <li><b>fetchAll</b>- fetches all the mappings of errorDetails under a service</li>
 * <li><b>fetch</b>- fetches only one errorDetail for the given service.errorCode</li>
 * </ul>
 */
public class JedisConfig {
    private static final Logger logger = LoggerFactory.getLogger(JedisConfig.class);
    JedisPool pool;
    String redisPassword;
    
    private static final String SOURCE_NAME = "ERROR_MAPPER";
    private static final String TRANSACTION_TYPE = "ERROR_MAPPING";
    private static final String RESPONSE_MSG = "Bad Request";
    private static final String RESPONSE = "Failed";
    private static final int RESPONSE_CODE = 400;
    
    /**
     * Create a new JedisConfig instance
     * @param redisHost
     * @param redisPort
     * @param redisPassword 
     */    
    public JedisConfig(final String redisHost, final int redisPort, final String redisPassword) {
        // The pool is built without a password; authentication happens per connection in
        // connect().
        pool = new JedisPool(redisHost, redisPort);
        this.redisPassword = redisPassword;
    }
    /**
     * Close the redis instance
     */    
    private void close(final Jedis jedis) {
        if (jedis != null) {
            jedis.close();
        }
    }
    /**
     * Establish a fresh connection with redis instance
     */
    private Jedis connect() {
        // Each call borrows its own connection, so concurrent calls on one instance never share one.
        Jedis jedis = pool.getResource();
        try {
            // AUTH is sent on every borrow because pooled connections are not created with the
            // password.
            jedis.auth(redisPassword);
        } catch (RuntimeException ex) {
            // A failed AUTH still gives the connection back, or the pool runs dry.
            jedis.close();
            throw ex;
        }
        return jedis;
    }
    
     /**
     * Adds a new mapping to the redis instance
     * @param key
     * @param field
     * @param value
     * @param requestId
     * @return 1 if a new field was created and 0 otherwise
     */   
    public Long addError(final String key, final String field, final String value, final String requestId){
        // Stays 0 when a connection or data error is caught, which callers cannot tell apart from
        // an overwrite.
        Long persist = 0L;
        Jedis jedis = null;
        try {
            jedis = connect();
            if (jedis != null) {
                // HSET returns 1 when the field is new and 0 when an existing field was replaced.
                persist = jedis.hset(key, field, value);
            }
        } catch (JedisConnectionException | JedisDataException ex) {
            LogManager.error(requestId, TRANSACTION_TYPE, "", "", "", SOURCE_NAME, "", RESPONSE, RESPONSE_CODE, RESPONSE_MSG, ex.getMessage(), String.format("{\"key:\"%s\", \"field:\"%s\", \"value:\"%s\"}", key, field, value), "");
        } finally {
            // close returns the connection to the pool; it runs even after an exception.
            close(jedis);
        }
        return persist;
    }
    
    /**
     * Fetches all the mappings given a service name
     * @param key
     * @param requestId
     * @return a java Map consisting of all error mappings
     */    
    public Map<String, String> fetchAllErrors(final String key, final String requestId) {
        // Starting with an empty map means a failed fetch yields no entries instead of null.
        Map<String, String> errors = new HashMap<>();
        
        Jedis jedis = null;
        try {
            jedis = connect();
            if (jedis != null) {
                errors = jedis.hgetAll(key);

            }
        } catch (JedisConnectionException | JedisDataException ex) {
            LogManager.error(requestId, TRANSACTION_TYPE, "", "", "", SOURCE_NAME, "", RESPONSE, RESPONSE_CODE, RESPONSE_MSG, ex.getMessage(), String.format("{\"key:\"%s\"}", key), "");
        } finally {
            close(jedis);
        }
        return errors;
    }
    /**
     * Fetches a given service error mapping
     * @param key
     * @param mapId
     * @param requestId
     * @return a String representation of the requested errorDetail, the mapId if no mapping exists
     */    
    public String fetchError(final String key, final String mapId, final String requestId){
        // On a caught redis error the empty string is returned, which also fails JSON parsing
        // downstream.
        String errorDetail = "";
        Jedis jedis = null;
        try {
            jedis = connect();
            if (jedis != null) {
                errorDetail = jedis.hget(key, mapId);
                // A missing field returns the map id itself, for example "svc_E01", which is not
                // JSON, so callers' parsing fails and they fall back to their default.
                if(errorDetail == null) errorDetail = mapId;
            }
        } catch (JedisConnectionException | JedisDataException ex) {
            LogManager.error(requestId, TRANSACTION_TYPE, "", "", "", SOURCE_NAME, "", RESPONSE, RESPONSE_CODE, RESPONSE_MSG, ex.getMessage(), String.format("{\"key:\"%s\", \"value:\"%s\"}", key, mapId), "");
        } finally {
            close(jedis);
        }
        return errorDetail;
    }
    /**
     * Closes/destroys an existing redis pool
     */    
    public void destroyRedisPool(){
        pool.destroy();
    }
}

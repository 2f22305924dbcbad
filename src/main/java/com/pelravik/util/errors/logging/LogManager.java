package com.pelravik.util.errors.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>LogManager writes the error log lines of the common error utility, one line per error
 * holding every field of the failed transaction.</p>
 */
public class LogManager {
    /**
     * One logger is shared by every call, so all lines are logged under the LogManager name.
     */
    private static final Logger logger = LoggerFactory.getLogger(LogManager.class);

    /**
     * Writes one error level log line
     * @param requestRefId
     * @param transactionType
     * @param transactionId
     * @param customerId
     * @param channel
     * @param sourceSystem
     * @param targetSystem
     * @param response
     * @param responseCode
     * @param responseMessage
     * @param errorDescription
     * @param payload
     * @param additionalInfo 
     */
    public static void error(final String requestRefId, final String transactionType, final String transactionId,
            final String customerId, final String channel, final String sourceSystem, final String targetSystem,
            final String response, final int responseCode, final String responseMessage, final String errorDescription,
            final String payload, final String additionalInfo) {
        // The thirteen placeholders pair up with the thirteen arguments by position. A field added
        // to one list must be added to the other at the same place, or later values shift into the
        // wrong names.
        logger.error("requestRefId={} transactionType={} transactionId={} customerId={} channel={} sourceSystem={} "
                + "targetSystem={} response={} responseCode={} responseMessage={} errorDescription={} payload={} "
                + "additionalInfo={}", requestRefId, transactionType, transactionId, customerId, channel, sourceSystem,
                targetSystem, response, responseCode, responseMessage, errorDescription, payload, additionalInfo);
    }
}

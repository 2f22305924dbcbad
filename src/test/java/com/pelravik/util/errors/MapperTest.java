/*
 * Integration tests for Mapper against a live redis whose address and password come from
 * environment variables. Each test stores mappings through map and reads them through get or
 * getAll. It then checks either the stored fields or the 404 default for an absent one. Some tests
 * break the connection on purpose, through a destroyed pool, a closed port or a wrong password,
 * and expect defaults instead of exceptions. Every test uses its own service name, so stored
 * mappings never collide between tests.
 */
package com.pelravik.util.errors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelravik.util.errors.model.ErrorDetails;
import com.pelravik.util.errors.model.ModelApiResponse;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

/**
 * Runs every job of Mapper against the redis server that run-tests.sh starts; its host, port and
 * password come from REDIS_HOST, REDIS_PORT and REDIS_PASSWORD.
 */
public class MapperTest {
    /**
     * Read when the class loads; a missing variable throws from setting, which fails class
     * initialisation so no test runs.
     */
    private static final String HOST = setting("REDIS_HOST");
    private static final int PORT = Integer.parseInt(setting("REDIS_PORT"));
    private static final String PASSWORD = setting("REDIS_PASSWORD");
    private static final String NOT_RESOLVED = "Sorry, could not resolve response mapping";

    /**
     * JUnit Jupiter creates a new test instance per test method by default, so each test gets its
     * own Mapper, whose pool release() destroys afterwards.
     */
    private final Mapper mapper = new Mapper(HOST, PORT, PASSWORD);

    private static String setting(String name) {
        String value = System.getenv(name);
        if (value == null) {
            throw new IllegalStateException(name + " is not set, run the tests with ./run-tests.sh");
        }
        return value;
    }

    /**
     * Type EXTERNAL, source BACKEND and technical message "tech " plus the code are fixed, so E01
     * yields "tech E01", which later asserts rely on.
     */
    private static ErrorDetails details(String service, String code, int responseCode, String customerMessage) {
        return new ErrorDetails(code, responseCode, service, "EXTERNAL", "tech " + code, customerMessage, "BACKEND");
    }

    /**
     * The fallback for an unresolved mapping is 404 and the fixed customer message, with the
     * requested service and code echoed back.
     */
    private static void assertDefault(ErrorDetails found, String service, String code) {
        assertEquals(404, found.getResponseCode());
        assertEquals(NOT_RESOLVED, found.getCustomerMessage());
        assertEquals(service, found.getServiceName());
        assertEquals(code, found.getErrorCode());
    }

    @AfterEach
    void release() {
        mapper.destroyRedisPool();
    }

    @Test
    void mapSavesNewAndReplacesExisting() {
        // map is expected to return 1 for a new field and 0 when the field already existed, as
        // redis HSET does, while the second write still replaces the first.
        assertEquals(1L, mapper.map(details("mapSvc", "E01", 400, "first"), "r1"));
        assertEquals(0L, mapper.map(details("mapSvc", "E01", 409, "second"), "r2"));

        ErrorDetails found = mapper.get("mapSvc", "E01", "r3");
        assertEquals(409, found.getResponseCode());
        assertEquals("second", found.getCustomerMessage());
    }

    @Test
    void getReturnsStoredMappingOrDefault() {
        mapper.map(details("getSvc", "E01", 401, "Please sign in again"), "r1");

        ErrorDetails found = mapper.get("getSvc", "E01", "r2");
        assertEquals("getSvc", found.getServiceName());
        assertEquals("E01", found.getErrorCode());
        assertEquals(401, found.getResponseCode());
        assertEquals("tech E01", found.getTechnicalMessage());
        assertEquals("Please sign in again", found.getCustomerMessage());
        assertEquals("EXTERNAL", found.getErrorType());
        assertEquals("BACKEND", found.getErrorSource());

        assertDefault(mapper.get("getSvc", "E99", "r3"), "getSvc", "E99");
    }

    @Test
    void getAllListsServiceMappingsAndSkipsMalformed() {
        mapper.map(details("allSvc", "E01", 400, "one"), "r1");
        mapper.map(details("allSvc", "E02", 500, "two"), "r1");
        mapper.map(details("otherSvc", "E03", 500, "three"), "r1");
        // Writes a value that is not JSON directly to redis, without going through Mapper, into
        // the hash that holds allSvc mappings.
        try (Jedis jedis = new Jedis(HOST, PORT)) {
            jedis.auth(PASSWORD);
            jedis.hset("DXL_MAP_allSvc", "allSvc_BAD", "not json");
        }

        Map<String, String> messages = mapper.getAll("allSvc", "r2").stream()
                .collect(Collectors.toMap(ErrorDetails::getErrorCode, ErrorDetails::getCustomerMessage));
        // Only E01 and E02 appear: the malformed entry is skipped instead of failing the call, and
        // otherSvc's E03 belongs to another service.
        assertEquals(Map.of("E01", "one", "E02", "two"), messages);
        assertTrue(mapper.getAll("unknownSvc", "r3").isEmpty());
    }

    @Test
    void getWithBodyWrapsMappingInResponse() {
        mapper.map(details("bodySvc", "E01", 422, "Check the amount"), "r1");
        Object body = Map.of("amount", -1);

        ModelApiResponse response = mapper.get("bodySvc", "E01", "ref-7", body);
        ModelApiResponse.ApiHeaderResponse header = response.getHeaders();
        assertEquals(422, header.getResponseCode());
        assertEquals("tech E01", header.getMessage());
        assertEquals("Check the amount", header.getCustomerMessage());
        assertEquals("ref-7", header.getRequestRefId());
        assertNotNull(header.getTimestamp());
        // The caller's body is placed in the response as the very same object.
        assertSame(body, response.getResponseBodyObject());

        ModelApiResponse missing = mapper.get("bodySvc", "E99", "ref-8", body);
        assertEquals(404, missing.getHeaders().getResponseCode());
        assertEquals("NOT FOUND", missing.getHeaders().getMessage());
        assertEquals(NOT_RESOLVED, missing.getHeaders().getCustomerMessage());
        assertSame(body, missing.getResponseBodyObject());
    }

    @Test
    void destroyedPoolGivesDefaultsWithoutThrowing() {
        mapper.map(details("destroySvc", "E01", 400, "one"), "r1");
        // The pool is destroyed before the reads, so get and getAll must fall back to defaults
        // even though E01 was stored.
        mapper.destroyRedisPool();

        assertDefault(mapper.get("destroySvc", "E01", "r2"), "destroySvc", "E01");
        assertTrue(mapper.getAll("destroySvc", "r3").isEmpty());
    }

    @Test
    void unreachableRedisGivesDefaults() throws Exception {
        int closedPort;
        // Binding port 0 lets the OS pick a free port; once the socket closes nothing listens
        // there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Mapper unreachable = new Mapper(HOST, closedPort, PASSWORD);

        // A failed write reports 0, the same value as a replaced mapping.
        assertEquals(0L, unreachable.map(details("downSvc", "E01", 400, "one"), "r1"));
        assertDefault(unreachable.get("downSvc", "E01", "r2"), "downSvc", "E01");
        assertTrue(unreachable.getAll("downSvc", "r3").isEmpty());
        unreachable.destroyRedisPool();
    }

    @Test
    void wrongPasswordGivesDefaultsAndKeepsThePool() {
        mapper.map(details("authSvc", "E01", 400, "one"), "r1");
        Mapper rejected = new Mapper(HOST, PORT, PASSWORD + "-wrong");

        // The preemptive timeout aborts the block after 10 seconds, so a leaked connection that
        // exhausts the pool fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertEquals(0L, rejected.map(details("authSvc", "E02", 400, "two"), "r2"));
            assertTrue(rejected.getAll("authSvc", "r3").isEmpty());
            // More calls than the pool's 8 connections: each must give its connection back.
            for (int i = 0; i < 20; i++) {
                assertDefault(rejected.get("authSvc", "E01", "r4"), "authSvc", "E01");
            }
        });
        rejected.destroyRedisPool();
    }

    @Test
    void concurrentGetsEachReceiveTheirOwnMapping() throws Exception {
        for (int i = 0; i < 20; i++) {
            mapper.map(details("svc", "E" + i, 400 + i, "message " + i), "r1");
        }
        // 8 threads each run 250 gets cycling through E0 to E19 by n % 20; for example n=27 asks
        // for E7 and expects 407 and "message 7". Each future returns its count of mismatches, and
        // every count must be 0.
        ExecutorService threads = Executors.newFixedThreadPool(8);
        try {
            List<Future<Integer>> wrong = new ArrayList<>();
            for (int t = 0; t < 8; t++) {
                wrong.add(threads.submit(() -> {
                    int count = 0;
                    for (int n = 0; n < 250; n++) {
                        int i = n % 20;
                        ErrorDetails found = mapper.get("svc", "E" + i, "r" + n);
                        if (found.getResponseCode() != 400 + i || !("message " + i).equals(found.getCustomerMessage())) {
                            count++;
                        }
                    }
                    return count;
                }));
            }
            for (Future<Integer> result : wrong) {
                assertEquals(0, result.get());
            }
        } finally {
            // Placed in finally so the workers stop even when an assertion or a future throws.
            threads.shutdownNow();
        }
    }
}

/*
 * Drives the Mapper end to end from the command line. It stores two payment error mappings, then
 * reads them back one by one, as a list and wrapped in a response with a body. It then releases
 * the redis pool, printing each result along the way.
 */
import com.pelravik.util.errors.Mapper;
import com.pelravik.util.errors.model.ErrorDetails;
import com.pelravik.util.errors.model.ModelApiResponse;

import java.util.Map;

/**
 * Example use of the error mapper against a running redis: maps two errors of one service, reads
 * them back in every form the Mapper offers and releases the pool.
 * Arguments: redis host, port and password.
 */
public class MapperExample {
    public static void main(String[] args) {
        // args must hold host, port and password in that order; a port that is not a number makes
        // parseInt throw before any connection is made.
        Mapper mapper = new Mapper(args[0], Integer.parseInt(args[1]), args[2]);

        System.out.println("map PAY-001: " + mapper.map(new ErrorDetails("PAY-001", 402, "payments", "EXTERNAL",
                "Card declined by issuer", "Your card was declined, please use another card", "CARD_ISSUER"), "req-1"));
        System.out.println("map PAY-002: " + mapper.map(new ErrorDetails("PAY-002", 504, "payments", "INTERNAL",
                "Ledger timed out", "Please try again in a few minutes", "LEDGER"), "req-2"));

        print("get PAY-001", mapper.get("payments", "PAY-001", "req-3"));
        // PAY-999 is never mapped, so this line shows what get returns for an unknown code.
        print("get PAY-999", mapper.get("payments", "PAY-999", "req-4"));
        for (ErrorDetails details : mapper.getAll("payments", "req-5")) {
            print("getAll", details);
        }

        ModelApiResponse response = mapper.get("payments", "PAY-002", "req-6", Map.of("orderId", 42));
        ModelApiResponse.ApiHeaderResponse header = response.getHeaders();
        System.out.println("get PAY-002 with body: " + header.getResponseCode() + " | " + header.getMessage() + " | "
                + header.getCustomerMessage() + " | " + header.getRequestRefId() + " | " + header.getTimestamp()
                + " | body " + response.getResponseBodyObject());

        // Called last, after every call that needs the pool.
        mapper.destroyRedisPool();
        System.out.println("pool released");
    }

    private static void print(String label, ErrorDetails details) {
        System.out.println(label + ": " + details.getServiceName() + "/" + details.getErrorCode() + " "
                + details.getResponseCode() + " | " + details.getTechnicalMessage() + " | " + details.getCustomerMessage());
    }
}

/*
 * Runs the no-app features through Features.check, first seeding the shared CacheManager with the
 * values each feature reads, such as a start date and a formatted amount. The REST test serves a
 * local JDK HttpServer on a free port. The server echoes each request back as JSON, so the feature
 * can check the method, path, headers and body it sent.
 */
package com.prilelin.stepDefinitions;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertThrows;

import com.prilelin.cache.CacheManager;
import com.prilelin.cache.ReadOnlyCacheManager;
import com.prilelin.support.Features;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.testng.annotations.Test;

/**
 * The steps that need no app, run by Cucumber through the project's glue.
 */
public class NoAppStepsTest {
    private final CacheManager cache = CacheManager.getInstance();

    @Test
    public void conditionsGateTheStepsUntilTheirEndif() throws Exception {
        Features.check("noapp/conditions.feature");
    }

    @Test
    public void subRoutinesRunTheirStepsByName() throws Exception {
        Features.check("noapp/subroutines.feature");
    }

    @Test
    public void valuesAreGeneratedDatedAndCut() throws Exception {
        // The feature derives nextMonth from 2024-01-31; the check below expects 2024-02-29, the
        // last day of February in a leap year.
        cache.put("start", "2024-01-31");
        cache.put("text", "order 4711 shipped");
        Features.check("noapp/values.feature");
        // what a feature saved is read back through the read-only view
        ReadOnlyCacheManager readOnly = ReadOnlyCacheManager.getInstance();
        assertEquals(readOnly.get("nextMonth"), "2024-02-29");
        assertEquals(readOnly.containsKey("orderId"), true);
        // The read-only view must have no put method, checked by reflection.
        assertThrows(NoSuchMethodException.class,
                () -> ReadOnlyCacheManager.class.getMethod("put", String.class, Object.class));
    }

    @Test
    public void variablesAreCompared() throws Exception {
        cache.put("status", "shipped");
        // With its thousands separator, 1,250.50 fails the BigDecimal parse in evaluateCondition,
        // so there it can only compare as text.
        cache.put("amount", "1,250.50");
        Features.check("noapp/checks.feature");
    }

    @Test
    public void restRequestsAreComposedSentAndChecked() throws Exception {
        // Port 0 lets the system pick a free port, which is then cached as apiPort for the
        // feature's URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Only the first value of each header is echoed.
            String headers = exchange.getRequestHeaders().entrySet().stream()
                    .map(h -> quote(h.getKey()) + ":" + quote(h.getValue().get(0)))
                    .collect(Collectors.joining(","));
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A blank body echoes as JSON null; any other body is inserted raw, so it must itself
            // be JSON for the echo to parse.
            byte[] echo = ("{\"method\":" + quote(exchange.getRequestMethod())
                    + ",\"path\":" + quote(exchange.getRequestURI().getPath())
                    + ",\"headers\":{" + headers + "},\"body\":" + (body.isBlank() ? "null" : body) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, echo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(echo);
            }
        });
        server.start();
        try {
            cache.put("apiPort", String.valueOf(server.getAddress().getPort()));
            cache.put("itemName", "desk");
            cache.put("Authorization", "Bearer abc");
            Features.check("noapp/rest.feature");
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }

    private static String quote(String text) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled; a"b becomes "a\"b".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

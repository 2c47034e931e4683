package com.prilelin.support;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import io.cucumber.core.cli.Main;
import io.cucumber.plugin.ConcurrentEventListener;
import io.cucumber.plugin.event.EmbedEvent;
import io.cucumber.plugin.event.EventPublisher;
import io.cucumber.plugin.event.Result;
import io.cucumber.plugin.event.Status;
import io.cucumber.plugin.event.TestCaseFinished;
import io.cucumber.plugin.event.TestCaseStarted;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs feature files through Cucumber with the project's glue and checks every scenario: one named
 * 'fails with "text"' must fail with an error whose message holds the text, any other must pass.
 * Each ${name} in a feature is replaced by the value put under that name in PLACEHOLDERS first.
 */
public class Features implements ConcurrentEventListener {
    private static final Pattern EXPECTED_FAILURE = Pattern.compile("fails with \"([^\"]*)\"");
    private static final Map<String, Result> results = new LinkedHashMap<>();
    public static final Map<String, String> PLACEHOLDERS = new HashMap<>();
    /** Names of what the scenarios attached. */
    public static final List<String> ATTACHMENTS = new ArrayList<>();
    /** Runs as each scenario starts, after the BeforeAll hooks. */
    public static Runnable onScenarioStart = () -> { };

    @Override
    public void setEventPublisher(EventPublisher publisher) {
        publisher.registerHandlerFor(TestCaseStarted.class, event -> onScenarioStart.run());
        publisher.registerHandlerFor(EmbedEvent.class, event -> ATTACHMENTS.add(event.getName()));
        publisher.registerHandlerFor(TestCaseFinished.class,
                event -> results.put(event.getTestCase().getName(), event.getResult()));
    }

    public static void check(String... features) throws IOException {
        results.clear();
        String[] options = {"--glue", "com.prilelin.hooks", "--glue", "com.prilelin.stepDefinitions",
                "--plugin", Features.class.getName(), "--monochrome"};
        String[] args = new String[options.length + features.length];
        System.arraycopy(options, 0, args, 0, options.length);
        for (int i = 0; i < features.length; i++) {
            String text = new String(Features.class.getResourceAsStream("/features/" + features[i]).readAllBytes(),
                    StandardCharsets.UTF_8);
            for (Map.Entry<String, String> placeholder : PLACEHOLDERS.entrySet()) {
                text = text.replace("${" + placeholder.getKey() + "}", placeholder.getValue());
            }
            Path copy = Files.createTempFile(i + "-", ".feature"); // Cucumber runs them by name
            Files.writeString(copy, text);
            args[options.length + i] = copy.toString();
        }
        Main.run(args, Features.class.getClassLoader());
        assertFalse(results.isEmpty(), "no scenario ran");
        results.forEach((name, result) -> {
            Matcher expected = EXPECTED_FAILURE.matcher(name);
            if (expected.find()) {
                assertEquals(result.getStatus(), Status.FAILED, name);
                assertTrue(String.valueOf(result.getError()).contains(expected.group(1)),
                        name + ": " + result.getError());
            } else {
                assertEquals(result.getStatus(), Status.PASSED, name + ": " + result.getError());
            }
        });
    }
}

/*
 * Cucumber steps that open Kafka producers or consumers, publish string records, and poll for a
 * record whose value matches a regex. The connect step builds client Properties from the broker
 * URL, a PLAIN SASL JAAS line and role-specific entries from fetchKafkaProperties. It then stores
 * the client in cacheManager under a name given in the step. The publish and consume steps fetch
 * that client back by the same name, so a connect step with the matching role has to run earlier
 * in the scenario. Each step does nothing unless isStepExecutable() returns true.
 */
package com.prilelin.stepDefinitions;

import io.cucumber.java.en.And;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.log4j.Logger;
import org.testng.Assert;
import org.testng.annotations.Optional;

public class KafkaSteps extends BaseSteps {

    private static final Logger log = Logger.getLogger(KafkaSteps.class);

    /**
     * Capture groups map in order to broker, username, password, role, group id and cache name;
     * when the optional ` with "..."` part is left out, groupID arrives as null, e.g. `as consumer
     * and save it as "c1"` gives groupID null.
     */
    @And("connect to the Kafka broker \"([^\"]*)\" using \"([^\"]*)\" and \"([^\"]*)\" as (producer|consumer)(?: with \"([^\"]*)\")? and save it as \"([^\"]*)\"$")
    public void connect_to_the_kafka_broker(String brokerUrl, String username, String password, String connectAs,
            String groupID, String variable) {

        if (isStepExecutable()) {

            Random rand = new Random();
            // The map is fetched by role before branching, and its entries are applied last in
            // both branches below.
            Map<String, String> yamlData = fetchKafkaProperties(connectAs);
            System.out.println("yamlData:" + yamlData);

            if (connectAs.equalsIgnoreCase("producer")) {

                Properties producerProperties = new Properties();

                try {
                    producerProperties.put("bootstrap.servers", brokerUrl);
                    // The JAAS line wraps the username and password in single quotes and must end
                    // with a semicolon.
                    producerProperties.put("sasl.jaas.config",
                            "org.apache.kafka.common.security.plain.PlainLoginModule required username='" + username
                                    + "' password='" + password + "';");
                    // putAll runs after the explicit puts, so a yamlData entry with the key
                    // bootstrap.servers or sasl.jaas.config replaces the value set from the step.
                    producerProperties.putAll(yamlData);
                } catch (Exception e) {
                    throw new RuntimeException("Failed to initialize Kafka Producer due to.", e);
                }

                // No serializers are set in this method, so key.serializer and value.serializer
                // have to come from yamlData or the KafkaProducer constructor throws a
                // configuration error.
                KafkaProducer<String, String> producer = new KafkaProducer<>(producerProperties);

                // The producer stays reachable only through this cache name, which the publish
                // step passes back in.
                cacheManager.put(variable, producer);

            }
            else if (connectAs.equalsIgnoreCase("consumer")) {

                Properties consumerProperties = new Properties();

                try {
                    // Without an explicit group a random one is used
                    if (groupID == null) {
                        // nextInt(1000) yields 0 to 999, so the group id looks like "test-42"; a
                        // new group starts without committed offsets for the topic.
                        String randomGroupID = String.format("test-%d", rand.nextInt(1000));
                        consumerProperties.put("group.id", randomGroupID);
                    } else {
                        consumerProperties.put("group.id", groupID);
                    }
                    consumerProperties.put("bootstrap.servers", brokerUrl);
                    consumerProperties.put("sasl.jaas.config",
                            "org.apache.kafka.common.security.plain.PlainLoginModule required username='" + username
                                    + "' password='" + password + "';");
                    // As in the producer branch, yamlData overrides group.id, bootstrap.servers or
                    // sasl.jaas.config if it contains those keys; deserializers likewise have to
                    // come from it.
                    consumerProperties.putAll(yamlData);
                } catch (NullPointerException e) {
                    throw new RuntimeException("Failed to initialize Kafka connection due to null properties.", e);
                }

                KafkaConsumer<String, String> consumer = new KafkaConsumer<>(consumerProperties);

                cacheManager.put(variable, consumer);

            }

        }

    }

    /**
     * params is the optional map whose filtered entries feed placeholder resolution in the value.
     */
    @And("^publish an event with key \"([^\"]*)\" and value \"([^\"]*)\" to topic \"([^\"]*)\" using \"([^\"]*)\"$")
    public void publish_an_event(String eventKey, String eventValue, String topicName, String variable,
            @Optional Map<String, String> params) {

        if (isStepExecutable()) {
            // Only values containing the literal "$1" go through resolveVariables; any other value
            // is sent exactly as written in the step.
            if (eventValue.contains("$1")) {
                eventValue = resolveVariables(eventValue, filterVariables(params));
            }

            // The producer stays open in the cache, so later publish steps can use it too.
            KafkaProducer<String, String> producer = (KafkaProducer<String, String>) cacheManager.get(variable);
            ProducerRecord<String, String> record = new ProducerRecord<>(topicName, eventKey, eventValue);
            // send is asynchronous, and the callback runs on completion and only logs, so a
            // delivery error is logged but does not fail the step.
            producer.send(record, new Callback() {
                @Override
                public void onCompletion(RecordMetadata metadata, Exception exception) {
                    if (exception == null) {
                        log.info("Message sent successfully to topic " + metadata.topic() + " partition "
                                + metadata.partition() + " with offset " + metadata.offset());
                    } else {
                        log.error("An error occurred", exception);
                    }
                }
            });
            // This log line is written before delivery is confirmed, so it can appear even when
            // the callback later reports an error.
            log.info("Message published : " + eventValue);
            // flush blocks until the buffered record's send has completed, so by the time the step
            // ends the record has been delivered or has failed.
            producer.flush();

        }

    }

    /**
     * Groups give topic, regex, optional save name, seconds, cache name and an optional close
     * suffix; the last two optional ones are null when absent, e.g. "within 10 secs using \"c1\""
     * leaves closeConnection null.
     */
    @And("^consume an event from topic \"([^\"]*)\" that matches \"([^\"]*)\"(?: and save it as \"([^\"]*)\")? within (\\d+) secs using \"([^\"]*)\"( and close connection)?$")
    public void consume_an_event_and_validate(String topicName, String regex, @Optional String payloadVariable,
            int maxPollTime, String cachedKafkaConnection, @Optional String closeConnection,
            @Optional Map<String, String> params) {

        if (isStepExecutable()) {

            KafkaConsumer<String, String> consumer = (KafkaConsumer<String, String>) cacheManager
                    .get(cachedKafkaConnection);

            // A missing cache entry fails here; a cached producer under this name would instead
            // fail at the cast above.
            if (consumer == null) {
                throw new IllegalStateException("Consumer not found in cache.");
            }

            // subscribe replaces any earlier subscription of this consumer, so reusing a cached
            // consumer for another topic switches it to this topic only.
            consumer.subscribe(Collections.singletonList(topicName));

            ConsumerRecords<String, String> records = null;
            boolean found = false;

            try {
                // One poll waits up to maxPollTime seconds, e.g. "within 10 secs" becomes
                // Duration.ofSeconds(10); only the records returned by this single call are
                // examined.
                records = consumer.poll(Duration.ofSeconds(maxPollTime));
            } catch (Exception e) {
                log.error("An error occurred", e.fillInStackTrace());
                throw e;
            }

            try {
                // Placeholders are resolved after polling, using the same "$1" check as the
                // publish step.
                if (regex.contains("$1")) {
                    regex = resolveVariables(regex, filterVariables(params));
                    log.info("The updated regex is :- " + regex);
                }
                Pattern pattern = Pattern.compile(regex);

                log.info("The updated pattern is :- " + pattern);

                Matcher matcher = null;

                for (ConsumerRecord<String, String> record : records) {
                    matcher = pattern.matcher(record.value());

                    log.info("The updated matcher is :- " + matcher);

                    log.info("The updated recordValue is :- " + record.value());

                    // find() accepts a match anywhere in the value, e.g. regex "\"id\":\"7\""
                    // matches inside a whole JSON body; the loop stops at the first matching
                    // record, so only that value is saved.
                    if (matcher.find()) {
                        found = true;

                        if (payloadVariable != null && !payloadVariable.isEmpty()) {
                            cacheManager.put(payloadVariable, record.value());
                        }

                        break;
                    }
                }
            } catch (PatternSyntaxException e) {
                log.error(e.getMessage());
                // An invalid regex fails the test here, before the found assertion is reached.
                Assert.fail("String regex is in incorrect format.");
            }

            // The assertion fails when no record from the poll matched, including when the poll
            // returned no records.
            Assert.assertTrue(found, "No event found with the expected content.");

            // The group captures " and close connection" only when that suffix is present;
            // otherwise the consumer stays open in the cache for later steps.
            if (closeConnection != null && !closeConnection.isEmpty()) {
                consumer.close();
            }

        }

    }

}

/*
 * Starts one Kafka node that is both broker and controller in this JVM before the class. Its
 * bootstrap address goes to the features as the broker placeholder, the Kafka feature runs against
 * it, and the cluster is closed afterwards.
 */
package com.prilelin.stepDefinitions;

import com.prilelin.support.Features;

import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.apache.kafka.common.test.TestKitNodes;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The Kafka steps against a real broker, started in this JVM on localhost.
 */
public class KafkaStepsTest {
    private KafkaClusterTestKit cluster;

    @BeforeClass
    public void startBroker() throws Exception {
        // A zero initial rebalance delay lets a consumer join its group at once, and replication
        // factor 1 fits the single broker, which cannot hold more copies of the offsets topic.
        cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder()
                .setCombined(true)
                .setNumBrokerNodes(1)
                .setNumControllerNodes(1)
                .build())
                .setConfigProp("group.initial.rebalance.delay.ms", "0")
                .setConfigProp("offsets.topic.replication.factor", "1")
                .build();
        // format runs before startup, and waitForReadyBrokers holds the test back until the broker
        // is ready.
        cluster.format();
        cluster.startup();
        cluster.waitForReadyBrokers();
        Features.PLACEHOLDERS.put("broker", cluster.bootstrapServers());
    }

    @AfterClass(alwaysRun = true)
    public void stopBroker() throws Exception {
        if (cluster != null) {
            cluster.close();
        }
    }

    @Test
    public void eventsArePublishedAndConsumed() throws Exception {
        Features.check("kafka/kafka.feature");
    }
}

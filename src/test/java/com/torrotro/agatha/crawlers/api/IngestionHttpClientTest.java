package com.torrotro.agatha.crawlers.api;

import akka.actor.ActorSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.EnvironmentVariables;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IngestionHttpClientTest {

    @Rule
    public final EnvironmentVariables environmentVariables = new EnvironmentVariables();

    private final ActorSystem actorSystem = ActorSystem.create("proxyTest");

    @After
    public void tearDown() {
        actorSystem.terminate();
    }

    @Test
    public void proxySettingsComeFromTheEnvironment() {
        environmentVariables.set("http_proxy", null);
        environmentVariables.set("https_proxy", null);
        assertFalse(IngestionHttpClient.getConnectionPoolSettings(actorSystem).isPresent());

        environmentVariables.set("https_proxy", "http://user:password@proxy.example:3128");
        assertTrue(IngestionHttpClient.getConnectionPoolSettings(actorSystem).isPresent());

        // https_proxy wins, and one without a port is skipped
        environmentVariables.set("http_proxy", "http://proxy.example:3128");
        environmentVariables.set("https_proxy", "http://proxy.example");
        assertFalse(IngestionHttpClient.getConnectionPoolSettings(actorSystem).isPresent());
    }
}

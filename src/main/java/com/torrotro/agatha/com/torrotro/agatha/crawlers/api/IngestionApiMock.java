package com.torrotro.agatha.com.torrotro.agatha.crawlers.api;

/**
 * Test double of the ingestion API side for crawler tests; its key-value storage is shared by all
 * instances.
 */
public class IngestionApiMock {

    public static final String TENANT_ID = "test-tenant";

    private static final KeyValueStorage KEY_VALUE_STORAGE = new KeyValueStorage();

    public KeyValueStorage getKeyValueStorage() {
        return KEY_VALUE_STORAGE;
    }
}

package com.torrotro.agatha.com.torrotro.agatha.crawlers.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stored values by key.
 */
public class KeyValueStorage {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public Map<String, String> getValues() {
        return values;
    }

    public List<String> list(String prefix) {
        return values.keySet().stream().filter(key -> key.startsWith(prefix)).collect(Collectors.toList());
    }
}

package com.torrotro.impact.api;

import java.util.ArrayList;
import java.util.List;

public class PushCrawlerUMMessagesRequestVM {

    private String tenantId;
    private String pluginId;
    private String dataSourceId;
    private List<BaseCrawlerMessage> messages = new ArrayList<>();

    public String getTenantId() {
        return tenantId;
    }

    public PushCrawlerUMMessagesRequestVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public PushCrawlerUMMessagesRequestVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public PushCrawlerUMMessagesRequestVM setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public List<BaseCrawlerMessage> getMessages() {
        return messages;
    }

    public PushCrawlerUMMessagesRequestVM setMessages(List<BaseCrawlerMessage> messages) {
        this.messages = messages;
        return this;
    }
}

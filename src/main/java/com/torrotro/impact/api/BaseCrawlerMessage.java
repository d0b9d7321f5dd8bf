package com.torrotro.impact.api;

/**
 * A probe or crawl message; T is the concrete message type, so that setters called on a subclass
 * return it. messageId is given by the ingestion API when the message is pushed.
 */
public class BaseCrawlerMessage<T extends BaseCrawlerMessage<T>> {

    private String messageId;
    private String tenantId;
    private String pluginId;
    private CrawlerDataSourceDetails dataSourceDetails;
    private CrawlerJobMetadata metadata;
    private Long probeId;
    private boolean launch;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public String getMessageId() {
        return messageId;
    }

    public T setMessageId(String messageId) {
        this.messageId = messageId;
        return self();
    }

    public String getTenantId() {
        return tenantId;
    }

    public T setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return self();
    }

    public String getPluginId() {
        return pluginId;
    }

    public T setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return self();
    }

    public CrawlerDataSourceDetails getDataSourceDetails() {
        return dataSourceDetails;
    }

    public T setDataSourceDetails(CrawlerDataSourceDetails dataSourceDetails) {
        this.dataSourceDetails = dataSourceDetails;
        return self();
    }

    public CrawlerJobMetadata getMetadata() {
        return metadata;
    }

    public T setMetadata(CrawlerJobMetadata metadata) {
        this.metadata = metadata;
        return self();
    }

    public Long getProbeId() {
        return probeId;
    }

    public T setProbeId(Long probeId) {
        this.probeId = probeId;
        return self();
    }

    public boolean isLaunch() {
        return launch;
    }

    public T setLaunch(boolean launch) {
        this.launch = launch;
        return self();
    }
}

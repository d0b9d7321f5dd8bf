package com.torrotro.impact.api;

public class CrawlerDataSourceDetails {

    private String dataSourceId;
    private String networkId;

    public String getDataSourceId() {
        return dataSourceId;
    }

    public CrawlerDataSourceDetails setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public CrawlerDataSourceDetails setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }
}

package com.torrotro.impact.api;

import com.torrotro.impact.api.CrawlerConfig.LogReportLevel;

public class ReportCrawlerLogMessageRequestVM {

    private String tenantId;
    private String pluginId;
    private String networkId;
    private String dataSourceId;
    private LogReportLevel logLevel;
    private String logContent;

    public String getTenantId() {
        return tenantId;
    }

    public ReportCrawlerLogMessageRequestVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public ReportCrawlerLogMessageRequestVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public ReportCrawlerLogMessageRequestVM setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public ReportCrawlerLogMessageRequestVM setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public LogReportLevel getLogLevel() {
        return logLevel;
    }

    public ReportCrawlerLogMessageRequestVM setLogLevel(LogReportLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public String getLogContent() {
        return logContent;
    }

    public ReportCrawlerLogMessageRequestVM setLogContent(String logContent) {
        this.logContent = logContent;
        return this;
    }
}

package com.torrotro.impact.api;

public class PushProbeUMStatusRequestVM {

    private String tenantId;
    private String pluginId;
    private String networkId;
    private String dataSourceId;
    private Long probeId;
    private boolean success;
    private String message;

    public String getTenantId() {
        return tenantId;
    }

    public PushProbeUMStatusRequestVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public PushProbeUMStatusRequestVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public PushProbeUMStatusRequestVM setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public PushProbeUMStatusRequestVM setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public Long getProbeId() {
        return probeId;
    }

    public PushProbeUMStatusRequestVM setProbeId(Long probeId) {
        this.probeId = probeId;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public PushProbeUMStatusRequestVM setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public PushProbeUMStatusRequestVM setMessage(String message) {
        this.message = message;
        return this;
    }
}

package com.torrotro.impact.api;

import java.util.ArrayList;
import java.util.List;

public class CheckWhichUMArtefactsAreKnownRequestVM {

    private String tenantId;
    private String pluginId;
    private String dataSourceId;
    private List<String> artefactIds = new ArrayList<>();

    public String getTenantId() {
        return tenantId;
    }

    public CheckWhichUMArtefactsAreKnownRequestVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public CheckWhichUMArtefactsAreKnownRequestVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public CheckWhichUMArtefactsAreKnownRequestVM setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public List<String> getArtefactIds() {
        return artefactIds;
    }

    public CheckWhichUMArtefactsAreKnownRequestVM setArtefactIds(List<String> artefactIds) {
        this.artefactIds = artefactIds;
        return this;
    }
}

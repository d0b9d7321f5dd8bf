/*
 * Mutable request body that ties a list of message ids to a tenant, plugin, network and data
 * source, with fluent setters so it can be built in one expression.
 */
package com.torrotro.impact.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AckUmMessagesVM {

    private String tenantId;
    private String pluginId;
    private String networkId;
    private String dataSourceId;
    /**
     * Starts as an empty list, so getMessageIds is non-null until setMessageIds replaces it; the
     * getter returns this live list, so callers can add ids to it directly.
     */
    private List<String> messageIds = new ArrayList<>();


    public String getTenantId() {
        return tenantId;
    }

    public AckUmMessagesVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getPluginId() {
        return pluginId;
    }

    public AckUmMessagesVM setPluginId(String pluginId) {
        this.pluginId = pluginId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public AckUmMessagesVM setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    /**
     * Stores the given list reference as is, null included.
     */
    public AckUmMessagesVM setMessageIds(List<String> messageIds) {
        this.messageIds = messageIds;
        return this;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public AckUmMessagesVM setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals an
        // AckUmMessagesVM; the id lists compare element by element in order.
        if (o == null || getClass() != o.getClass()) return false;
        AckUmMessagesVM that = (AckUmMessagesVM) o;
        return Objects.equals(tenantId, that.tenantId) &&
                Objects.equals(pluginId, that.pluginId) &&
                Objects.equals(networkId, that.networkId) &&
                Objects.equals(messageIds, that.messageIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tenantId, pluginId, networkId, messageIds);
    }

    @Override
    public String toString() {
        // The id list is printed under the label "messages".
        return "AckUmMessagesVM{" +
                "tenantId='" + tenantId + '\'' +
                ", pluginId='" + pluginId + '\'' +
                ", networkId='" + networkId + '\'' +
                ", messages=" + messageIds +
                '}';
    }
}

package com.torrotro.agatha;

/**
 * Settings read from the environment at every call, so a change to a variable takes effect at once.
 */
public class AgathaConfiguration {

    public static String getTenantId() {
        return System.getenv("XLINSIGHT_TENANT_ID");
    }

    public static String getNetworkId() {
        return System.getenv("XLINSIGHT_NETWORK_ID");
    }

    public static String getDefaultApiUsername() {
        return System.getenv("XLINSIGHT_API_USERNAME");
    }

    public static String getDefaultApiPassword() {
        return System.getenv("XLINSIGHT_API_PASSWORD");
    }

    public static String getIngestionRestHost() {
        return System.getenv("XLINSIGHT_INGESTION_REST_HOST");
    }

    public static String getIngestionRestPort() {
        return System.getenv("XLINSIGHT_INGESTION_REST_PORT");
    }
}

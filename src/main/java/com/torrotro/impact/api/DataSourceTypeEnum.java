package com.torrotro.impact.api;

public enum DataSourceTypeEnum {
    GENERIC
}

package com.torrerio.sharingplatformchaoyang.bean;

import com.torrerio.data.EngineType;

/**
 * One layer of a base map's layer config: the caption it is shown under, where its data is, and
 * how to open it.
 */
public class ConfigMapInfo {

    /**
     * Getters only, so an instance is filled once from the layer config and never changed here.
     */
    private String caption;
    private String mapUrl;
    private EngineType engineType;
    private String driver;

    public String getCaption() {
        return caption;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public EngineType getEngineType() {
        return engineType;
    }

    public String getDriver() {
        return driver;
    }
}

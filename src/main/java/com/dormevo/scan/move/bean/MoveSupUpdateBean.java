package com.dormevo.scan.move.bean;

/**
 * One configuration entry; status 1 when it is in force, configValue its JSON.
 */
public class MoveSupUpdateBean {
    /**
     * Until set, status is 0 (not in force) and configValue is null.
     */
    private int status;
    private String configValue;

    public int getStatus() { return status; }

    public String getConfigValue() { return configValue; }
}

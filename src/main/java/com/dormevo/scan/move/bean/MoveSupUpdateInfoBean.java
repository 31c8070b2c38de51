package com.dormevo.scan.move.bean;

/**
 * The version_message_info configuration: the newest version and where to download it.
 */
public class MoveSupUpdateInfoBean {
    /**
     * versionId starts empty, not null. The others stay null, and mustUpdate stays false, until
     * set.
     */
    private String versionId = "";
    private String versionBody;
    private String downloadUrl;
    private boolean mustUpdate;

    public String getVersionId() { return versionId; }

    public String getVersionBody() { return versionBody; }

    public String getDownloadUrl() { return downloadUrl; }

    public boolean getMustUpdate() { return mustUpdate; }
}

package com.zalberio.completetrainerapps.api.data;

/**
 * The current uid of one cloud-sync slot; a new uid is issued each time the slot is uploaded.
 */
public class APICloudSyncUid {
    public int slot;
    public String uid;
}

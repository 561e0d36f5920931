package com.zalberio.completetrainerapps.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the cloud-sync status call: the sync id, the current uid of every slot, and whether
 * this device still has to acknowledge the sync.
 */
public class APICloudSyncStatus {
    public long syncId;
    public List<APICloudSyncUid> uids = new ArrayList<>();
    public boolean needsToBeAcknowledged;
}

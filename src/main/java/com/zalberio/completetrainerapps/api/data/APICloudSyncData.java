package com.zalberio.completetrainerapps.api.data;

/**
 * One cloud-sync slot as the server stores it: data is the slot's encrypted JSON, encoded to text,
 * and checksum is the CRC32 of that text.
 */
public class APICloudSyncData {
    public int slot;
    public String uid;
    public String data;
    public long checksum;
}

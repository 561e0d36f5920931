package com.zalberio.completetrainerapps.cloudsync;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.APICloudSyncData;
import com.zalberio.completetrainerapps.api.data.APIUser;

import java.io.File;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import unnamed.CloudSyncProvider;

/**
 * A CloudSync provider that syncs data to our API.
 */
public class APICloudSyncProvider extends CloudSyncProvider {

	public final JsonAdapter<APICloudSyncData> dataStore;


	/**
	 * Sets up the JSON adapter and removes cached files older than 30 days.
	 */
	public APICloudSyncProvider() {
		Moshi moshi = new Moshi.Builder().build();
		this.dataStore = moshi.adapter(APICloudSyncData.class);
		File cloudDir = new File(APICloudSyncProvider.getCloudDirectory());
		File[] providerFiles = cloudDir.listFiles();
		// listFiles returns null when the cloud directory does not exist yet or cannot be read;
		// cleanup is then skipped.
		if (providerFiles != null) {
			// 30 days in milliseconds is 30 × 24 × 60 × 60000 = 2,592,000,000. This is above the
			// int range, so the L suffix is needed.
			long expirationTime = System.currentTimeMillis() - (30*24*60*60000L);
			for (File file: providerFiles) {
				if (!file.isDirectory()) {
					long lastModified = file.lastModified();
					// A lastModified of 0 means the time could not be read, so such files are
					// kept. Subdirectories are never removed.
					if (lastModified > 0 && lastModified < expirationTime) {
						//noinspection ResultOfMethodCallIgnored
						file.delete();
					}
				}
			}
		}
	}


	/**
	 * Stores the given data in the cache.
	 * @param user the affected user
	 * @param data the synced data
	 */
	public final void cacheSyncData(APIUser user, APICloudSyncData data) {
		File cloudFile = new File(APICloudSyncProvider.getCacheFilePath(user, data.slot, data.uid));

		// An existing file is never overwritten, so the first data cached for a user, slot and UID
		// stays.
		if (!cloudFile.exists()) {
			try {
				Sink s = Okio.sink(cloudFile);
				BufferedSink bufferedSink = Okio.buffer(s);
				try {
					dataStore.toJson(
						JsonWriter.of(bufferedSink),
						data
					);
				} finally {
					bufferedSink.close();
				}
			} catch (Exception e) {
				//noinspection ResultOfMethodCallIgnored
				cloudFile.delete();
			}
		}

	}


	/**
	 * Returns the path to the directory where the cloud data is cached.
	 * @return the cloud storage path
	 */
	public static String getCloudDirectory() {
		return App.instance.getApplicationContext().getCacheDir() + "/cloud/";
	}


	/**
	 * Returns the file path of cached files by constructing a unique filename from the given arguments.
	 * @param user the affected user
	 * @param slot the affected slot
	 * @param uid the UID of the item
	 * @return the full path to the cached item's file
	 */
	public static String getCacheFilePath(APIUser user, int slot, String uid) {
		// Example: UID "u7", slot 2, item "abc" gives ".../cloud/u7-2-abc".
		return APICloudSyncProvider.getCloudDirectory() + user.getUID() + "-" + slot + "-" + uid;
	}

}

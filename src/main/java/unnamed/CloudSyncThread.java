/*
 * Runs one of two background jobs chosen by the constructor: a cloud sync loop (kind 0) or a
 * one-shot HTTP ping (any other kind). The sync loop creates the holder's provider. It then
 * repeatedly asks the server for the sync status and marks each reported slot with a .known file.
 * It loads checksum-verified slots from the local cache, downloads and caches the missing ones,
 * and decrypts every slot into one JSONObject keyed "SlotN". It acknowledges the sync when asked.
 * The resulting status and data then drive a merge task, main-thread actions and the holder's
 * release. The ping turns the map into a query string and logs any non-2xx reply.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.APICloudSyncData;
import com.zalberio.completetrainerapps.api.data.APICloudSyncStatus;
import com.zalberio.completetrainerapps.api.data.APICloudSyncUid;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.cloudsync.APICloudSyncProvider;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import org.json.JSONObject;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Response;

public final class CloudSyncThread extends Thread {

  /**
   * Selects the branch in run(): 0 runs the sync loop and any other value runs the ping; only the
   * constructors set it, each together with the matching payload type.
   */
  public final int kind;
  /**
   * Either a CloudSyncProviderHolder (kind 0) or a HashMap of query parameters (kind 1); run()
   * casts it according to kind.
   */
  public final Object payload;

  /**
   * Creates the sync thread; the provider instance is created later on this thread, not here.
   */
  public CloudSyncThread(CloudSyncProviderHolder holder) {
    super("CloudSyncThread");
    kind = 0;
    payload = holder;
  }

  /**
   * Creates the ping thread, which keeps the default thread name.
   */
  public CloudSyncThread(HashMap map) {
    super();
    kind = 1;
    payload = map;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        CloudSyncProviderHolder holder = (CloudSyncProviderHolder) payload;

        try {
          // Class.newInstance needs an accessible no-arg constructor; on any failure the thread
          // logs and ends without releasing the holder.
          holder.provider = (CloudSyncProvider) holder.providerClass.newInstance();
        } catch (Exception e) {
          Logger2.error("Can't instantiate the cloud sync provider.");
          return;
        }

        while (true) {
          // Each pass of this loop performs one full status check. Only result 2, or result 1 with
          // a successful merge, leads to another pass, and only while the holder's status is not
          // 9.
          APICloudSyncProvider provider = (APICloudSyncProvider) holder.provider;
          // Every failed step yields 9, which makes the loop release the holder and stop.
          Integer failed = 9;
          UserSession apiManager = App.instance.getSessionState();
          APIUser user = apiManager.user;
          // Ask the server for the sync status and collect the cloud slot data as JSON
          Pair<Integer, Object> checkResult;
          check: {
            if (user == null) {
              checkResult = new Pair<>(failed, null);
            } else {
              // The device's android_id is sent ByteEncoding-encoded together with the user's UID
              // and secret.
              String androidId = Settings.Secure.getString(App.instance.getApplicationContext()
                  .getContentResolver(), "android_id");
              Call<API.Envelope<APICloudSyncStatus>> statusCall = apiManager.api.getCloudSyncStatus(
                  user.getUID(), user.getSecret(), ByteEncoding.encode(androidId.getBytes()));
              Response<API.Envelope<APICloudSyncStatus>> statusResponse;
              try {
                statusResponse = statusCall.execute();
              } catch (IOException e) {
                checkResult = new Pair<>(failed, null);
                break check;
              }
              // Only an HTTP success with envelope status 0 or 1201 goes further. 1201 maps to
              // result 2 without touching any files, and every other outcome maps to 9.
              if (statusResponse.isSuccessful() && statusResponse.body() != null
                  && (statusResponse.body().status == 0 || statusResponse.body().status == 1201)) {
                if (statusResponse.body().status == 1201) {
                  checkResult = new Pair<>(2, null);
                } else {
                  // The session user is read again after the request, and a null user at this
                  // point fails the pass.
                  APIUser currentUser = apiManager.user;
                  if (currentUser == null) {
                    checkResult = new Pair<>(failed, null);
                  } else {
                    APICloudSyncStatus syncStatus = statusResponse.body().data;
                    for (APICloudSyncUid syncUid : syncStatus.uids) {
                      int slot = syncUid.slot;
                      String uid = syncUid.uid;
                      // An empty marker file, the cache path plus ".known", is created for every
                      // reported slot; creation errors are ignored and an existing marker is left
                      // unchanged.
                      File knownFile = new File(APICloudSyncProvider.getCacheFilePath(currentUser, slot, uid)
                          .concat(".known"));
                      try {
                        knownFile.createNewFile();
                      } catch (IOException e) {}
                    }
                    UserSession syncManager = App.instance.getSessionState();
                    APIUser syncUser = syncManager.user;
                    JSONObject cloudData;
                    merge: {
                      if (syncUser == null) {
                        cloudData = null;
                      } else {
                        // The cloud directory is created before any cache file is read or written.
                        Helpers.createDirectory(APICloudSyncProvider.getCloudDirectory());
                        cloudData = new JSONObject();
                        HashMap slots = new HashMap<>();
                        // Start with the slot data already stored locally
                        for (APICloudSyncUid syncUid : syncStatus.uids) {
                          File slotFile = new File(APICloudSyncProvider.getCacheFilePath(syncUser, syncUid.slot,
                              syncUid.uid));
                          if (slotFile.exists()) {
                            APICloudSyncData localData = null;
                            try {
                              Source source = Okio.source(slotFile);
                              BufferedSource bufferedSource = Okio.buffer(source);
                              JsonAdapter<APICloudSyncData> adapter = provider.dataStore;
                              try {
                                localData = adapter.fromJson(JsonReader.of(bufferedSource));
                              } finally {
                                bufferedSource.close();
                              }
                            } catch (Exception e) {}
                            // Unreadable or unparsable cache files are skipped, so that slot
                            // counts as missing and is downloaded below.
                            if (localData == null) {
                              continue;
                            }
                            String slotContent = localData.data;
                            long checksum = localData.checksum;
                            // A cached slot is kept only if the CRC32 of its UTF-8 data equals its
                            // stored checksum; a mismatching file is dropped, so that slot is
                            // downloaded too.
                            CRC32 crc = new CRC32();
                            crc.update(slotContent.getBytes(Charset.forName("UTF-8")));
                            if (crc.getValue() == checksum) {
                              // The map is keyed by the slot number read from the file contents,
                              // not by the status entry's slot.
                              slots.put(localData.slot, localData);
                            }
                          }
                        }
                        // Builds a comma list of slots with no verified local copy, e.g. slots 0
                        // and 2 missing gives "0,2"; it is empty when all are present, and then no
                        // request is made.
                        StringBuilder missingBuilder = new StringBuilder();
                        String separator = "";
                        for (APICloudSyncUid syncUid : syncStatus.uids) {
                          if (slots.get(syncUid.slot) == null) {
                            missingBuilder.append(separator);
                            missingBuilder.append(syncUid.slot);
                            separator = ",";
                          }
                        }
                        String missingSlots = missingBuilder.toString();
                        fetch: {
                          // Download the slots that are not available locally
                          if (!TextUtils.isEmpty(missingSlots)) {
                            APIUser fetchUser = syncManager.user;
                            if (fetchUser == null) {
                              break fetch;
                            }
                            // Only the missing slots are requested, tied to the status reply's
                            // syncId; any network, HTTP or envelope failure leaves fetch, and
                            // cloudData ends up null.
                            Call<API.Envelope<List<APICloudSyncData>>> fetchCall = syncManager.api.getCloudSyncData(
                                fetchUser.getUID(), fetchUser.getSecret(), syncStatus.syncId, missingSlots);
                            Response<API.Envelope<List<APICloudSyncData>>> fetchResponse;
                            try {
                              fetchResponse = fetchCall.execute();
                            } catch (IOException e) {
                              break fetch;
                            }
                            if (!fetchResponse.isSuccessful() || fetchResponse.body() == null
                                || fetchResponse.body().status != 0) {
                              break fetch;
                            }
                            syncUser = syncManager.user;
                            if (syncUser == null) {
                              break fetch;
                            }
                            // Each downloaded slot that passes the same CRC32 check is added to
                            // the map and written to the local cache. The first mismatch is
                            // reported and abandons the pass, while slots cached before it stay
                            // cached.
                            for (APICloudSyncData slotData : fetchResponse.body().data) {
                              String slotContent = slotData.data;
                              long checksum = slotData.checksum;
                              CRC32 crc = new CRC32();
                              crc.update(slotContent.getBytes(Charset.forName("UTF-8")));
                              if (crc.getValue() == checksum) {
                                slots.put(slotData.slot, slotData);
                                provider.cacheSyncData(syncUser, slotData);
                                continue;
                              }
                              ErrorReporter.report(new RuntimeException("Slot data CRC checksum error. User: "
                                  + syncUser.getUID() + ", slot: " + slotData.slot
                                  + ", UID: " + slotData.uid));
                              break fetch;
                            }
                          }
                          // Every collected slot, local or downloaded, is decoded, decrypted and
                          // parsed into JSON under "Slot" plus its number, e.g. slot 2 becomes
                          // "Slot2". A single failure discards all data by leaving fetch.
                          for (Object value : slots.values()) {
                            APICloudSyncData slotData = (APICloudSyncData) value;
                            try {
                              JSONObject slotJson = new JSONObject(ResourceUtils.decrypt(new String(ByteEncoding.decode(slotData.data)),
                                  "".toCharArray()));
                              cloudData.put("Slot" + slotData.slot, slotJson);
                            } catch (Exception e) {
                              ErrorReporter.log("APICloudSyncProvider: Cannot decrypt cloud sync data into JSON. User: "
                                  + syncUser.getUID() + ", slot: " + slotData.slot
                                  + ", UID: " + slotData.uid);
                              ErrorReporter.report(e);
                              break fetch;
                            }
                          }
                          // Reached only when every step succeeded; it skips the reset below and
                          // keeps cloudData.
                          break merge;
                        }
                        // Reached by any break out of fetch, including a missing user before the
                        // download.
                        cloudData = null;
                      }
                    }
                    acknowledged: {
                      // Acknowledgement runs even when cloudData is null. When it is required and
                      // the user is gone or the call fails, the pass fails regardless of the
                      // collected data.
                      if (syncStatus.needsToBeAcknowledged) {
                        UserSession ackManager = App.instance.getSessionState();
                        APIUser ackUser = ackManager.user;
                        send: {
                          if (ackUser != null) {
                            Context applicationContext = App.instance.getApplicationContext();
                            String deviceId = Settings.Secure.getString(applicationContext.getContentResolver(),
                                "android_id");
                            String deviceName = Helpers.getDeviceName(applicationContext);
                            // Device id and device name are each sent as ByteEncoding-encoded
                            // bytes along with the syncId.
                            Call<API.Envelope<Object>> ackCall = ackManager.api.acknowledgeCloudSync(ackUser.getUID(),
                                ackUser.getSecret(), syncStatus.syncId,
                                ByteEncoding.encode(deviceId.getBytes()), ByteEncoding.encode(deviceName.getBytes()));
                            Response<API.Envelope<Object>> ackResponse;
                            try {
                              ackResponse = ackCall.execute();
                            } catch (IOException e) {
                              break send;
                            }
                            if (ackResponse.isSuccessful() && ackResponse.body() != null
                                && ackResponse.body().status == 0) {
                              break acknowledged;
                            }
                          }
                        }
                        checkResult = new Pair<>(failed, null);
                        break check;
                      }
                    }
                    // Result 1 carries the JSON to the merge below; null data gives 9.
                    if (cloudData == null) {
                      checkResult = new Pair<>(failed, null);
                    } else {
                      checkResult = new Pair<>(1, cloudData);
                    }
                  }
                }
              } else {
                checkResult = new Pair<>(failed, null);
              }
            }
          }
          int status = checkResult.first;
          Object data = checkResult.second;

          if (status == 9) {
            holder.release();
            break;

          } else if (status == 4) {
            // Result 4 is treated as an error for this provider and ends the loop without
            // releasing the holder.
            Errors.fail("APICloudSyncProvider doesn't need manual conflict resolution");
            break;

          } else if (status == 2) {
            // For 1201 the loop runs the status check again unless the holder's status has become
            // 9.
            if (CloudSyncProviderHolder.getStatus(holder) == 9) {
              holder.release();
              break;
            }

          } else if (status == 1) {
            JSONObject cloudData = (JSONObject) data;

            // Merge only if at least one slot holds data
            int mergeResult = 1;
            // Scans Slot0 to Slot3, and the first slot with a non-null value triggers one merge of
            // the whole JSON before the scan stops. The merge runs as a TaskRunner task; this
            // thread blocks on await and then reads mergingStatus, which was handed to the task.
            for (int i = 0; i < 4; i++) {
              if (cloudData.has("Slot" + i) && !cloudData.isNull("Slot" + i)) {
                AtomicInteger mergingStatus = new AtomicInteger(0);
                long taskId = TaskRunner.getInstance().submit("CloudSyncDataHelper.mergeCloudDataWithLocalData", new DispatchTask(10, cloudData, mergingStatus));
                TaskRunner.getInstance().await(taskId);
                mergeResult = mergingStatus.get();
                break;
              }
            }

            // Merge result 3 passes the holder to a MergeRetryAction on the main thread and ends
            // the loop without releasing it here.
            if (mergeResult == 3) {
              App.postToMain(new MergeRetryAction(holder, 1));
              break;
            }

            // Any merge result other than 1 or 3 releases the holder and stops.
            if (mergeResult != 1) {
              holder.release();
              break;
            }

            // After a successful merge a DelayedAction(8) is posted to the main thread, and the
            // loop repeats unless the holder's status is now 9.
            App.postToMain(new DelayedAction(8));

            if (CloudSyncProviderHolder.getStatus(holder) == 9) {
              holder.release();
              break;
            }
          }
        }
      break;
      }

      default: {
        HashMap parameters = (HashMap) payload;

        // Base endpoint; each map entry is appended as a query parameter, with keys and values
        // cast to String.
        String urlStr = "https://pagead2.googlesyndication.com/pagead/gen_204?id=gmob-apps";

        Uri.Builder uri = Uri.parse(urlStr).buildUpon();
        for (String param : (Set<String>) parameters.keySet()) {
          uri.appendQueryParameter(param, (String) parameters.get(param));
        }
        urlStr = uri.build().toString();

        HttpURLConnection urlConnection = null;
        try {
          urlConnection = (HttpURLConnection) new URL(urlStr).openConnection();
          // Reading the response code sends the request; codes 200 to 299 pass without a warning,
          // and the body is never read.
          int statusCode = urlConnection.getResponseCode();
          if (statusCode < 200 || statusCode >= 300) {
            Log.w("HttpUrlPinger", "Received non-success response code " + statusCode + " from pinging URL: " + urlStr);
          }
          return;
        } catch (IndexOutOfBoundsException e) {
          Log.w("HttpUrlPinger", "Error while parsing ping URL: " + urlStr + ". " + e.getMessage(), e);
          return;
        } catch (IOException | RuntimeException e) {
          Log.w("HttpUrlPinger", "Error while pinging URL: " + urlStr + ". " + e.getMessage(), e);
          return;
        } finally {
          // Disconnects on every exit path, including the early returns.
          if (urlConnection != null) {
            urlConnection.disconnect();
          }
        }
      }
    }
  }
}

package unnamed;

import android.content.Context;
import android.provider.Settings;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.APICloudSyncData;
import com.zalberio.completetrainerapps.api.data.APICloudSyncUid;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.cloudsync.APICloudSyncProvider;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * One run of the cloud sync, shared by its threads: the provider class to use and the provider
 * the sync thread made from it.
 * <p>
 * getStatus is the upload step, run after the download and merge: the slots changed here are
 * built, encrypted and sent. It answers 9 when the run is over, or 1 when the server holds data
 * this device has not merged yet (the upload is refused with status 1203), so that the thread
 * downloads again.
 */
public final class CloudSyncProviderHolder {

    public final SyncTask syncTask;
    public final Class providerClass;
    public CloudSyncProvider provider;
    /**
     * Set when an upload failed, so that release keeps the changes pending.
     */
    public boolean failed;
    public boolean released;

    public CloudSyncProviderHolder(SyncTask syncTask, Class providerClass) {
        this.syncTask = syncTask;
        this.providerClass = providerClass;
    }

    public static int getStatus(CloudSyncProviderHolder holder) {
        SyncTask syncTask = holder.syncTask;
        int slots = syncTask.pendingSlots;
        if (slots == 0) {
            return 9;
        }
        UserSession session = App.instance.getSessionState();
        APIUser user = session.user;
        if (user == null) {
            holder.failed = true;
            return 9;
        }
        try {
            Context context = App.instance.getApplicationContext();
            String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            String deviceId = ByteEncoding.encode(androidId.getBytes());
            JSONObject cloudData = Toaster.buildCloudData();
            for (int slot = 0; slot < 4; slot++) {
                if (cloudData.isNull("Slot" + slot)) {
                    continue;
                }
                String json = cloudData.getJSONObject("Slot" + slot).toString();
                APICloudSyncData slotData = new APICloudSyncData();
                slotData.slot = slot;
                slotData.data = ByteEncoding.encode(ResourceUtils.encrypt(json, "".toCharArray()).getBytes(Charset.forName("UTF-8")));
                CRC32 crc = new CRC32();
                crc.update(slotData.data.getBytes(Charset.forName("UTF-8")));
                slotData.checksum = crc.getValue();
                Response<API.Envelope<APICloudSyncUid>> response = session.api.uploadCloudSyncData(
                        user.getUID(), user.getSecret(), deviceId, slot, slotData.data, slotData.checksum).execute();
                if (!response.isSuccessful() || response.body() == null) {
                    holder.failed = true;
                    return 9;
                }
                if (response.body().status == 1203) {
                    return 1;
                }
                if (response.body().status != 0) {
                    holder.failed = true;
                    return 9;
                }
                slotData.uid = response.body().data.uid;
                // The uploaded slot is kept like a downloaded one, so it is not fetched back.
                if (holder.provider instanceof APICloudSyncProvider) {
                    Helpers.createDirectory(APICloudSyncProvider.getCloudDirectory());
                    ((APICloudSyncProvider) holder.provider).cacheSyncData(user, slotData);
                }
            }
            Toaster.commitSlotData(cloudData);
            syncTask.clearPendingSlots(slots);
            return 9;
        } catch (Exception e) {
            ErrorReporter.log("Cloud sync upload failed: " + e);
            holder.failed = true;
            return 9;
        }
    }

    /**
     * Ends the run: the sync task is told how it went.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        syncTask.onSyncEnded(this);
    }
}

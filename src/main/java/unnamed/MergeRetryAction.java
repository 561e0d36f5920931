package unnamed;

/**
 * Posted by the cloud-sync thread when the downloaded data brought nothing new. Runs on the main
 * thread: local changes still waiting are uploaded on a thread of their own, otherwise the sync
 * ends.
 * Only kind 1 exists.
 */
public final class MergeRetryAction implements Runnable {

    public final CloudSyncProviderHolder holder;
    public final int kind;

    public MergeRetryAction(CloudSyncProviderHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (holder.syncTask.pendingSlots == 0) {
            holder.release();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A refused upload (the server moved on meanwhile) starts a whole new round.
                if (CloudSyncProviderHolder.getStatus(holder) == 9) {
                    holder.release();
                } else {
                    new CloudSyncThread(holder).start();
                }
            }
        }, "CloudSyncUpload").start();
    }
}

/*
 * Under the client's lock, registers the pending source, hooks a completion listener for it,
 * counts one more connection and starts a connection with the callback.
 */
package unnamed;

public final class ConnectTask extends ServiceTask {
    public final TaskSource pending;
    public final ServiceCallback callback;
    public final ServiceClient client;

    public ConnectTask(ServiceClient client, TaskSource base, TaskSource pending, ServiceCallback callback) {
        super(base);
        this.pending = pending;
        this.callback = callback;
        this.client = client;
    }

    @Override
    public final void connect() {
        synchronized (client.lock) {
            client.pendingSources.add(pending);
            pending.task.addCompletionListener(new SourceCompletionListener(client, pending));
            // A count that was already above zero is only logged; the connection is still started.
            if (client.connectionCount.getAndIncrement() > 0) {
                client.logger.log("Already connected to the service.");
            }
            ServiceClient.startConnection(client, callback);
        }
    }
}

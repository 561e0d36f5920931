/*
 * Holds the transport's event stores, clock and encoder, and turns TransportEvents into
 * TransportJobs bound to this runtime. initialize() builds a single static component, and
 * getInstance() returns the runtime that component supplies, or logs a warning and returns null
 * before initialization. Construction also queues an InitializeTask on the executor held by the
 * given LayoutHelper.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public final class TransportRuntime {

  public final EventStore eventStore;
  public final EventStore getCachedSPHolder;// Initialized during constructor
  public final Clock transportConfig;// Initialized during constructor
  public final EventEncoder flushDataToStorage;// Initialized during constructor
  public static volatile TransportRuntimeComponent instance;

  public TransportRuntime(EventStore eventStore, EventStore getCachedSPHolder, Clock transportConfig, EventEncoder flushDataToStorage, LayoutHelper flushPreviousQueueConsumer) {
    this.eventStore = eventStore;
    this.getCachedSPHolder = getCachedSPHolder;
    this.transportConfig = transportConfig;
    this.flushDataToStorage = flushDataToStorage;
    ((Executor) flushPreviousQueueConsumer.owner).execute(new InitializeTask(15, flushPreviousQueueConsumer));
  }

  public static TransportRuntime getInstance() {
    TransportRuntimeComponent component = instance;
    if (component != null) {
      return (TransportRuntime) component.stateC.get();
    } else {
      Logger2.warn("Not initialized!");
      return null;
    }
  }

  public static void initialize(Context arg) {
    // Double-checked locking on the class, together with the volatile field, builds the component
    // once, and repeat calls do nothing.
    if (instance == null) {
      synchronized (TransportRuntime.class) {
        if (instance == null) {
          TransportRuntimeBuilder transportRuntimeBuilder = new TransportRuntimeBuilder();
          // getClass() throws a NullPointerException for a null context before anything is stored.
          arg.getClass();
          transportRuntimeBuilder.context = arg;
          instance = transportRuntimeBuilder.build();
        }
      }
    }
  }

  public final TransportJob createTransportEvent(TransportEvent event) {
    Set<Encoding> m;
    // Non-null events get a read-only view of TransportEvent.ENCODINGS; only otherwise is a single
    // proto encoding used.
    if (event instanceof TransportEvent) {
      Set<Encoding> supported = TransportEvent.ENCODINGS;
      m = Collections.unmodifiableSet(supported);
    } else {
      m = Collections.singleton(new Encoding("proto"));
    }
    RequestBuilder r = TransportRequest.builder();
    event.getClass();
    r.transportName = "";


    String str = event.prefix;
    String str2 = event.suffix;
    // Payload is null only when both prefix and suffix are null. Otherwise a null suffix becomes
    // empty, and the parts are joined with the two literal separators and encoded as UTF-8 bytes.
    if (str2 == null && str == null) {
      r.payload = null;
    } else {
      if (str2 == null) {
        str2 = "";
      }
      Charset utf8 = Charset.forName("UTF-8");
      r.payload = BarPatternHelper.join("1$", str, "\\", str2).getBytes(utf8);
    }

    TransportRequest request = r.build();
    return new TransportJob(m, request, this);
  }
}

/*
 * Encodes a ClientMetrics by adding its window, log-source metrics, global metrics and app
 * namespace to an EncoderContext, each under a static FieldDescriptor. Each descriptor pairs the
 * field name with a ProtoFieldTag annotation carrying the tags 1 to 4 in that order.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public final class ClientMetricsEncoder implements Encoder {
    public static final ClientMetricsEncoder INSTANCE = new ClientMetricsEncoder();
    public static final FieldDescriptor WINDOW_KEY;
    public static final FieldDescriptor LOG_SOURCE_METRICS_KEY;
    public static final FieldDescriptor GLOBAL_METRICS_KEY;
    public static final FieldDescriptor APP_NAMESPACE_KEY;

    @Override
    public final void encode(Object obj, Object dataEncoder) throws IOException {
        ClientMetrics clientMetrics = (ClientMetrics) obj;
        // Both casts throw ClassCastException for other types.
        EncoderContext objectEncoder = (EncoderContext) dataEncoder;
        objectEncoder.add(WINDOW_KEY, clientMetrics.window);
        objectEncoder.add(LOG_SOURCE_METRICS_KEY, clientMetrics.logSourceMetrics);
        objectEncoder.add(GLOBAL_METRICS_KEY, clientMetrics.globalMetrics);
        objectEncoder.add(APP_NAMESPACE_KEY, clientMetrics.appNamespace);
    }

    static {
        // Each descriptor gets a fresh one-entry map keyed by ProtoFieldAnnotation.class, copied
        // again and wrapped unmodifiable, so its tag cannot change later.
        ProtoFieldTag clientMetricsEncoder = new ProtoFieldTag(1);
        HashMap hashMap = new HashMap();
        hashMap.put(ProtoFieldAnnotation.class, clientMetricsEncoder);
        WINDOW_KEY = new FieldDescriptor("window", Collections.unmodifiableMap(new HashMap(hashMap)));
        clientMetricsEncoder = new ProtoFieldTag(2);
        hashMap = new HashMap();
        hashMap.put(ProtoFieldAnnotation.class, clientMetricsEncoder);
        LOG_SOURCE_METRICS_KEY = new FieldDescriptor("logSourceMetrics", Collections.unmodifiableMap(new HashMap(hashMap)));
        clientMetricsEncoder = new ProtoFieldTag(3);
        hashMap = new HashMap();
        hashMap.put(ProtoFieldAnnotation.class, clientMetricsEncoder);
        GLOBAL_METRICS_KEY = new FieldDescriptor("globalMetrics", Collections.unmodifiableMap(new HashMap(hashMap)));
        clientMetricsEncoder = new ProtoFieldTag(4);
        hashMap = new HashMap();
        hashMap.put(ProtoFieldAnnotation.class, clientMetricsEncoder);
        APP_NAMESPACE_KEY = new FieldDescriptor("appNamespace", Collections.unmodifiableMap(new HashMap(hashMap)));
    }
}

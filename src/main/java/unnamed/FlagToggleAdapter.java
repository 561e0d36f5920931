package unnamed;

/**
 * Adapter that delegates to another adapter, enabling a reader or writer flag while the delegate runs
 */
public final class FlagToggleAdapter extends JsonAdapter {
    /*Toggle flag...
     * - 0: serializeNulls
     * - 1: failOnUnknown*/
    public final int toggleMode;
    public final JsonAdapter delegate;

    /**
     * Creates a new constant-toggle adapter
     * @param delegate the target adapter to wrap with the toggle feature
     * @param mode the flag's mode
     */
    public FlagToggleAdapter(JsonAdapter delegate, int mode) { this.toggleMode=mode; this.delegate = delegate; }

    /**
     * Invokes the wrapped {@link JsonAdapter#fromJson(JsonReader)}, with failOnUnknown enabled in mode 1
     * @param reader the reader to read the value from
     */
    @Override public Object fromJson(JsonReader reader) {
        // Mode 0 reads with the reader unchanged; any other mode turns on failOnUnknown for the
        // call.
        switch (toggleMode) {
            case 0: return delegate.fromJson(reader);
            default:
                boolean oldFailOnUnknown = reader.failOnUnknown;
                reader.failOnUnknown = true;
                // The finally restores the caller's setting even if the delegate throws, so the
                // flag does not carry over to later reads.
                try { return delegate.fromJson(reader); }
                finally { reader.failOnUnknown = oldFailOnUnknown; }
        }
    }

    /**
     * Invokes the wrapped {@link JsonAdapter#isLenient()}
     */
    @Override public boolean isLenient() {
        // Neither mode changes leniency.
        switch (toggleMode) {
            case 0: return delegate.isLenient();
            default: return delegate.isLenient();
        }
    }

    /**
     * Invokes the wrapped {@link JsonAdapter#toJson(JsonWriter2, Object)}, with serializeNulls enabled in mode 0
     * @param writer the writer to write the value to
     * @param value the Java object to encode as JSON
     */
    @Override public void toJson(JsonWriter2 writer, Object value) {
        switch (toggleMode) {
            case 0:
                // The previous value is saved so that writing resumes with the caller's setting
                // once the delegate is done.
                boolean oldSerializeNulls = writer.serializeNulls;
                writer.serializeNulls = true;
                try { delegate.toJson(writer, value); }
                finally { writer.serializeNulls = oldSerializeNulls; }
                break;
            default:
                delegate.toJson(writer, value);
                break;
        }
    }

    @Override public String toString() {
        // Any mode other than 0 is reported as failOnUnknown, which matches how fromJson treats
        // it.
        switch (toggleMode) {
            case 0: return delegate + ".serializeNulls()";
            default: return delegate + ".failOnUnknown()";
        }
    }
}

package unnamed;

// Forwards each emitted value to the block and passes on its suspension marker.
public final class SuspendInvoker implements Collector {
    public final SuspendBlock block;

    public SuspendInvoker(SuspendBlock block) {
        this.block = block;
    }

    @Override
    public final Object emit(Object value, CoroutineContinuation continuation) {
        Object result = block.invoke(continuation, value);
        if (result == CoroutineState.COROUTINE_SUSPENDED) {
            return result;
        }
        return UnitResult.INSTANCE;
    }
}

/*
 * Function reference to RhythmEmitter.emit, taking a receiver, a value and a continuation; EMITTER
 * is a shared instance, and invoke casts the receiver and forwards the call.
 */
package unnamed;

public final class EmitFunctionReference extends FunctionReferenceBase
implements EmitInterface {
    public static final EmitFunctionReference EMITTER = new EmitFunctionReference(3, RhythmEmitter.class, "emit", "emit(Ljava/lang/Object;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0);

    public EmitFunctionReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object receiver, Object value, CoroutineContinuation continuation) {
        return ((RhythmEmitter) receiver).emit(value, continuation);
    }
}

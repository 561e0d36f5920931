/*
 * A function-reference object bound to a receiver: invoke makes one no-argument call on that
 * receiver and returns the shared UnitValue instance. The constructor passes the reference
 * metadata to FunctionReferenceBase and keeps kind, which invoke switches on.
 */
package unnamed;

public final class ActivityInvoker extends FunctionReferenceBase implements NoArgFunction {
    public final int kind;

    public ActivityInvoker(int arity, Object receiver, Class owner, String name, String signature, int flags, int modifiers, int kind) {
        super(arity, receiver, owner, name, signature, flags, modifiers);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        UnitValue unit = UnitValue.INSTANCE;
        Object object0 = this.receiver;
        switch(this.kind) {
            case 0: {
                ((androidx.activity.a)object0).f();
                return unit;
            }
            default: {
                ((androidx.activity.a)object0).f();
                return unit;
            }
        }
    }
}

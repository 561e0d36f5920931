/*
 * Callable that returns a new ResultSnapshot on each call, wrapping source.first when type is 0
 * and source.second for any other type.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class ResultCallable implements Callable {
    public final int type;
    public final ResultSource source;

    public ResultCallable(ResultSource source, int type) {
        this.type = type;
        this.source = source;
    }

    @Override
    public final Object call() {
        switch(this.type) {
            case 0:
                {
                    return new ResultSnapshot(this.source.first);
                }
            default:
                {
                    return new ResultSnapshot(this.source.second);
                }
        }
    }
}

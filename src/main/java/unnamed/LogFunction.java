/*
 * Implements the script function "log". A single argument is evaluated as the message and logged
 * at level 3. With two or more, the first is a numeric code mapped to a level, the second is the
 * message, and up to three more evaluated strings go to the logger as a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogFunction extends ScriptFunction {
    public final LogBridge bridge;
    public final boolean newLine;
    public final boolean usesStderr;

    public LogFunction(LogBridge bridge, boolean newLine, boolean usesStderr) {
        super("log");
        this.bridge = bridge;
        this.newLine = newLine;
        this.usesStderr = usesStderr;
    }

    @Override // unnamed.ScriptFunction
    public final ScriptValue execute(AppHelper appHelper, List list) {
        ArgumentUtils.checkMinArguments(list, 1, "log");
        int size = list.size();
        UndefinedValue undefined = ScriptValue.UNDEFINED;
        LogBridge bridge = this.bridge;
        // A single argument is the message itself, with no level code and an empty extra list.
        if (size == 1) {
            String message = ((Evaluator) appHelper.handler).evaluate(appHelper, (ScriptValue) list.get(0)).asString();
            ((Logger) bridge.logger).log(3, message, Collections.EMPTY_LIST, this.newLine, this.usesStderr);
            return undefined;
        }
        int i = 2;
        int level = 3;
        // Maps code 2 to 4, 3 to 1, 5 to 5 and 6 to 2; code 4 and any other number keep level 3.
        switch (ArgumentUtils.toInt(((Evaluator) appHelper.handler).evaluate(appHelper, (ScriptValue) list.get(0)).asNumber())) {
            case 2:
                level = 4;
                break;
            case 3:
                level = 1;
                break;
            case 4:
            default:
                break;
            case 5:
                level = 5;
                break;
            case 6:
                level = 2;
                break;
        }
        String message = ((Evaluator) appHelper.handler).evaluate(appHelper, (ScriptValue) list.get(1)).asString();
        if (list.size() == 2) {
            ((Logger) bridge.logger).log(level, message, Collections.EMPTY_LIST, this.newLine, this.usesStderr);
            return undefined;
        }
        ArrayList arrayList = new ArrayList();
        // Caps the index at 5, so with seven arguments only indices 2, 3 and 4 are evaluated and
        // the rest are never evaluated.
        int min = Math.min(list.size(), 5);
        while (i < min) {
            arrayList.add(((Evaluator) appHelper.handler).evaluate(appHelper, (ScriptValue) list.get(i)).asString());
            i++;
        }
        ((Logger) bridge.logger).log(level, message, arrayList, this.newLine, this.usesStderr);
        return undefined;
    }
}

/*
 * Holds a static encoder set up for rollout data, and parses one rollout assignment from a JSON
 * string.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RolloutParser {
    public static final OverlayHelper ENCODER;

    static {
        EncoderConfig config = new EncoderConfig();
        Class<RolloutParser> cls = RolloutParser.class;
        RolloutAssignmentEncoder encoder = RolloutAssignmentEncoder.INSTANCE;
        // The same RolloutAssignmentEncoder serves both this class and RolloutAssignment.
        config.register(cls, encoder);
        config.register(RolloutAssignment.class, encoder);
        ENCODER = new OverlayHelper(15, config);
    }

    public static RolloutAssignment parseRolloutAssignment(String str) throws JSONException {
        // Each of the five fields is required; a missing key or an unconvertible value makes
        // JSONObject throw JSONException.
        JSONObject json = new JSONObject(str);
        String rolloutId = json.getString("rolloutId");
        String parameterKey = json.getString("parameterKey");
        String parameterValue = json.getString("parameterValue");
        String variantId = json.getString("variantId");
        long templateVersion = json.getLong("templateVersion");
        // Values are capped at 256 characters; a 300-character value keeps only its first 256.
        if (parameterValue.length() > 256) {
            parameterValue = parameterValue.substring(0, 256);
        }
        return new RolloutAssignment(rolloutId, parameterKey, parameterValue, variantId, templateVersion);
    }
}

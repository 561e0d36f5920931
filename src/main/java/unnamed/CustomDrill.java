/*
 * CustomDrill holds a drill's type, its custom name and description, a table of named integer or
 * integer-array properties, and a DrillConfig that is loaded lazily. The string constructor parses
 * the "type|key=value|..." text that serialize writes. getDrillConfig decodes the stored
 * "drillConfig" property into config on first use; once config is set, serialize encodes config
 * instead of that property. getDescription and getHtmlDescription build text from the config
 * through joinTimeSignatures and describeSimpleElements. compareDrills rates how far two drills
 * differ, and the last drill of each type is kept as a serialized string in the preference
 * "lastCustomDrill_<type>".
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.Tuplet;
import com.zalberio.utils.Base64DecoderException;
import com.squareup.moshi.JsonAdapter;

import org.apache.commons.text.StringEscapeUtils;

import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class CustomDrill {
    /**
     * Both checking constructors reject a type unknown to DrillUtils.getDrillDestination; setType
     * and copyDrillSettings store a type without that check.
     */
    public int type;
    /**
     * Stored as given by the parsing constructor; getCustomName HTML4-unescapes it on the way out.
     */
    public String customName;
    public String customDescription;
    /**
     * Keys are property names. Values are Integer or Integer[], except "drillConfig", which holds
     * the encoded config text until getDrillConfig turns it into config. Hashtable rejects null
     * keys and values, so every stored value is non-null.
     */
    public final Hashtable properties = new Hashtable();
    /**
     * Null until getDrillConfig or copyDrillSettings sets it. When set, it wins over the
     * "questions" property in getProperty and serialize, and over the "drillConfig" property in
     * serialize and getDrillConfig.
     */
    public DrillConfig config;

    public CustomDrill() {
    }

    /**
     * Only types known to DrillUtils.getDrillDestination are accepted; "throw null" raises a
     * NullPointerException.
     */
    public CustomDrill(int type) {
        if(DrillUtils.getDrillDestination(type) == null) {
            Logger2.error("Not a valid type");
            throw null;
        }
        this.type = type;
    }

    public CustomDrill(String customDrillString) {
        String propString;
        Object value;

        // A null string leaves an empty drill: type 0, no properties, no name and no config.
        if(customDrillString == null) {
            return;
        }

        String tag = Constants.tag;
        // String.split takes a regex, so the pipe is escaped. Trailing empty parts are dropped, so
        // a string made only of pipes, such as "||", gives an empty array.
        String[] propArray = customDrillString.split("\\|");
        if(propArray.length == 0) {
            Logger2.error("Not a valid custom drill string: " + customDrillString);
            throw null;
        }

        // First property is always the type
        try {
            int type = Integer.parseInt(propArray[0]);

            if(DrillUtils.getDrillDestination(type) == null) {
                Logger2.error("Not a valid type");
                throw null;
            }

            this.type = type;
        } catch(NumberFormatException nfe) {
            Logger2.error("Not a valid type. Custom drill string: " + customDrillString);
            throw null;
        }

        for(int i = 1; i < propArray.length; i++) {
            propString = propArray[i];
            // The limit of 2 splits only at the first "=", so a value may contain "=":
            // "customName=a=b" gives the name "customName" and the value "a=b". A part with no "="
            // fails.
            String[] valueArray = propString.split("=", 2);
            if(valueArray.length != 2) {
                Logger2.error("Not a valid property string: " + propString + ". CustomDrill string was: " + customDrillString);
                throw null;
            }

            String propName = valueArray[0];
            String propValueString = valueArray[1];

            // Names are matched ignoring case. The config text is only stored here and is decoded
            // later by getDrillConfig.
            if(propName.equalsIgnoreCase("customName")) {
                this.customName = propValueString;
            } else if(propName.equalsIgnoreCase("customDescription")) {
                this.customDescription = propValueString;
            } else if(propName.equalsIgnoreCase("drillConfig")) {
                this.properties.put("drillConfig", propValueString);
            } else if(propValueString.contains(",")) {
                String[] propValueArray = propValueString.split(",");
                Integer[] propValues = new Integer[propValueArray.length];
                for(int j = 0; j < propValueArray.length; j++) {
                    try {
                        propValues[j] = Integer.parseInt(propValueArray[j]);
                    } catch(NumberFormatException nfe) {
                        Logger2.error("Not a valid property array value: " + propValueString + ". " +
                                "CustomDrill string was: " + customDrillString);
                        throw null;
                    }

                }
                value = propValues;
                this.properties.put(propName, value);
            } else {
                try {
                    // An empty value such as "x=" fails parseInt and is rejected like any other
                    // non-number.
                    value = Integer.parseInt(propValueString);
                } catch(NumberFormatException nfe) {
                    Logger2.error("Not a valid property value: " + propValueString + ". CustomDrill string was: " + customDrillString);
                    throw null;
                }
                this.setProperty(propName, (Integer) value);
            }
        }
    }

    public String getTypeName() {
        // Looks up the resource named from the type, e.g. type 3 reads "drill_type_3".
        return AppHelper.getStringResource("drill_type_" + this.type);
    }

    public String getCustomName() {
        // Returns null for a null or empty name; otherwise HTML4 entities are decoded, so "&amp;"
        // is shown as "&".
        return this.customName != null && !this.customName.isEmpty() ? StringEscapeUtils.UNESCAPE_HTML4.translate(this.customName) : null;
    }

    public String getCustomDescription() {
        return this.customDescription != null && !this.customDescription.isEmpty() ? StringEscapeUtils.UNESCAPE_HTML4.translate(this.customDescription) : null;
    }

    /**
     * The name "questions", in any case, is answered from config.numberOfQuestions once config is
     * loaded, so that value never reaches the table. The fallback is used only when the key is
     * absent.
     */
    public Integer getProperty(String name, Integer fallback) {
        Integer defValue;
        if(name.equalsIgnoreCase("questions") && this.config != null) {
            defValue = this.config.numberOfQuestions;
        } else if(this.properties.containsKey(name)) {
            defValue = (Integer) this.properties.get(name);
        } else {
            defValue = fallback;
        }
        return defValue;
    }

    public void setCustomDescription(String text) {
        if(text == null) {
            this.customDescription = null;
            return;
        }

        // "|" and "=" separate parts and values in serialize, so they are removed to keep the
        // stored text parseable. The cut to 512 characters happens before escaping, so the stored
        // text can be longer than 512.
        String description = text.replace("|", "").replace("=", "");
        if(description.length() > 512) {
            description = description.substring(0, 512);
        }
        this.customDescription = StringEscapeUtils.ESCAPE_HTML4.translate(description);
    }

    public void setProperty(String name, Integer value) {
        this.properties.put(name, value);
    }

    public void putInt(String name, int value) {
        setProperty(name, value);
    }

    /**
     * The fallback is boxed for getProperty and the result is unboxed.
     */
    public int getInt(String name, int fallback) {
        return getProperty(name, fallback);
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Counts the edits of a stored drill. */
    public void setVersion() {
        // A missing version counts as 0, so the first call stores 1.
        setProperty("version", getProperty("version", 0) + 1);
    }

    /** Counts the edits that make the scores made on a stored drill obsolete. */
    public void setScoringVersion() {
        setProperty("scoringVersion", getProperty("scoringVersion", 0) + 1);
    }

    /**
     * Stores this drill under its key in the custom drills store. Returns true once written.
     */
    public boolean writeFile(Context context, String uid) {
        ValueUtils.saveCustomDrill(uid, this);
        return true;
    }

    /**
     * Copies what the editor sets (type, properties, config, name and description) from one
     * drill to another. Properties the source doesn't have, such as a stored score, are kept.
     */
    public static void copyDrillSettings(CustomDrill from, CustomDrill to) {
        // The config object itself is shared, not duplicated, and calling getDrillConfig may
        // decode and cache the source's config first. putAll also shares any Integer[] arrays
        // between the two tables.
        to.type = from.type;
        to.properties.putAll(from.properties);
        to.config = from.getDrillConfig();
        to.customName = from.customName;
        to.customDescription = from.customDescription;
    }

    /**
     * Writes the type, then "|key=value" for each property except "drillConfig" (and except
     * "questions" while config is loaded). Then come "|questions=N" when config is loaded, the
     * name and description when non-empty, and always "|drillConfig=" last. The output is the
     * format the string constructor reads.
     */
    public String serialize() {
        String str;
        String key;
        Object value;
        String notesPerBar;
        Integer[] values;
        Hashtable properties = this.properties;
        // Hashtable key iterators fail fast, so a change to properties during the loop throws
        // ConcurrentModificationException. The whole string is then rebuilt from the start until
        // one pass finishes.
        while(true) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(this.type);
                Set keySet = properties.keySet();
                for(String o : (Set<String>) keySet) {
                    key = o;
                    // The config text is skipped here so it can be written as the final part.
                    if(key.equalsIgnoreCase("drillConfig")) {
                        continue;
                    }
                    if(this.config != null && key.equalsIgnoreCase("questions")) {
                        continue;
                    }
                    sb.append("|");
                    sb.append(key);
                    sb.append("=");
                    value = properties.get(key);
                    if(value instanceof Integer) {
                        notesPerBar = "";
                        sb.append(notesPerBar);
                        sb.append(value);
                        continue;
                    }
                    // Any value that is not an Integer is an Integer[] written comma-joined: {1,
                    // 2, 3} gives "1,2,3".
                    values = (Integer[]) value;
                    for(int i = 0; i < values.length; i++) {
                        sb.append(i != 0 ? "," : "");
                        sb.append(values[i]);
                    }
                }
                if(this.config != null) {
                    sb.append("|questions=");
                    sb.append(this.config.numberOfQuestions);
                }
                if(this.customName != null && !this.customName.isEmpty()) {
                    sb.append("|customName=");
                    sb.append(this.customName);
                }
                if(this.customDescription != null && !this.customDescription.isEmpty()) {
                    sb.append("|customDescription=");
                    sb.append(this.customDescription);
                }
                // The key is written even with no config, giving an empty value; getDrillConfig
                // treats an empty value as "use the default config".
                sb.append("|drillConfig=");
                if(this.config != null) {
                    AppHelper appHelper = AppHelper.getInstance();
                    DrillConfig drillConfig = this.config;
                    // After ensureDrillConfigParser, the queue field is used as the Moshi
                    // JsonAdapter. The config goes to JSON, then to bytes, then to Base64Codec
                    // text, which getDrillConfig later hands to parseDrillConfig.
                    appHelper.ensureDrillConfigParser();
                    JsonAdapter jsonAdapter = (JsonAdapter) appHelper.queue;
                    String encoded = jsonAdapter.toJson(drillConfig);
                    byte[] bytes = encoded.getBytes();
                    str = Base64Codec.encode(bytes);
                    sb.append(str);
                } else {
                    // The config was never loaded, so the undecoded text from parsing is passed
                    // through unchanged.
                    str = (String) properties.get("drillConfig");
                    if(str != null) {
                        sb.append(str);
                    }
                }
                return sb.toString();
            } catch(ConcurrentModificationException ignored) {
            }
        }
    }

    /**
     * Decodes at most once: after the first successful call, config is returned directly.
     */
    public DrillConfig getDrillConfig() {
        DrillConfig defaultConfig;
        if(this.config != null) {
            defaultConfig = this.config;
        } else {
            String serializedConfig = (String) this.properties.get("drillConfig");
            // With no stored text, the default config for this drill's type is cached.
            if(serializedConfig == null || TextUtils.isEmpty(serializedConfig)) {
                this.config = DrillConfig.getDefaultConfig(this.type);
                defaultConfig = this.config;
            } else {
                try {
                    this.config = AppHelper.getInstance().parseDrillConfig(serializedConfig);
                    defaultConfig = this.config;
                } catch(Base64DecoderException bde) {
                    Logger2.error("Not a valid drill config string: " + serializedConfig);
                    // A failed decode leaves config null and returns null, so a later call tries
                    // to decode the same text again.
                    return null;
                } catch(IOException ioe) {
                    Logger2.error("Not a valid drill config string: " + serializedConfig);
                    return null;
                }
            }
        }

        return defaultConfig;
    }

    public DrillConfig getConfig() {
        return getDrillConfig();
    }

    /** The config also holds the drill's fixed questions. */
    public DrillConfig getQuestionList() {
        return getDrillConfig();
    }

    /**
     * Builds a plain sentence from the config. The last separator gets a space on each side, and
     * the template depends on whether there is one time signature or several. Both lists are
     * capitalized before being put into the template.
     */
    public String getDescription(Context context) {
        DrillConfig config = this.getDrillConfig();
        String separator = context.getResources().getString(R.string.acdd_separator);
        String last_separator = context.getResources().getString(R.string.acdd_last_separator);
        String last_separator_with_spaces = " " + last_separator + " ";
        String timeSignaturesString = joinTimeSignatures(config, separator, last_separator_with_spaces);
        String elementsString = describeSimpleElements(config, separator, last_separator_with_spaces, context);

        int resource;
        if(config.timeSignatures.size() == 1) {
            resource = R.string.acdd_single_time_signature;
        } else {
            resource = R.string.acdd_multiple_time_signatures;
        }
        final String timeSignaturesText = context.getResources().getString(resource);

        String text = String.format(timeSignaturesText, StringsKt.capitalize(elementsString), StringsKt.capitalize(timeSignaturesString));
        return text;
    }

    /**
     * Fills the custom_drill_desc template with 15 values. Each shown value has color written
     * before it and "</font>" after it. A value that does not apply is passed as "DELETE" and is
     * cut out after formatting.
     */
    public String getHtmlDescription(Context context, String color) {
        DrillConfig config = this.getDrillConfig();
        String separator = context.getResources().getString(R.string.acdd_separator);
        String timeSignaturesString = joinTimeSignatures(config, separator, separator);
        String elementsString = describeSimpleElements(config, separator, separator, context);
        String yes = context.getResources().getString(R.string.custom_drill_desc_yes);
        String total_questions = "DELETE";
        String template = context.getResources().getString(R.string.custom_drill_desc);

        timeSignaturesString = StringUtils.concat(color, timeSignaturesString, "</font>");
        elementsString = StringUtils.concat(color, elementsString, "</font>");
        String tempo = StringUtils.appendInt(StringUtils.newBuilder(color), config.tempo, "</font>");

        String fallout_note = "DELETE";
        if(config.falloutNote) {
            fallout_note = StringUtils.concat(color, yes, "</font>");
        }

        String swing_eighths = "DELETE";
        if(config.swingEighths) {
            swing_eighths = StringUtils.concat(color, yes, "</font>");
        }

        String enabled_rules = "DELETE";
        if(config.rules == 5) {
            enabled_rules = StringUtils.concat(color, yes, "</font>");
        }

        // Minimum values open the colored span, maximum values close it
        StringBuilder sb = StringUtils.newBuilder(color).append(config.minNumberOfBarsPerQuestion);
        String min_bars_per_question = sb.toString();

        String max_bars_per_question = StringUtils.appendInt(new StringBuilder(), config.maxNumberOfBarsPerQuestion, "</font>");

        StringBuilder sb3 = StringUtils.newBuilder(color).append(config.minNumberOfNotes);
        String min_notes = sb3.toString();

        String max_notes = StringUtils.appendInt(new StringBuilder(), config.maxNumberOfNotes, "</font>");

        String min_bars_per_time_signature = "DELETE";
        String max_bars_per_time_signature = "DELETE";
        // Bar limits per time signature are shown only for reading drills that have more than one
        // time signature.
        if(DrillUtils.isReadingType(this.type) && config.timeSignatures.size() > 1) {
            StringBuilder sb5 = StringUtils.newBuilder(color).append(config.minNumberOfBarsPerTimeSignature);
            min_bars_per_time_signature = sb5.toString();
            max_bars_per_time_signature = StringUtils.appendInt(new StringBuilder(), config.maxNumberOfBarsPerTimeSignature, "</font>");
        }

        String different_time_signatures = "DELETE";
        if(config.hasDifferentTimeSignatures()) {
            StringBuilder sb7 = StringUtils.newBuilder(color);
            String[] items = context.getResources().getStringArray(R.array.custom_drill_mixed_meter_options);
            int mixedMetersType = config.mixedMetersType;
            int index;
            // mixedMetersType 1 picks option 0 and 2 picks option 1; every other value picks
            // option 2.
            if(mixedMetersType == 1) {
                index = 0;
            } else if(mixedMetersType == 2) {
                index = 1;
            } else {
                index = 2;
            }
            different_time_signatures = StringUtils.appendText(sb7, items[index], "</font>");
        }

        // With 0 questions, total_questions stays "DELETE" and its part of the template is
        // removed.
        if(config.numberOfQuestions != 0) {
            StringBuilder sb8 = StringUtils.newBuilder(color);
            total_questions = StringUtils.appendInt(sb8, config.numberOfQuestions, "</font>");
        }

        String total_fixed_questions = "DELETE";
        if(config.isFixed()) {
            StringBuilder sb9 = StringUtils.newBuilder(color).append(config.questions.size());
            total_fixed_questions = sb9.append("</font>").toString();
        }

        String text = String.format(template, timeSignaturesString, elementsString, tempo, fallout_note, swing_eighths,
                enabled_rules, min_bars_per_question, max_bars_per_question, min_notes, max_notes,
                min_bars_per_time_signature, max_bars_per_time_signature, different_time_signatures,
                total_questions, total_fixed_questions);

        // Remove every "|"-separated part of the template whose value is DELETE
        int len;
        // Each pass replaces the first "|...DELETE...|" with one "|", so the pipe shared with the
        // next part survives, e.g. "a|b DELETE|c|" becomes "a|c|". The loop stops once a pass
        // changes nothing.
        do {
            len = text.length();
            text = text.replaceFirst("\\|[^|]*DELETE[^|]*\\|", "|");
        } while(len != text.length());
        // The last part ends in "." rather than "|", so it is removed separately together with the
        // whitespace before it: "x |y DELETE." becomes "x.".
        return text.replaceFirst("\\s\\|[^|]*DELETE[^|]*\\.", ".");
    }

    /**
     * An empty preference means nothing was saved, or prepareForEditing cleared it, and is
     * returned as null.
     */
    public static String loadLastDrill(int drillType) {
        String value = App.getStringPreference("lastCustomDrill_" + drillType, "");
        if(value.isEmpty()) {
            value = null;
        }
        return value;
    }

    public static void saveLastDrill(CustomDrill customDrill) {
        String tag = Constants.tag;

        int type = customDrill.type;
        // serialize encodes the config if it has been loaded, so the saved text includes edits
        // made to config.
        String serialized = customDrill.serialize();

        App.putStringPreference("lastCustomDrill_" + type, serialized);
    }

    // Returns 0 if both drills are identical, 1 if only their name or description differ, 2 otherwise
    /**
     * Called before the editor screens open a stored drill of this type: the last drill saved for
     * the type is forgotten, so the screens start from the stored drill and not from an earlier
     * edit.
     */
    public static void prepareForEditing(int drillType) {
        App.putStringPreference("lastCustomDrill_" + drillType, "");
    }

    public static void startEditing(int drillType) {
        prepareForEditing(drillType);
    }

    /**
     * First walks a's properties, then the keys found only in b. "drillConfig" is skipped in both
     * walks because the configs are compared as objects at the end. A differing or missing key
     * sets "different" and stops, except for the exact keys "name" and "description", which only
     * set "similar".
     */
    public static int compareDrills(CustomDrill a, CustomDrill b) {
        boolean similar = false;
        boolean different = false;

        Iterator iterator = a.properties.keySet().iterator();
        String property;
        boolean dontConsiderForSimilarity;
        Object valueA;
        Object valueB;

        while(iterator.hasNext()) {
            property = (String) iterator.next();

            if(property.equals("drillConfig")) {
                continue;
            }

            dontConsiderForSimilarity =
                    property.equals("name") || property.equals("description");

            if(!b.properties.containsKey(property)) {
                if(dontConsiderForSimilarity) {
                    similar = true;
                    continue;
                }

                different = true;
                break;
            }

            valueA = a.properties.get(property);
            valueB = b.properties.get(property);

            // A one-element array and a single Integer hold the same value after a round trip
            // through serialize, so one-element arrays are unwrapped first: {4} and 4 compare
            // equal.
            if(valueA instanceof Integer[] && ((Integer[]) valueA).length == 1) {
                valueA = ((Integer[]) valueA)[0];
            }
            if(valueB instanceof Integer[] && ((Integer[]) valueB).length == 1) {
                valueB = ((Integer[]) valueB)[0];
            }

            boolean areArrays = valueA instanceof Integer[] || valueB instanceof Integer[];
            boolean areEqual;
            if(areArrays) {
                areEqual = false;
                try {
                    // When one side is still an array and the other an Integer, the cast throws,
                    // the exception is caught, and the values count as unequal.
                    areEqual = Arrays.deepEquals((Integer[]) valueA, (Integer[]) valueB);
                } catch(ClassCastException ignored) {
                }
            } else {
                // Hashtable holds no null values, so valueA is non-null here.
                areEqual = valueA.equals(valueB);
            }

            if(!areEqual) {
                if(dontConsiderForSimilarity) {
                    similar = true;
                    continue;
                }

                different = true;
                break;
            }
        }

        // Keys present in both tables were already compared, so this walk looks only for keys
        // missing from a.
        if(!different) {
            iterator = b.properties.keySet().iterator();
            while(iterator.hasNext()) {
                property = (String) iterator.next();

                if(property.equals("drillConfig")) {
                    continue;
                }

                dontConsiderForSimilarity =
                        property.equals("name") || property.equals("description");

                if(a.properties.containsKey(property)) {
                    continue;
                }

                if(!dontConsiderForSimilarity) {
                    different = true;
                    break;
                }

                similar = true;
            }
        }

        // Name and description text, with null read as "", matter only when the properties alone
        // gave no difference.
        if(!different && !similar) {
            String customNameA = a.customName != null ? a.customName : "";
            String customNameB = b.customName != null ? b.customName : "";
            String customDescriptionA = a.customDescription != null ? a.customDescription : "";
            String customDescriptionB = b.customDescription != null ? b.customDescription : "";

            if(!customNameA.equals(customNameB) || !customDescriptionA.equals(customDescriptionB)) {
                similar = true;
            }
        }

        if(!different) {
            // Both configs are loaded, and possibly decoded and cached, through getDrillConfig.
            // Two nulls count as equal, and any config difference gives 2.
            DrillConfig configA = a.getDrillConfig();
            DrillConfig configB = b.getDrillConfig();
            if(configA == null ? configB != null : !configA.equals(configB)) {
                different = true;
            }
        }

        return different ? 2 : (similar ? 1 : 0);
    }

    /**
     * The first pass counts note values, ties, and tuplets with distinct first numbers, so the
     * later passes know which item is last and put last_separator before it. Example: a quarter,
     * an eighth, a tuplet with first number 3 and a tie give a count of 4. The three names are
     * joined with separator, and then the tie text follows last_separator.
     */
    public static String describeSimpleElements(DrillConfig config, String separator, String last_separator, Context context) {
        Map<MusicItem, Boolean> baseElements = config.getSimpleElements();
        StringBuilder sb = new StringBuilder();

        int totalElements = 0;
        boolean hasTies = false;
        ArrayList<Integer> tupletTypesAlreadyAdded = new ArrayList<Integer>();
        for(MusicItem baseElement : baseElements.keySet()) {
            if(baseElement instanceof NoteValue || baseElement instanceof Tie) {
                totalElements++;
                if(baseElement instanceof Tie) {
                    hasTies = true;
                }
            } else if(baseElement instanceof Tuplet) {
                Tuplet tuplet = (Tuplet) baseElement;
                if(!tupletTypesAlreadyAdded.contains(tuplet.getFirstNumber())) {
                    totalElements++;
                    tupletTypesAlreadyAdded.add(tuplet.getFirstNumber());
                }
            }
        }

        int i = 0;
        tupletTypesAlreadyAdded.clear();
        for(MusicItem baseElement : baseElements.keySet()) {
            if(baseElement instanceof NoteValue) {
                if(i != 0) {
                    if(i == totalElements - 1) {
                        sb.append(last_separator);
                    } else {
                        sb.append(separator);
                    }
                }
                String name = baseElement.toString();
                // A note value whose toString is "1/4" would look up "note_value_plural_1_4".
                name = name.replace("/", "_");
                sb.append(AppHelper.getStringResource("note_value_plural_" + name));
                i++;
            }
        }

        tupletTypesAlreadyAdded.clear();
        for(MusicItem baseElement : baseElements.keySet()) {
            if(baseElement instanceof Tuplet) {
                Tuplet tuplet = (Tuplet) baseElement;

                // Tuplets sharing a first number are listed once, under "tuplet_plural_<first
                // number>".
                if(!tupletTypesAlreadyAdded.contains(tuplet.getFirstNumber())) {
                    tupletTypesAlreadyAdded.add(tuplet.getFirstNumber());
                    if(i != 0) {
                        if(i == totalElements - 1) {
                            sb.append(last_separator);
                        } else {
                            sb.append(separator);
                        }
                    }
                    sb.append(AppHelper.getStringResource("tuplet_plural_" + tuplet.getFirstNumber()));
                    i++;
                }
            }
        }

        // Ties are always listed last, after last_separator, and are not placed by the counter i.
        if(hasTies) {
            sb.append(last_separator);
            sb.append(context.getResources().getString(R.string.tie_plural));
        }

        return sb.toString();
    }

    /**
     * With glue G and last separator L, the entries a, b and c give "aGbLc". One entry gives just
     * that entry, and an empty list gives "".
     */
    public static String joinTimeSignatures(DrillConfig config, String glue, String lastSeparator) {
        StringBuilder sb = new StringBuilder();
        int total = config.timeSignatures.size();
        for(int i = 0; i < total; i++) {
            if(i != 0) {
                if(i == total - 1) {
                    sb.append(lastSeparator);
                } else {
                    sb.append(glue);
                }
            }
            sb.append(config.timeSignatures.get(i).timeSignature);
        }
        return sb.toString();
    }
}

/*
 * Translates text starting at a given index and returns how many input characters it consumed,
 * with 0 meaning nothing matched. The constructor picks one of two modes. In one mode it tries a
 * list of translators in order. In the other it decodes numeric character references of the form
 * "&#65;" or "&#x41;" and writes the decoded character to the writer. The field which records the
 * chosen mode and decides whether values holds translators or options.
 */
package unnamed;

import java.io.IOException;
import java.io.StringWriter;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;

public final class EntityTranslator extends TextTranslator {
    public final AbstractCollection<?> values;
    /**
     * 0 for the translator chain and 1 for numeric decoding; translate sends any non-zero value to
     * the numeric branch.
     */
    public final int which;

    public EntityTranslator(TextTranslator[] translators) {
        super();
        this.which = 0;
        ArrayList<TextTranslator> list = new ArrayList<>();
        for (TextTranslator translator : translators) {
            // Null entries are dropped here, so the loop in translate needs no null check.
            if (translator != null) {
                list.add(translator);
            }
        }

        this.values = list;
    }

    public EntityTranslator(NumericEntityOption[] options) {
        super();
        this.which = 1;
        EnumSet<NumericEntityOption> optionSet;
        // EnumSet.copyOf throws IllegalArgumentException on an empty collection because it can't
        // infer the enum type, so with no options the set falls back to semiColonRequired alone.
        if(options.length > 0) {
            optionSet = EnumSet.copyOf(Arrays.asList(options));
        } else {
            optionSet = EnumSet.copyOf(Arrays.asList(new NumericEntityOption[]{NumericEntityOption.semiColonRequired}));
        }

        this.values = optionSet;
    }

    @Override
    public final int translate(CharSequence input, int index, StringWriter out) throws IOException {
        switch (this.which) {
            case 0: {
                // first translator that consumes anything wins
                for (Object translator : (ArrayList<?>) values) {
                    int consumed = ((TextTranslator) translator).translate(input, index, out);
                    if (consumed != 0) {
                        return consumed;
                    }
                }

                return 0;
            }
            default: {
                int length = input.length();
                // 38 is '&' and 35 is '#'. The length test demands at least one character after
                // "&#", so charAt(start) below stays in range; for example "&#" alone at index 0
                // returns 0.
                if ((input.charAt(index) != 38) || (index >= length - 2) || (input.charAt(index + 1) != 35)) {
                    return 0;
                }

                int start = index + 2;
                int isHex;
                char firstChar = input.charAt(start);
                // 120 and 88 are 'x' and 'X', which select base 16 and are skipped.
                if ((firstChar == 120) || (firstChar == 88)) {
                    isHex = 1;
                    ++start;
                } else {
                    isHex = 0;
                }

                // Catches "&#x" at the very end of the input, where no digits can follow.
                if (start == length) {
                    return 0;
                }

                int end = start;

                // Hex letters are accepted even in decimal mode. parseInt then rejects them, so
                // for example "&#12a" returns 0. An empty digit run also fails to parse.
                while ((end < length) &&
                        (((input.charAt(end) >= 48) && (input.charAt(end) <= 57)) ||
                                ((input.charAt(end) >= 97) && (input.charAt(end) <= 102)) ||
                                ((input.charAt(end) >= 65) && (input.charAt(end) <= 70)))) {
                    ++end;
                }

                boolean semiNext;
                semicolonCheck:
                {
                    if (end != length) {
                        // 59 is ';'. A terminating semicolon is counted in the result but is not
                        // part of the digits.
                        if (input.charAt(end) == 59) {
                            semiNext = true;
                            break semicolonCheck;
                        }
                    }

                    semiNext = false;
                }

                // With no semicolon, semiColonRequired rejects silently, errorIfNoSemiColon
                // reports and then rejects, and otherwise the digits are still decoded.
                if (!semiNext) {
                    if (values != null && values.contains(NumericEntityOption.semiColonRequired)) {
                        return 0;
                    }

                    if (values != null && values.contains(NumericEntityOption.errorIfNoSemiColon)) {
                        Logger2.report("Semi-colon required at end of numeric entity");
                        return 0;
                    }
                }

                int entityValue;
                try {
                    if (isHex != 0) {
                        entityValue = Integer.parseInt(input.subSequence(start, end).toString(), 16);
                    } else {
                        entityValue = Integer.parseInt(input.subSequence(start, end).toString(), 10);
                    }
                } catch (NumberFormatException e) {
                    return 0;
                }

                // Values above 65535 lie outside the Basic Multilingual Plane and are written as a
                // surrogate pair. Character.toChars throws IllegalArgumentException past 0x10FFFF.
                if (entityValue > 65535) {
                    char[] chars = Character.toChars(entityValue);
                    out.write(chars[0]);
                    out.write(chars[1]);
                } else {
                    out.write(entityValue);
                }

                // Counts the "&#", the optional 'x' and the digits. For "&#x41;": 2 digits + 2 + 1
                // = 5, plus 1 for the semicolon = 6.
                int consumed = end + 2 - start + isHex;
                if (semiNext) {
                    ++consumed;
                }

                return consumed;
            }
        }
    }
}

/*
 * Watches focus changes across an activity's view tree and hands both the view losing focus and
 * the view gaining focus to processView. processView runs a ChangeRunnable for the view on the
 * main thread. handleTextInput reads an EditText's text, lowercases and trims it, and skips it if
 * it is empty, longer than 100 characters or already seen. It then tests the text against each
 * InputMatchRule's value pattern and key indicators, checking the view first and then its
 * siblings, and passes the matches, keyed by rule name, to MatchedDataStore.saveUserData. Every
 * step first checks FacebookSdkCrashGuard.disabledObjects and sends any throwable to
 * handleThrowable.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public final class GlobalFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public static final HashMap cache = new HashMap();
    /**
     * A weak reference, so this listener does not keep the activity from being collected.
     */
    public final WeakReference activityRef;
    public final AtomicBoolean enabled;
    /**
     * Texts already handled, lowercased, in the order they were first seen; nothing in this class
     * removes them.
     */
    public final LinkedHashSet seenTexts;
    /**
     * Bound to the main looper, so posted work runs on the main thread.
     */
    public final Handler handler;


    public GlobalFocusListener(Activity activity) {
        handler = new Handler(Looper.getMainLooper());
        this.seenTexts = new LinkedHashSet();
        this.activityRef = new WeakReference(activity);
        this.enabled = new AtomicBoolean(false);
    }

    @Override
    public final void onGlobalFocusChanged(View view, View view2) {
        if(FacebookSdkCrashGuard.disabledObjects.contains(this)) {
            return;
        }

        try {
            // Both views are processed, so a field is seen again when focus leaves it, after text
            // has been typed.
            if(view != null) {
                processView(view);
            }

            if(view2 != null) {
                processView(view2);
            }
        } catch(Throwable throwable) {
            FacebookSdkCrashGuard.handleThrowable(throwable, this);
        }
    }

    public final void processView(View view) {
        if(FacebookSdkCrashGuard.disabledObjects.contains(this)) {
            return;
        }

        try {
            ChangeRunnable changeRunnable = new ChangeRunnable(1, view, this);
            if(FacebookSdkCrashGuard.disabledObjects.contains(this)) {
                return;
            }

            try {
                // Runs inline when already on the main thread; otherwise it is posted, so the
                // runnable always runs on the main thread.
                if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    changeRunnable.run();
                } else {
                    this.handler.post(changeRunnable);
                }
            } catch(Throwable throwable) {
                FacebookSdkCrashGuard.handleThrowable(throwable, this);
            }
        } catch(Throwable throwable) {
            FacebookSdkCrashGuard.handleThrowable(throwable, this);
        }
    }

    public final void handleTextInput(View view) {
        LinkedHashSet linkedHashSetCopy = this.seenTexts;
        if(FacebookSdkCrashGuard.disabledObjects.contains(this)) {
            return;
        }

        String trimmed;
        try {
            // The view must be an EditText. Any other view throws here, and the outer catch sends
            // the error to handleThrowable.
            String lowercaseText = StringSplitter.trim(((EditText) view).getText().toString()).toString().toLowerCase();

            if(lowercaseText.length() == 0) {
                return;
            }

            if(linkedHashSetCopy.contains(lowercaseText)) {
                return;
            }

            // Overlong texts return before being added to seenTexts, so they are checked again on
            // every focus change.
            if(lowercaseText.length() > 100) {
                return;
            }
            linkedHashSetCopy.add(lowercaseText);

            HashMap inputToScopeBucketMap = new HashMap();
            ArrayList tags = ViewTextMatcher.getCurrentViewIndicators(view);
            CopyOnWriteArraySet configuredDetectors = InputMatchRule.rules;
            // Iterates over a copy, so changes to the shared rule set during the loop do not
            // affect this pass; the order of rules is unspecified.
            HashSet detectors = new HashSet(InputMatchRule.getRules());

            Iterator iterator = detectors.iterator();
            ArrayList timedOutNodes = null;

            while(iterator.hasNext()) {
                InputMatchRule detector = (InputMatchRule) iterator.next();

                trimmed = lowercaseText;
                // For the rule named "r2", every character other than a digit or "." is removed
                // first: "ab1.2c" becomes "1.2".
                if("r2".equals(detector.getName())) {
                    Pattern pattern = Pattern.compile("[^\\d.]");
                    pattern.getClass();
                    trimmed = pattern.matcher(trimmed).replaceAll("");
                    trimmed.getClass();
                }

                String regexString;
                if(!FacebookSdkCrashGuard.disabledObjects.contains(detector)) {
                    try {
                        regexString = detector.valuePattern;
                    } catch(Throwable throwable) {
                        FacebookSdkCrashGuard.handleThrowable(throwable, detector);
                        regexString = null;
                    }
                } else {
                    regexString = null;
                }

                // A rule with an empty value pattern skips the regex test and goes straight to the
                // indicator checks.
                if(regexString.length() > 0) {
                    String regex;
                    if(!FacebookSdkCrashGuard.disabledObjects.contains(detector)) {
                        try {
                            regex = detector.valuePattern;
                        } catch(Throwable throwable) {
                            FacebookSdkCrashGuard.handleThrowable(throwable, detector);
                            regex = null;
                        }
                    } else {
                        regex = null;
                    }

                    boolean matches;
                    if(!FacebookSdkCrashGuard.disabledObjects.contains(ViewTextMatcher.class)) {
                        try {
                            regex.getClass();
                            Pattern pattern = Pattern.compile(regex);
                            pattern.getClass();
                            // matches() needs the whole text to fit the pattern, not just a
                            // substring.
                            matches = pattern.matcher(trimmed).matches();
                        } catch(Throwable throwable) {
                            FacebookSdkCrashGuard.handleThrowable(throwable, ViewTextMatcher.class);
                            matches = false;
                        }
                    } else {
                        matches = false;
                    }

                    if(!matches) {
                        continue;
                    }
                }

                ArrayList ruleRequiredTags = null;
                if(!FacebookSdkCrashGuard.disabledObjects.contains(detector)) {
                    try {
                        ruleRequiredTags = new ArrayList(detector.keyRules);
                    } catch(Throwable throwable) {
                        FacebookSdkCrashGuard.handleThrowable(throwable, detector);
                    }
                }

                // The indicators of the focused view itself are checked first; a match records the
                // value and moves to the next rule without looking at siblings.
                if(ViewTextMatcher.matchIndicators(tags, ruleRequiredTags)) {
                    ViewTextMatcher.putUserData(inputToScopeBucketMap, detector.getName(), trimmed);
                    continue;
                }

                // Indicators of the sibling views are collected once and reused for every rule
                if(timedOutNodes == null) {
                    if(FacebookSdkCrashGuard.disabledObjects.contains(ViewTextMatcher.class)) {
                        timedOutNodes = null;
                    } else {
                        try {
                            timedOutNodes = new ArrayList();
                            ViewGroup parent = ViewTreeUtils.getParentOfView(view);
                            if(parent != null) {
                                ArrayList brotherViews = ViewTreeUtils.getChildrenOfView(parent);
                                int count = brotherViews.size();
                                for(int i = 0; i < count; i++) {
                                    View brotherView = (View) brotherViews.get(i);
                                    if(view != brotherView) {
                                        timedOutNodes.addAll(ViewTextMatcher.INSTANCE.getTextIndicators(brotherView));
                                    }
                                }
                            }
                        } catch(Throwable throwable) {
                            FacebookSdkCrashGuard.handleThrowable(throwable, ViewTextMatcher.class);
                            timedOutNodes = null;
                        }
                    }
                }

                ArrayList detectorRequiredTags = null;
                if(!FacebookSdkCrashGuard.disabledObjects.contains(detector)) {
                    try {
                        detectorRequiredTags = new ArrayList(detector.keyRules);
                    } catch(Throwable throwable) {
                        FacebookSdkCrashGuard.handleThrowable(throwable, detector);
                    }
                }

                // Otherwise the rule can still match through the text indicators of the focused
                // view's siblings.
                if(ViewTextMatcher.matchIndicators(timedOutNodes, detectorRequiredTags)) {
                    ViewTextMatcher.putUserData(inputToScopeBucketMap, detector.getName(), trimmed);
                }

            }

            // Called once per handled text, even when no rule matched and the map is empty.
            MatchedDataStore.saveUserData(inputToScopeBucketMap);
        } catch(Throwable throwable) {
            FacebookSdkCrashGuard.handleThrowable(throwable, this);
        }
    }
}

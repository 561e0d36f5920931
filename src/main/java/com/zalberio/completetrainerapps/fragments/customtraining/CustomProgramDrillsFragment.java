/*
 * Shows the drills of one custom program, or of one chapter of it, as a column of cards, and lets
 * the program's creator edit that list in place. onCreateView looks up the program and chapter in
 * the shared CustomProgramManager, picks a card layout from the scoring, stars and leaderboard
 * flags and from ownership, and then starts a sync whose callback runs populateCards, which builds
 * one card per drill through createDrillCard. Card buttons and menu items change the drills list
 * directly, then call program.setVersion and saveDataInBackground and set needsSync on the shared
 * UserSession, and move the matching view through cardEditor so list indices and card positions
 * stay in step. The cut/copy selection lives in customProgramHelper.selection, where other screens
 * can also see it, and is read by onCardChanged, isMenuItemEnabled and the two paste methods. Edit
 * toggle, program edit, delete and score reset first sync when needsSync is set, then call
 * themselves again.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrillScore;
import com.zalberio.completetrainerapps.api.data.CustomProgramScores;
import com.zalberio.completetrainerapps.api.data.CustomProgramSimpleScore;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleEditableCardsFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;
import com.zalberio.completetrainerapps.fragments.MainFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.TimeSignaturesFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.TypeSelectFragment;

import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.transition.Transition;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import unnamed.ChapterNameListener;
import unnamed.DebugLogger;
import unnamed.AppHelper;
import unnamed.CardEditor;
import unnamed.CardEditorListener;
import unnamed.ClickableCallback;
import unnamed.CustomDrill;
import unnamed.CustomProgramDrillsClickListener;
import unnamed.CustomProgramManager;
import unnamed.CustomProgramSelection;
import unnamed.Destination;
import unnamed.DrillUtils;
import unnamed.ErrorReporter;
import unnamed.ImageLoader;
import unnamed.NavigationManager;
import unnamed.OverlayHelper;
import unnamed.ResourceUtils;
import unnamed.SessionCallback;
import unnamed.Toaster;
import unnamed.TransitionHelper;
import unnamed.UiDialogs;
import unnamed.UserSession;
import unnamed.ValueUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public class CustomProgramDrillsFragment extends FlexibleEditableCardsFragment {

    /**
     * Shared session state; its loading flag is raised around every block below that reads or
     * changes program data, and its needsSync flag is set after each local change.
     */
    public UserSession syncManager;
    public CustomProgramManager customProgramHelper;
    /**
     * Program and chapter UIDs come from the fragment arguments; chapterUID stays null for
     * programs without chapters.
     */
    public String programUID, chapterUID;
    public CustomProgram program;
    public CustomProgramChapter chapter;
    /**
     * The list currently shown, taken from the chapter or from the program; edits change this list
     * object itself, so positions here must match card positions in cardEditor.
     */
    public List<CustomProgramDrill> drills;
    /**
     * isOwner enables editable layouts, action bars, long-press editing and owner menu items;
     * chapterUnlocked is only refreshed in populateCards when a chapter is shown.
     */
    public boolean isOwner, chapterUnlocked;
    /**
     * columnCount receives the program color attribute from getProgramColorAttr and is passed as
     * the last argument of inflateLayout; starTintColor tints filled stars and cardLayoutRes is
     * the layout inflated for every card.
     */
    public int columnCount, cardLayoutRes, starTintColor;
    public String packageName;
    /**
     * Drill UID opened by retryPendingDrill.
     */
    public String pendingDrillUID;
    /**
     * Hex color string that createDrillCard wraps around field values in HTML descriptions.
     */
    public String fieldValueColor;
    /**
     * Only the most recent deletion is remembered; a second delete overwrites these, so the undo
     * action of an earlier snackbar then fails its UID check and does nothing.
     */
    public CustomProgramDrill deletedDrill;
    public int deletedDrillIndex;
    /**
     * Set once in onCreateView when the owner's regular action bar would be wider than the screen;
     * createDrillCard then inflates the alternate action bar for every card.
     */
    public boolean useAltActionBar = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        syncManager = app.getSessionState();
        customProgramHelper = app.getAuxState(true);

        Bundle args = getArguments();
        // Without arguments there is no program to show, so the problem is reported, navigation
        // goes back one screen and no view is returned.
        if (args == null) {
            ErrorReporter.report(new IllegalStateException("CustomProgramDrillsFragment called without args"));
            NavigationManager.getInstance().goBackOne(fragmentId);
            return null;
        }

        // The loading flag stays raised while program state is read; each early return below
        // lowers it first.
        syncManager.loading = true;

        programUID = args.getString("customProgramUID");
        chapterUID = args.getString("customProgramChapterUID");

        // A null drill UID asks only about the program and chapter; when they are not available no
        // view is built.
        if (!customProgramHelper.isDrillAvailable(fragmentId, programUID, chapterUID, null)) {
            syncManager.loading = false;
            return null;
        }

        // The manager's program map is keyed by program UID; the cast assumes every value is a
        // CustomProgram.
        program = (CustomProgram) customProgramHelper.getPrograms().get(programUID);

        if (chapterUID != null) {
            chapter = program.getChapter(chapterUID);
        }

        // Ownership is the comparison between the program's creator and the signed-in user's UID,
        // and it selects the editable card layouts below.
        isOwner = program.getCreator() == syncManager.user.getUID();

        // A program with chapters opened without a chapter is sent on to the chapters screen with
        // only the program UID.
        if (program.isWithChapters() && chapterUID == null) {
            syncManager.loading = false;
            Bundle newArgs = new Bundle();
            newArgs.putString("customProgramUID", programUID);
            NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_CHAPTERS, fragmentId, newArgs);
            return null;
        }

        // Ten layouts cover four scoring variants plus no scoring, each in an owner and a viewer
        // form; for example, scoring on, stars off, leaderboards on and owner gives
        // card_drill_score_leaderboard_editable.
        if (program.isScoringEnabled()) {
            if (program.areStarsEnabled()) {
                if (program.areLeaderboardsEnabled()) {
                    cardLayoutRes = isOwner ? R.layout.card_drill_score_stars_leaderboard_editable : R.layout.card_drill_score_stars_leaderboard;
                } else {
                    cardLayoutRes = isOwner ? R.layout.card_drill_score_stars_editable : R.layout.card_drill_score_stars;
                }
            } else {
                if (program.areLeaderboardsEnabled()) {
                    cardLayoutRes = isOwner ? R.layout.card_drill_score_leaderboard_editable : R.layout.card_drill_score_leaderboard;
                } else {
                    cardLayoutRes = isOwner ? R.layout.card_drill_score_editable : R.layout.card_drill_score;
                }
            }
        } else {
            cardLayoutRes = isOwner ? R.layout.card_drill_no_score_editable : R.layout.card_drill_no_score;
        }

        packageName = activity.getApplicationContext().getPackageName();
        columnCount = CustomProgramManager.getProgramColorAttr(activity, program);
        starTintColor = CustomProgramManager.getProgramBackgroundColor(activity, program);

        // The flexible-space base layout wraps the card list; the program color attribute travels
        // in as the last argument.
        rootView = inflateLayout(R.layout.fragment_base_flexiblespace, R.layout.fragment_flexible_cards, container, columnCount);

        // Uploaded images are named "custom:" plus the stored image value; otherwise the manager
        // validates the program's built-in image. getFragmentName returns this value.
        headerImage = program.isCustomImage() ? "custom:" + program.getImage() : CustomProgramManager.validateImage(program);
    initLayout();

        // The theme color attribute is resolved once and turned into a hex string, so each card's
        // HTML description can open a font tag with it.
        fieldValueColor = ResourceUtils.toHexColor(ResourceUtils.resolveColor(R.attr.App_CardCustomDrillFieldValue, activity));

        // Only owners get the action bar, so only they need this width estimate.
        if (isOwner) {
            // Calculate the width the regular card action bar needs
            int requiredWidth = 0;
            // Each factor that is larger on tablets (3 paddings instead of 2, 10 icons instead of
            // 5, 8 action paddings instead of 4, two of each label) counts both columns of the
            // tablet layout side by side.
            requiredWidth += getResources().getDimensionPixelSize(R.dimen.listOfCards_padding) * (activity.contextHelper.isTablet() ? 3 : 2);
            // Before API 21 each card edge gets 4 dp more, counted per padding like the line
            // above.
            requiredWidth += (Build.VERSION.SDK_INT < 21 ? activity.contextHelper.dpToPx(4) : 0) * (activity.contextHelper.isTablet() ? 3 : 2);
            requiredWidth += (getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingLeft) + getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingRight)) * (activity.contextHelper.isTablet() ? 2 : 1);
            // Each icon is 16 dp wide, or 18 dp on screens 600 dp or wider, plus padding on both
            // sides; if that came to 32 px plus 8 px per side, the five phone icons alone would
            // add 5 × 48 = 240 px.
            requiredWidth += (activity.contextHelper.dpToPx(activity.contextHelper.getScreenWidthDp() < 600.0f ? 16.0f : 18.0f) + getResources().getDimensionPixelSize(R.dimen.card_actionIcon_paddingLR) * 2) * (activity.contextHelper.isTablet() ? 10 : 5);
            requiredWidth += getResources().getDimensionPixelSize(R.dimen.card_action_padding) * (activity.contextHelper.isTablet() ? 8 : 4);
            // Both text labels are measured upper-cased with textWidth at the action text size,
            // since the action bar shows EDIT and DELETE in capitals.
            requiredWidth += textWidth(getResources().getString(R.string.card_action_edit).toUpperCase(), getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) * (activity.contextHelper.isTablet() ? 2 : 1);
            requiredWidth += textWidth(getResources().getString(R.string.dialog_delete).toUpperCase(), getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) * (activity.contextHelper.isTablet() ? 2 : 1);
            // Any overflow of the sum beyond the screen width switches every card to the alternate
            // action bar.
            if (requiredWidth > activity.contextHelper.getScreenWidth()) {
                useAltActionBar = true;
            }
        }

        if (program.isScoringEnabled()) {
            // The header shows the chapter score when a chapter is open, else the program score;
            // this fragment is passed as the click listener only when leaderboards are on, and
            // onClick then opens the leaderboard.
            setRightText(String.format(getResources().getString(R.string.score), chapter != null ? customProgramHelper.getChapterScore(chapter, programUID) : customProgramHelper.getProgramScore(program)), program.areLeaderboardsEnabled() ? this : null);
        }

        // Loading is lowered before setEditMode and refresh, which run after the program has been
        // read.
        syncManager.loading = false;

        // The && binds first, so edit mode comes back either when the base class already reports
        // editing or when the manager's dirty flag is set for an owner; toggleEditMode keeps dirty
        // equal to the edit state, so leaving the screen while editing reopens it in edit mode.
        setEditMode(isEditing() || customProgramHelper.dirty && isOwner, false, false);

        refresh(0);

        // Cards are not built here; the sync callback fills them in with populateCards.
        startSync();
        return rootView;
    }

    @Override
    public String getTitle() {
        // In a chapter the title is the chapter number formatted into chapter_number; otherwise
        // the program's display name for the current user.
        if (chapter != null) {
            return String.format(getResources().getString(R.string.chapter_number), program.getChapterNumber(chapterUID));
        }
        return program.getDisplayName(syncManager.user.getUID());
    }

    public void startSync() {
        // Both callbacks rebuild the cards from local data when the fragment is still attached, so
        // an error still shows whatever is stored, plus a retry snackbar.
        SessionCallback callback = new SessionCallback() {
            @Override
            public void onSuccess() {
              // A success call can still carry a non-zero error code on the global session state;
              // such a code is sent on to onError.
              int lastErrorCode = App.instance.getSessionState().lastErrorCode;
              if (lastErrorCode != 0) {
                onError(lastErrorCode);
                return;
              }
                if (isAdded()) {
                    populateCards();
                }
            }

            public void onError(int message) {
                if (isAdded()) {
                    populateCards();
                    showLoadError();
                }
            }
        };
        // A full sync runs only while needsSync is set; otherwise a lighter refresh of the session
        // is requested with the same callback.
        if (syncManager.needsSync) {
            syncManager.sync(activity, callback);
        } else {
            syncManager.refresh(0, callback);
        }
    }

    @Override
    public void populateCards() {
        super.populateCards();

        // cardColumn is switched to rightColumn partway through the loop below, so it is
        // pointed back at leftColumn before refilling.
        if (leftColumn != null) {
            // Tablet layout
            // We empty both column layouts and start adding the cards
            // from the very top, starting from the left column
            leftColumn.removeAllViews();
            rightColumn.removeAllViews();
            cardColumn = leftColumn;
        } else {
            // Smartphone layout, we empty the single, central wrapping layout
            cardColumn.removeAllViews();
        }

        // Every path that leaves this method lowers the loading flag again.
        syncManager.loading = true;

        // Double check we have the program
        if (!customProgramHelper.isDrillAvailable(fragmentId, programUID, chapterUID, null)) {
            syncManager.loading = false;
            return;
        }

        // Get the program
        program = (CustomProgram) customProgramHelper.getPrograms().get(programUID);
        // Program and ownership are read again because a sync may have replaced the program object
        // since onCreateView.
        isOwner = program.getCreator() == syncManager.user.getUID();

        // If we have a program with chapters but no specific chapter,
        // we have to move to the chapters fragment
        if (program.isWithChapters() && chapterUID == null) {
            syncManager.loading = false;
            Bundle newArgs = new Bundle();
            newArgs.putString("customProgramUID", programUID);
            NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_CHAPTERS, fragmentId, newArgs);
            return;
        }

        // Get the drills array (from the program or the chapter)
        if (chapter != null) {
            drills = chapter.getDrills();
            // The unlock state is worked out on each rebuild and later read by createDrillCard and
            // openDrill.
            chapterUnlocked = customProgramHelper.isChapterUnlocked(program, chapter);
        } else {
            drills = program.getDrills();
        }

        // A null list leaves the columns empty, though overlays are still checked.
        if (drills != null) {
            // Create a card for each drill
            for (int i = 0; i < drills.size(); i++) {
                if (rightColumn != null) {
                    // Tablet layout
                    // The second half of the cards goes to the right column
                    if (i == (drills.size() + 1) / 2) {
                        cardColumn = rightColumn;
                    }
                }

                // Card numbers are 1-based, so drill index i shows number i + 1.
                View drillCard = createDrillCard(i + 1, drills.get(i));

                cardColumn.addView(drillCard);

                // Applies the cut highlight, paste availability and edit state to the card just
                // added.
                onCardChanged(i);

                // The options menu is recomputed after each card, so items that depend on the
                // drill count, such as cut all, follow the new list.
                activity.invalidateOptionsMenu();
            }
        }

        syncManager.loading = false;

        // Helpers are checked after each rebuild because the share helper depends on the drill
        // count.
        showHelperOverlays();
    }

    public void onNavigateBack() {

        Bundle newArgs = new Bundle();
        // Back goes to the chapters screen with the program UID for chaptered programs, and to the
        // custom training screen with empty arguments otherwise.
        if (program.isWithChapters()) {
            newArgs.putString("customProgramUID", programUID);
            NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_CHAPTERS, fragmentId, newArgs);
        } else {
            NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_TRAINING, fragmentId, newArgs);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // No refresh is requested while editing; toggleEditMode requests the same refresh when
        // edit mode is left.
        if (!isEditing()) {
            syncManager.refresh(0, null);
        }
    }

    @Override
    public void onCardChanged(int currentPage) {
        // Only owners change card state here; for other users the method does nothing.
        CustomProgramSelection clipBoard = customProgramHelper.selection;

        if (isOwner) {
            boolean editMode = isEditing();
            boolean cutSource = false;
            // Cards offer paste for single-drill and all-drills selections alike, because the card
            // paste button goes through pasteDrill, which hands all-drills selections on to
            // pasteDrills.
            boolean pasteEnable = clipBoard != null &&
                    (clipBoard.isProgramDrill() || clipBoard.isQuickDrill() ||
                     clipBoard.isAllProgramDrills() || clipBoard.isAllQuickDrills());

            // A card is drawn as the cut source only while editing a cut selection: either the
            // selection holds this drill, or it is an all-drills cut of this program and the same
            // chapter, where two null chapter UIDs also count as the same.
            if (isEditing() && clipBoard != null && clipBoard.isCut) {
                cutSource = clipBoard.containsDrill(programUID, drills.get(currentPage).getUID());
                if (!cutSource) {
                    if (clipBoard.isAllProgramDrills() && clipBoard.programUid.equals(programUID)) {
                        String clipboardChapterUID = clipBoard.chapterUid;
                        cutSource = (clipboardChapterUID == null ? chapterUID == null : clipboardChapterUID.equals(chapterUID));
                    }
                }
            }

            // The editor receives the card index with the edit, paste and cut flags worked out
            // above.
            cardEditor.setCardState(currentPage, editMode, pasteEnable, cutSource);
        }
    }

    public void showLoadError() {
        // The retry action forces a full sync through reloadProgram rather than a lighter refresh.
        Toaster.showSnackbarResources(R.string.error_api_general_short, R.string.dialog_retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadProgram();
            }
        });
    }

    public void reloadProgram() {
        // Unlike startSync this always runs a full sync, and on failure it only shows the retry
        // snackbar again, leaving the current cards as they are.
        syncManager.sync(activity, new SessionCallback() {
            @Override
            public void onSuccess() {
              int lastErrorCode = App.instance.getSessionState().lastErrorCode;
              if (lastErrorCode != 0) {
                onError(lastErrorCode);
                return;
              }
              // Only a successful sync rebuilds the cards, and only while the fragment is
              // attached.
              if (isAdded()) {
                populateCards();
              }
            }

            public void onError(int message) {
                if (isAdded()) showLoadError();
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    public final View createDrillCard(final int drillNumber, CustomProgramDrill programDrill) {
        // So that all the onclick and onlongclick listeners actually
        // refer to the right drill, we save the UID in a final
        // local variable
        final String uid = programDrill.getUID();
        // The drill's stored definition supplies the title, description and image of the card.
        CustomDrill drill = programDrill.getCustomDrill();

        // Inflate the card layout
        final View view;
        // The card is inflated with cardColumn as parent for layout parameters but not attached;
        // the caller adds or inserts it.
        view = layoutInflater.inflate(cardLayoutRes, cardColumn, false);

        // Set the drill number
        setDrillNumber(view, drillNumber);

        // Set the title
        if (drill.getProperty("name", 1) == 2 && drill.getCustomName() != null) {
            ((TextView) view.findViewById(R.id.card_title)).setText(drill.getCustomName());
        } else {
            ((TextView) view.findViewById(R.id.card_title)).setText(drill.getTypeName());
        }

        // Set the content
        int typeDescription = drill.getProperty("description", 0);
        // Description property 1 shows the generated description and 2 the custom text; any other
        // value, including the default 0, shows the HTML description whose field values are opened
        // with a font tag in fieldValueColor.
        if (typeDescription == 1) {
            ((TextView) view.findViewById(R.id.card_text)).setText(drill.getDescription(activity));
        } else if (typeDescription == 2) {
            ((TextView) view.findViewById(R.id.card_text)).setText(drill.getCustomDescription());
        } else {
            ((TextView) view.findViewById(R.id.card_text)).setText(Html.fromHtml(drill.getHtmlDescription(activity, "<font color=\"" + fieldValueColor + "\">")));
        }

        ImageView cardImage = ((ImageView) view.findViewById(R.id.card_image));
        // The picture depends only on the drill type.
        cardImage.setImageResource(DrillUtils.getDrillImage(drill.type));
        int imageTint = ResourceUtils.resolveColor(R.attr.App_CardDrillImageTint, activity);
        // A resolved tint of 0 means the theme gives none, and the image keeps its own colors.
        if (imageTint != 0) {
            cardImage.setColorFilter(imageTint, PorterDuff.Mode.SRC_IN);
        }

        // When the drill is tapped, we open it
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrill(uid);
            }
        };

        // When the drill is long-tapped (and we own this program),
        // we toggle the edit mode
        View.OnLongClickListener longClick = null;
        // Viewers get no long-press handler, so only owners can enter edit mode from a card.
        if (isOwner) {
            longClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    toggleEditMode(true, true);
                    return true;
                }
            };
        }

        // From Lollipop on the whole card gets the listeners,
        // before that only the card selector
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setOnClickListener(click);
            if (isOwner) view.setOnLongClickListener(longClick);
        } else {
            view.findViewById(R.id.card_selector).setOnClickListener(click);
            if (isOwner) view.findViewById(R.id.card_selector).setOnLongClickListener(longClick);
        }

        // For programs with leaderboards, the score text is another
        // tappable button that opens the leaderboard to the current drill
        if (program.isScoringEnabled() && program.areLeaderboardsEnabled()) {
            ((LinearLayout) view.findViewById(R.id.card_score_layout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle newArgs = new Bundle();
                    newArgs.putString("customProgramUID", programUID);
                    newArgs.putString("customProgramChapterUID", chapterUID);
                    newArgs.putString("customProgramDrillUID", uid);
                    NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_LEADERBOARD, fragmentId, newArgs);
                }
            });
        }

        // When editing, we provide the action bar
        if (isOwner) {
            // The stub in the layout is filled only for owners; each new card has its own stub, so
            // each gets its own action bar.
            ViewStub stub = ((ViewStub) view.findViewById(R.id.card_action_bar_stub));

            // If the regular action buttons don't fit in the card width,
            // we use the alternate action bar layout
            stub.setLayoutResource(useAltActionBar ? R.layout.editable_card_action_bar_alt : R.layout.editable_card_action_bar);
            final View action_bar = stub.inflate();

            // EDIT button opens the drill in the custom drill editor
            action_bar.findViewById(R.id.card_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drill is looked up by UID at tap time, so the button still finds it
                    // after the card has been moved.
                    CustomProgramDrill drill;
                    if (chapter != null) {
                        drill = chapter.getDrill(uid);
                    } else {
                        drill = program.getDrill(uid);
                    }
                    // The drill type is registered with the custom drill editor before the time
                    // signatures screen opens with the program, chapter and drill UIDs.
                    CustomDrill.startEditing(drill.getCustomDrill().type);
                    Bundle newArgs = new Bundle();
                    newArgs.putString("customProgramUID", programUID);
                    newArgs.putString("customProgramChapterUID", chapterUID);
                    newArgs.putString("customProgramDrillUID", uid);
                    NavigationManager.getInstance().goToScreen2(Destination.TIME_SIGNATURES, fragmentId, newArgs);
                }
            });

            // DELETE button needs to remove the drill from the array,
            // make a snackbar with an undo option, then add the drill
            // back if asked to
            action_bar.findViewById(R.id.card_delete).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Loading stays raised while the list, saved data and cards are
                            // changed.
                            syncManager.loading = true;
                            boolean isClipBoardEvicted = false;
                            CustomProgramSelection clipBoard = customProgramHelper.selection;
                            // When the clipboard holds this drill the selection is dropped, so no
                            // later paste can point at the removed drill.
                            if (clipBoard != null && clipBoard.containsDrill(programUID, uid)) {
                                customProgramHelper.selection = null;
                                isClipBoardEvicted = true;
                            }

                            CustomProgramDrill removedDrill;
                            if (chapter != null) {
                                // The drill object is looked up again by UID, so the index taken
                                // below is its current position after any earlier moves.
                                removedDrill = chapter.getDrill(uid);
                            } else {
                                removedDrill = program.getDrill(uid);
                            }

                            // The index is taken before removal: deleting the third of five drills
                            // stores 2 and leaves four drills in the list.
                            deletedDrill = removedDrill;
                            deletedDrillIndex = drills.indexOf(removedDrill);
                            drills.remove(removedDrill);

                            // A new program version is set before the background save, and
                            // needsSync marks the change for the next sync.
                            program.setVersion();
                            customProgramHelper.saveDataInBackground(programUID, false, false, false);

                            syncManager.needsSync = true;
                            activity.invalidateOptionsMenu();

                            final View.OnClickListener undo = new View.OnClickListener() {
                                @Override
                                public void onClick(View v2) {
                                    // Only undo if this drill is still the last deleted one
                                    if (deletedDrill != null && uid.equals(deletedDrill.getUID())) {
                                        syncManager.loading = true;
                                        // Add the drill back at its position in the array
                                        drills.add(deletedDrillIndex, deletedDrill);
                                        program.setVersion();
                                        customProgramHelper.saveDataInBackground(programUID, false, false, false);

                                        syncManager.needsSync = true;
                                        activity.invalidateOptionsMenu();

                                        // Restore the drill card and the numbers
                                        // but only if the fragment is still added
                                        if (isAdded()) {
                                            // The rebuilt card gets the 1-based number of its
                                            // restored index and is placed back by the editor at
                                            // that index.
                                            View drillCard = createDrillCard(deletedDrillIndex + 1, deletedDrill);
                                            cardEditor.restoreCard(drillCard, deletedDrillIndex);
                                            onCardChanged(deletedDrillIndex);

                                            // Renumbering starts at the restored index: restoring
                                            // index 2 in a list that is five long again gives the
                                            // cards at indices 2 to 4 the numbers 3 to 5.
                                            for (int i = (deletedDrillIndex); i < drills.size(); i++) {
                                                // Update the number so that it reflects
                                                // the right position
                                                View card = cardEditor.getCardView(i);
                                                setDrillNumber(card, i + 1);
                                            }
                                        }

                                        // Clearing the remembered drill makes a second tap on the
                                        // same undo action do nothing.
                                        deletedDrill = null;
                                        deletedDrillIndex = 0;
                                        syncManager.loading = false;
                                    }
                                }
                            };

                            // onTransitionEnd and onTransitionStart both show the same undo
                            // snackbar; the other callbacks do nothing.
                            cardEditor.removeCard(deletedDrillIndex,
new androidx.transition.Transition.TransitionListener() {
                                @Override
                                public void onTransitionEnd(androidx.transition.Transition transition) {
                                    Toaster.showSnackbarResources(R.string.snack_message_drill_deleted, R.string.snack_action_undo, undo);
                                }

                                @Override
                                public void onTransitionStart(androidx.transition.Transition transition) {
                                    Toaster.showSnackbarResources(R.string.snack_message_drill_deleted, R.string.snack_action_undo, undo);
                                }

                                @Override
                                public void onTransitionCancel(androidx.transition.Transition transition) {
                                }

                                @Override
                                public void onTransitionPause(androidx.transition.Transition transition) {
                                }

                                @Override
                                public void onTransitionResume(androidx.transition.Transition transition) {
                                }
                            });

                            // Update the drill number of the following cards
                            for (int i = (deletedDrillIndex); i < drills.size(); i++) {
                                View card = cardEditor.getCardView(i);
                                setDrillNumber(card, i + 1);
                            }
                            syncManager.loading = false;
                        }
                    }
            );

            // CUT button toggles sending the current drill to the clipboard
            action_bar.findViewById(R.id.card_cut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomProgramSelection clipBoard = customProgramHelper.selection;
                    // Tapping cut on a drill that is already cut clears the selection; otherwise
                    // any earlier selection is replaced by a cut of this one drill.
                    if (clipBoard != null && clipBoard.isCut && clipBoard.containsDrill(programUID, uid)) {
                        customProgramHelper.selection = null;
                    } else {
                        customProgramHelper.selection = new CustomProgramSelection(true, programUID, chapterUID, uid, false, false);
                    }

                    // Both the menu and the cards are refreshed, since paste items and the cut
                    // highlight depend on the selection.
                    activity.invalidateOptionsMenu();
                    cardEditor.refreshCards();
                }
            });

            action_bar.findViewById(R.id.card_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomProgramSelection clipBoard = customProgramHelper.selection;
                    // Works like cut but matches only a copy selection, so tapping copy on a drill
                    // that is cut turns the cut into a copy.
                    if (clipBoard != null && !clipBoard.isCut && clipBoard.containsDrill(programUID, uid)) {
                        customProgramHelper.selection = null;
                    } else {
                        customProgramHelper.selection = new CustomProgramSelection(false, programUID, chapterUID, uid, false, false);
                    }

                    activity.invalidateOptionsMenu();
                    cardEditor.refreshCards();
                }
            });

            // PASTE button sends the drill in the clipboard to this position
            action_bar.findViewById(R.id.card_paste).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pasteDrill(uid);
                }
            });

            action_bar.findViewById(R.id.card_move_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncManager.loading = true;
                    // The position comes from the drill's UID at tap time; getDrillNumber is
                    // 1-based, hence the minus one.
                    int drillNumber = (chapter != null ? chapter.getDrillNumber(uid) : program.getDrillNumber(uid));
                    int index = drillNumber - 1;
                    // The first card cannot move up; the editor signals this on card 0 and nothing
                    // changes.
                    if (index == 0) {
                        cardEditor.signalCannotMove(0);
                        syncManager.loading = false;
                        return;
                    }

                    // The list is swapped before the save so the stored order matches the cards;
                    // moving drill 3 (index 2) up swaps indices 1 and 2, and the two cards then
                    // show 2 and 3.
                    Collections.swap(drills, index, index - 1);
                    program.setVersion();
                    customProgramHelper.saveDataInBackground(programUID, false, false, false);
                    syncManager.needsSync = true;

                    // The editor is given the index the card moves to.
                    cardEditor.moveCardUp(index - 1);
                    setDrillNumber(cardEditor.getCardView(index - 1), drillNumber - 1);
                    setDrillNumber(cardEditor.getCardView(index), drillNumber);

                    syncManager.loading = false;
                }
            });

            action_bar.findViewById(R.id.card_move_down).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncManager.loading = true;
                    int drillNumber = (chapter != null ? chapter.getDrillNumber(uid) : program.getDrillNumber(uid));
                    int index = drillNumber - 1;
                    // The last card cannot move down: with five drills index 4 is refused and the
                    // editor signals on card 4.
                    if (index >= drills.size() - 1) {
                        cardEditor.signalCannotMove(drills.size() - 1);
                        syncManager.loading = false;
                        return;
                    }

                    // Moving drill 2 (index 1) down swaps indices 1 and 2; the card at index 1
                    // then shows 2 and the card at index 2 shows 3.
                    Collections.swap(drills, index, index + 1);
                    program.setVersion();
                    customProgramHelper.saveDataInBackground(programUID, false, false, false);
                    syncManager.needsSync = true;

                    cardEditor.moveCardDown(index + 1);
                    setDrillNumber(cardEditor.getCardView(index), drillNumber);
                    setDrillNumber(cardEditor.getCardView(index + 1), drillNumber + 1);

                    syncManager.loading = false;
                }
            });
        }

        if (program.isScoringEnabled()) {
            TextView score = ((TextView) view.findViewById(R.id.card_score));
            int drillScore = customProgramHelper.getDrillScore(programUID, programDrill.getUID());
            // Only a positive score is printed; zero or less shows the placeholder string.
            if (drillScore > 0) {
                score.setText("" + drillScore);
            } else {
                score.setText(R.string.no_score_placeholder);
            }
            if (program.areStarsEnabled()) {
                int drillStars = customProgramHelper.getDrillStars(programUID, programDrill.getUID());
                // The five star views are found by name, card_star1 to card_star5; with 3 stars,
                // stars 1 to 3 are filled with the program tint and 4 and 5 stay empty.
                for (int j = 1; j <= 5; j++) {
                    ImageView star = ((ImageView) view.findViewById(getResources().getIdentifier("card_star" + j, "id", packageName)));
                    if (drillStars >= j) {
                        star.setImageResource(R.drawable.ic_star_1);
                        star.setColorFilter(starTintColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        star.setImageResource(R.drawable.ic_star_0);
                        // Empty stars take the theme's star tint, and where the theme gives none
                        // any color filter is removed.
                        int starTint = ResourceUtils.resolveColor(R.attr.App_CardDrillStarTint, activity);
                        if (starTint != 0)
                            star.setColorFilter(starTint, PorterDuff.Mode.SRC_IN);
                        else
                            star.setColorFilter(null);
                    }
                }
            }
        }

        // A card is locked when its chapter is not unlocked, or when the program is not free to
        // play and the license is not valid.
        boolean locked = (chapter != null && !chapterUnlocked) || (!program.isFreeToPlay() && !app.activityTracker.licenseValid);
        FrameLayout cardSelector = ((FrameLayout) view.findViewById(R.id.card_selector));
        ImageView cardLock = ((ImageView) view.findViewById(R.id.card_lock));
        int cardLockTint = ResourceUtils.resolveColor(R.attr.App_CardLockTint, activity);
        if (cardLockTint != 0) {
            cardLock.setColorFilter(cardLockTint, PorterDuff.Mode.SRC_IN);
        }
        // A locked card in edit mode hides the lock with INVISIBLE and uses the plain selector
        // before API 21; in view mode it shows the lock over the locked hatching; unlocked cards
        // get GONE. toggleEditMode later reads these visibilities to tell which state a card is
        // in.
        if (locked) {
            if (isEditing()) {
                cardSelector.setForeground(Build.VERSION.SDK_INT < 21 ? getResources().getDrawable(ResourceUtils.resolveResourceId(R.attr.App_HatchingSelector, activity)) : null);
                cardLock.setVisibility(View.INVISIBLE);
            } else {
                cardSelector.setForeground(getResources().getDrawable(ResourceUtils.resolveResourceId(R.attr.App_HatchingLockedSelector, activity)));
                cardLock.setVisibility(View.VISIBLE);
            }
        } else {
            cardSelector.setForeground(Build.VERSION.SDK_INT < 21 ? getResources().getDrawable(ResourceUtils.resolveResourceId(R.attr.App_HatchingSelector, activity)) : null);
            cardLock.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The formatted number is followed by a non-breaking space.
     */
    public final void setDrillNumber(View drillCard, int number) {
        ((TextView) drillCard.findViewById(R.id.card_drill_number)).setText(String.format(getResources().getString(R.string.drill_number), number) + "\u00A0");
    }

    @Override
    public void toggleEditMode() {
        // The no-argument version requested by the base class acts as a long press: the mode
        // changes at once.
        toggleEditMode(true, true);
    }

    public void toggleEditMode(final boolean modeChanged, final boolean immediate) {
        // Only entering edit mode waits for a sync; leaving it never does.
        if (!isEditing()) {
            // Entering edit mode, sync first if needed
            if (syncManager.needsSync) {
                // After the sync, success or failure alike, the toggle runs again while the
                // fragment is attached, so a failed sync still enters edit mode after showing the
                // retry snackbar.
                syncManager.sync(activity, new SessionCallback() {
                    @Override
                    public void onSuccess() {
                      int lastErrorCode = App.instance.getSessionState().lastErrorCode;
                      if (lastErrorCode != 0) {
                        onError(lastErrorCode);
                        return;
                      }
                        if (isAdded()) {
                            toggleEditMode(modeChanged, immediate);
                        }
                    }

                    public void onError(int message) {
                        if (isAdded()) {
                            showLoadError();
                            toggleEditMode(modeChanged, immediate);
                        }
                    }
                });
                return;
            }
        }

        // The mode flips from whatever isEditing reports now.
        setEditMode(!isEditing(), modeChanged, immediate);

        // The shared dirty flag follows the edit state, which lets onCreateView reopen the screen
        // in edit mode.
        customProgramHelper.dirty = isEditing();

        // Update the card layout according to locked / editable
        if (((chapter != null && !chapterUnlocked) || (!program.isFreeToPlay() && !app.activityTracker.licenseValid)) && drills != null) {
            for (int i = 0; i < drills.size(); i++) {
                View drillCard = cardEditor.getCardView(i);
                boolean locked = (chapter != null && !chapterUnlocked) || (!program.isFreeToPlay() && !app.activityTracker.licenseValid);
                FrameLayout cardSelector = ((FrameLayout) drillCard.findViewById(R.id.card_selector));
                ImageView cardLock = ((ImageView) drillCard.findViewById(R.id.card_lock));
                Drawable foreground = null;
                if (locked) {
                    // Visibility is the record of what a card currently shows: a locked card with
                    // a VISIBLE lock entering edit mode drops the hatching (API 21 and up) and
                    // goes INVISIBLE, and one already INVISIBLE is left alone.
                    if (isEditing() && cardLock.getVisibility() != View.INVISIBLE) {
                        if (Build.VERSION.SDK_INT < 21) {
                            foreground = getResources().getDrawable(ResourceUtils.resolveResourceId(R.attr.App_HatchingSelector, activity));
                        }
                        cardSelector.setForeground(foreground);
                        cardLock.setVisibility(View.INVISIBLE);
                    } else if (cardLock.getVisibility() != View.VISIBLE) {
                        cardSelector.setForeground(getResources().getDrawable(ResourceUtils.resolveResourceId(R.attr.App_HatchingLockedSelector, activity)));
                        cardLock.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (cardLock.getVisibility() != View.GONE) {
                        if (Build.VERSION.SDK_INT < 21) {
                            foreground = getResources().getDrawable(ResourceUtils.resolveResourceId(R.attr.App_HatchingSelector, activity));
                        }
                        cardSelector.setForeground(foreground);
                        cardLock.setVisibility(View.GONE);
                    }
                }
            }
        }

        showHelperOverlays();
        // Leaving edit mode asks the session for a refresh, matching the check in onPause.
        if (!isEditing()) {
            this.syncManager.refresh(0, null);
        }
    }

    @Override
    public void onFabAnimationEnd() {
        // The add button only acts in edit mode.
        if (isEditing()) {
            // A list holds at most 20 drills; at 20 a snackbar formats the limit into the message
            // instead of opening the drill type picker.
            if (drills.size() >= 20) {
                Toaster.showSnackbarText(String.format(getResources().getString(chapter != null ? R.string.error_snack_max_drills_chapters : R.string.error_snack_max_drills_no_chapters), 20));
            } else {
                // The type picker receives the program and chapter so a new drill can be added to
                // this list.
                Bundle newArgs = new Bundle();
                newArgs.putString("customProgramUID", programUID);
                newArgs.putString("customProgramChapterUID", chapterUID);
                NavigationManager.getInstance().goToScreen2(Destination.TYPE_SELECT, fragmentId, newArgs);
            }
        }
    }

    public final void openDrill(String UID) {
        // An unlicensed program that is not free always shows the buy dialog, with the progression
        // text when the chapter is also locked and the general custom programs text otherwise.
        if (!program.isFreeToPlay() && !app.activityTracker.licenseValid) {
            {
                if (chapter != null && !chapterUnlocked) {
                    UiDialogs.showBuyDialog(activity, R.string.dialog_locked_drill_title, R.string.dialog_locked_custom_program_drill_locked_progression);
                    return;
                }
                UiDialogs.showBuyDialog(activity, R.string.dialog_locked_drill_title, R.string.dialog_locked_custom_programs);
                return;
            }
        }

        // With access granted, a locked chapter still blocks drills outside edit mode and the
        // message includes the required stars; in edit mode the owner can open them.
        if (chapter != null && !chapterUnlocked && !isEditing()) {
            UiDialogs.showDialog(activity, getResources().getString(R.string.dialog_locked_drill_title), String.format(getResources().getString(R.string.dialog_locked_custom_program_drill_locked_progression_bought), program.getRequiredStars()));
            return;
        }

        Bundle newArgs = new Bundle();
        newArgs.putString("customProgramUID", programUID);
        if (chapter != null) {
            newArgs.putString("customProgramChapterUID", chapterUID);
        }
        newArgs.putString("customProgramDrillUID", UID);
        // The session is told it was started from a card of this screen, and the chapter UID is
        // added only when a chapter is shown.
        newArgs.putBoolean("comingDirectlyFromCustomDrillCard", true);
        // The drill type, found by UID in the chapter or the program, decides which session
        // starts.
        AppHelper.startDrillSession((chapter != null ? chapter.getDrill(UID).getCustomDrill() : program.getDrill(UID).getCustomDrill()).type, fragmentId, newArgs, 0);
    }

    public void retryPendingDrill() {
        // The retry stops while the app is still locked.
        if (!app.activityTracker.licenseValid) {
            return;
        }
        openDrill(pendingDrillUID);
    }

    public final void editProgram() {
        // Same pattern as toggleEditMode: sync first when needed, then run again while attached,
        // even after a failed sync.
        if (syncManager.needsSync) {
            syncManager.sync(activity, new SessionCallback() {
                @Override
                public void onSuccess() {
                  int lastErrorCode = App.instance.getSessionState().lastErrorCode;
                  if (lastErrorCode != 0) {
                    onError(lastErrorCode);
                    return;
                  }
                    if (isAdded()) {
                        editProgram();
                    }
                }

                public void onError(int message) {
                    if (isAdded()) {
                        showLoadError();
                        editProgram();
                    }
                }
            });
            return;
        }
        Bundle newArgs = new Bundle();
        newArgs.putString("customProgramUID", programUID);
        // The program editor screen receives only the program UID.
        NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM, fragmentId, newArgs);
    }

    /**
     * Static, with the fragment passed in, so the sync callback can call it again; the menu uses
     * it both for deleting an owned program and for leaving someone else's.
     */
    public static void deleteProgram(final CustomProgramDrillsFragment fragment) {
        UserSession syncManager = fragment.syncManager;
        if (syncManager.needsSync) {
            syncManager.sync(fragment.activity, new SessionCallback() {
                @Override
                public void onSuccess() {
                  int lastErrorCode = App.instance.getSessionState().lastErrorCode;
                  if (lastErrorCode != 0) {
                    onError(lastErrorCode);
                    return;
                  }
                    if (fragment.isAdded()) deleteProgram(fragment);
                }

                public void onError(int message) {
                    if (fragment.isAdded()) {
                        fragment.showLoadError();
                        deleteProgram(fragment);
                    }
                }
            });
        } else {
            syncManager.loading = true;
            // The program is only marked for deletion and saved, with needsSync set so the next
            // sync carries the change.
            fragment.program.setMarkedForDeletion(true);
            fragment.customProgramHelper.saveDataInBackground(fragment.programUID, false, false, false);
            fragment.syncManager.needsSync = true;
            fragment.syncManager.loading = false;

            // Navigation returns to the custom training screen with no arguments, since this
            // program is no longer shown.
            NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_TRAINING, fragment.fragmentId, null);
        }
    }

    public final void confirmResetScores() {
        if (syncManager.needsSync) {
            syncManager.sync(activity, new SessionCallback() {
                @Override
                public void onSuccess() {
                  int lastErrorCode = App.instance.getSessionState().lastErrorCode;
                  if (lastErrorCode != 0) {
                    onError(lastErrorCode);
                    return;
                  }
                    if (isAdded()) confirmResetScores();
                }

                public void onError(int message) {
                    if (isAdded()) {
                        showLoadError();
                        confirmResetScores();
                    }
                }
            });
            return;
        }
        // The confirm button goes to a CustomProgramDrillsClickListener holding this fragment and
        // code 0; cancel has no listener.
        UiDialogs.showOkCancelDialog(activity, R.string.custom_program_reset_warning_title, R.string.custom_program_reset_warning_text, R.string.dialog_reset, R.string.dialog_cancel,
new CustomProgramDrillsClickListener(this, 0), null);
    }

    /**
     * The reset of the scores was confirmed (CustomProgramDrillsClickListener).
     */
    public void handleDialogResult() {
                // Scores are reset in the manager, needsSync is set, and reloadProgram forces a
                // sync and rebuilds the cards with the cleared scores.
                customProgramHelper.resetScores(programUID);
                syncManager.needsSync = true;
                reloadProgram();
    }

    @Override
    public boolean isMenuItemVisible(int id) {
        // Refresh and the program's items are always available (isMenuItemEnabled decides whether
        // they work); the edit toggle and other items defer to the edit-mode screen and the activity.
        switch (id) {
            case R.id.menu_refresh:
            case R.id.menu_cut_all_drills:
            case R.id.menu_copy_all_drills:
            case R.id.menu_paste_drill:
            case R.id.menu_paste_all_drills:
            case R.id.menu_reset_scores:
            case R.id.menu_edit_program:
            case R.id.menu_delete_program:
            case R.id.menu_leave_program:
            case R.id.menu_remove_user:
            case R.id.menu_add_shortcut:
                return true;
        }
        return super.isMenuItemVisible(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_refresh: {
                reloadProgram();
                return true;
            }
            case R.id.menu_cut_all_drills: {
                // Cut all creates a cut selection of this program and chapter without a drill UID,
                // unlike the cut button on a single card.
                customProgramHelper.selection = new CustomProgramSelection(true, programUID, chapterUID, null, false, true);
                activity.invalidateOptionsMenu();
                cardEditor.refreshCards();
                return true;
            }
            case R.id.menu_copy_all_drills: {
                customProgramHelper.selection = new CustomProgramSelection(false, programUID, chapterUID, null, false, true);
                activity.invalidateOptionsMenu();
                cardEditor.refreshCards();
                return true;
            }
            case R.id.menu_paste_drill: {
                // A null UID pastes at the end of the list.
                pasteDrill(null);
                return true;
            }
            case R.id.menu_paste_all_drills: {
                pasteDrills(null);
                return true;
            }
            case R.id.menu_share: {
                // Only the owner opens the share screen; for others the item falls through to the
                // base class.
                if (isOwner) {
                    Bundle newArgs = new Bundle();
                    newArgs.putString("customProgramUID", programUID);
                    NavigationManager.getInstance().goToScreen2(Destination.SHARE_CUSTOM_PROGRAM, fragmentId, newArgs);
                    return true;
                }
                break;
            }
            case R.id.menu_reset_scores: {
                confirmResetScores();
                return true;
            }
            case R.id.menu_edit_program: {
                editProgram();
                return true;
            }
            // Delete and leave both end in deleteProgram; which of them can be used depends on
            // isMenuItemEnabled and the creator check.
            case R.id.menu_delete_program: {
                UiDialogs.showOkCancelDialog(activity, R.string.custom_program_delete_warning_title, R.string.custom_program_delete_warning_text, R.string.dialog_delete, R.string.dialog_cancel,
new ClickableCallback() {
                    @Override
                    public void onClick(AppDialog dialog) {
                        deleteProgram(CustomProgramDrillsFragment.this);
                    }
                }, null);
                return true;
            }
            case R.id.menu_leave_program: {
                UiDialogs.showOkCancelDialog(activity, R.string.custom_program_leave_warning_title, R.string.custom_program_leave_warning_text, R.string.dialog_leave, R.string.dialog_cancel,
new ClickableCallback() {
                    @Override
                    public void onClick(AppDialog dialog) {
                        deleteProgram(CustomProgramDrillsFragment.this);
                    }
                }, null);
                return true;
            }
            case R.id.menu_remove_user: {
                customProgramHelper.showRemoveUserDialog(programUID, activity, null);
                return true;
            }
            case R.id.menu_add_shortcut: {
                CustomProgramManager.addLauncherShortcut(program, syncManager, activity);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isMenuItemEnabled(int id) {
        switch (id) {
            case R.id.menu_refresh: {
                return true;
            }
            case R.id.menu_cut_all_drills: {
                // Cut all and copy all need edit mode and at least one drill.
                return (isEditing() && drills != null && drills.size() > 0);
            }
            case R.id.menu_copy_all_drills: {
                return (isEditing() && drills != null && drills.size() > 0);
            }
            case R.id.menu_paste_drill: {
                CustomProgramSelection clipBoard;
                // The single paste item takes only single-drill selections and the next item only
                // all-drills ones, while the card paste button accepts both.
                return (customProgramHelper != null && isEditing() &&
                        (clipBoard = customProgramHelper.selection) != null &&
                        (clipBoard.isProgramDrill() || clipBoard.isQuickDrill()));
            }
            case R.id.menu_paste_all_drills: {
                CustomProgramSelection clipBoard;
                return (customProgramHelper != null && isEditing() &&
                        (clipBoard = customProgramHelper.selection) != null &&
                        (clipBoard.isAllProgramDrills() || clipBoard.isAllQuickDrills()));
            }
            case R.id.menu_reset_scores: {
                return true;
            }
            case R.id.menu_edit_program: {
                // Without a signed-in user the owner items are disabled; otherwise edit, delete
                // and remove user require the creator, and leave requires someone else.
                return (syncManager.user != null && program.getCreator() == syncManager.user.getUID());
            }
            case R.id.menu_delete_program: {
                return (syncManager.user != null && program.getCreator() == syncManager.user.getUID());
            }
            case R.id.menu_leave_program: {
                return (syncManager.user != null && program.getCreator() != syncManager.user.getUID());
            }
            case R.id.menu_remove_user: {
                return (syncManager.user != null && program.getCreator() == syncManager.user.getUID());
            }
            case R.id.menu_add_shortcut: {
                // A shortcut can be added only when the launcher supports pinned shortcuts.
                return (customProgramHelper != null && ShortcutManagerCompat.isRequestPinShortcutSupported(activity));
            }
        }
        return super.isMenuItemEnabled(id);
    }

    public final void pasteDrills(String uid) {
        CustomProgramSelection clipBoard = customProgramHelper.selection;
        // Only selections of all program drills or all quick drills are handled here.
        if (clipBoard == null || (!clipBoard.isAllProgramDrills() && !clipBoard.isAllQuickDrills())) return;

        syncManager.loading = true;

        // Cutting all drills of this same list and pasting them back would change nothing, so only
        // the selection is cleared.
        boolean onSameProgram = false;
        if (clipBoard.isCut) {
            onSameProgram = (clipBoard.isAllProgramDrills() && clipBoard.programUid.equals(programUID) && (clipBoard.chapterUid == null ? chapterUID == null : clipBoard.chapterUid.equals(chapterUID)));
        }

        // Cutting all the drills and pasting them on the same list changes nothing
        if (!onSameProgram) {
            // The count that would be added is worked out first to check the 20-drill limit; a
            // missing source program or chapter counts as 0.
            int drillsToCopy;
            if (clipBoard.isAllQuickDrills()) {
                drillsToCopy = ValueUtils.getCustomDrillKeys().length;
            } else {
                CustomProgram clipBoardProgram = (CustomProgram) customProgramHelper.getPrograms().get(clipBoard.programUid);
                if (clipBoardProgram == null) {
                    drillsToCopy = 0;
                } else if (clipBoardProgram.isWithChapters()) {
                    CustomProgramChapter clipBoardChapter = clipBoardProgram.getChapter(clipBoard.chapterUid);
                    drillsToCopy = (clipBoardChapter == null || clipBoardChapter.getDrills() == null) ? 0 : clipBoardChapter.getDrills().size();
                } else {
                    drillsToCopy = clipBoardProgram.getDrills() == null ? 0 : clipBoardProgram.getDrills().size();
                }
            }

            // For example, 15 drills plus 6 pasted would be 21 and is refused, while 15 plus 5
            // reaches exactly 20 and is allowed.
            if (drills.size() + drillsToCopy > 20) {
                Toaster.showSnackbarText(String.format(getResources().getString(chapter != null ? R.string.error_snack_max_drills_chapters : R.string.error_snack_max_drills_no_chapters), 20));
                syncManager.loading = false;
                return;
            }

            // getDrillNumber is 1-based, so using it as an index inserts after the target card:
            // pasting on card 2 inserts at index 2, directly below it.
            int position;
            if (uid == null) {
                position = drills.size();
            } else {
                position = (chapter != null ? chapter.getDrillNumber(uid) : program.getDrillNumber(uid));
            }

            ArrayList<CustomProgramDrill> pastedItems = new ArrayList<>();
            // A missing source breaks out of this block with pastedItems null, so saving and
            // renumbering still run but no card is inserted.
            pasting:
            {
                if (clipBoard.isAllQuickDrills()) {
                    String[] customDrillUIDs = ValueUtils.getCustomDrillKeys();
                    if (customDrillUIDs != null) {
                        for (int i = 0; i < customDrillUIDs.length; i++) {
                            CustomProgramDrill newDrill = new CustomProgramDrill();
                            // The UIDs made earlier in this paste are passed along with the
                            // program.
                            newDrill.setUID(CustomProgramManager.generateUniqueDrillUid(program, pastedItems));
                            // Each saved quick drill is loaded and serialized into a new program
                            // drill, which then takes on the program's settings.
                            newDrill.setCustomDrillString(ValueUtils.loadCustomDrill(customDrillUIDs[i]).serialize());
                            newDrill.setVersion();
                            newDrill.setScoringVersion();
                            CustomProgramManager.applyProgramSettings(program, newDrill);
                            // A chaptered program always has a chapter here, because onCreateView
                            // and populateCards redirect when it is missing.
                            if (program.isWithChapters()) {
                                chapter.getDrills().add(position + i, newDrill);
                            } else {
                                program.getDrills().add(position + i, newDrill);
                            }
                            pastedItems.add(newDrill);
                        }
                        program.setVersion();
                        if (clipBoard.isCut) {
                            // The first key is deleted until getCustomDrillKeys returns null,
                            // which empties the saved quick drills after a cut.
                            while (ValueUtils.getCustomDrillKeys() != null) {
                                ValueUtils.deleteCustomDrill(ValueUtils.getCustomDrillKeys()[0]);
                            }
                        }
                    }
                } else {
                    CustomProgram sourceProgram = (CustomProgram) customProgramHelper.getPrograms().get(clipBoard.programUid);
                    if (sourceProgram == null) {
                        pastedItems = null;
                        break pasting;
                    }
                    CustomProgramChapter sourceChapter;
                    List<CustomProgramDrill> sourceDrills;
                    if (sourceProgram.isWithChapters()) {
                        sourceChapter = sourceProgram.getChapter(clipBoard.chapterUid);
                        if (sourceChapter == null) {
                            pastedItems = null;
                            break pasting;
                        }
                        sourceDrills = sourceChapter.getDrills();
                    } else {
                        sourceDrills = sourceProgram.getDrills();
                        sourceChapter = null;
                    }
                    if (sourceDrills == null) {
                        pastedItems = null;
                        break pasting;
                    }
                    // A cut from this same program only gets here from another chapter, because a
                    // cut of this exact list was caught as onSameProgram; the drill objects move
                    // with their UIDs and the source chapter is emptied.
                    if (clipBoard.isCut && sourceProgram == program) {
                        // Cut from another chapter of this program: the drills are moved
                        if (program.isWithChapters()) {
                            for (int i = 0; i < sourceChapter.getDrills().size(); i++) {
                                CustomProgramDrill movedDrill = sourceChapter.getDrills().get(i);
                                chapter.getDrills().add(position + i, movedDrill);
                                pastedItems.add(movedDrill);
                            }
                            sourceChapter.getDrills().clear();
                            program.setVersion();
                        }
                    } else {
                        // Copies get new UIDs, a serialized copy of the drill and fresh versions,
                        // and take on this program's settings only when they come from another
                        // program.
                        for (int i = 0; i < sourceDrills.size(); i++) {
                            CustomProgramDrill sourceDrill = sourceDrills.get(i);
                            CustomProgramDrill newDrill = new CustomProgramDrill();
                            // The new drills join the program only after this loop, so the batch
                            // passed in here is what keeps its UIDs apart.
                            newDrill.setUID(CustomProgramManager.generateUniqueDrillUid(program, pastedItems));
                            newDrill.setCustomDrillString(sourceDrill.getCustomDrill().serialize());
                            newDrill.setVersion();
                            newDrill.setScoringVersion();
                            if (!program.getUID().equals(clipBoard.programUid)) {
                                CustomProgramManager.applyProgramSettings(program, newDrill);
                            }
                            pastedItems.add(newDrill);
                        }
                        // The copies go in one after another from the insertion position, keeping
                        // their source order.
                        for (int i = 0; i < pastedItems.size(); i++) {
                            if (program.isWithChapters()) {
                                chapter.getDrills().add(position + i, pastedItems.get(i));
                            } else {
                                program.getDrills().add(position + i, pastedItems.get(i));
                            }
                        }
                        program.setVersion();
                        // A cut from another program empties the source list, sets its version,
                        // removes outdated scores and saves it, passing on whether the source is
                        // shared.
                        if (clipBoard.isCut) {
                            if (sourceProgram.isWithChapters()) {
                                sourceChapter.getDrills().clear();
                            } else {
                                sourceProgram.getDrills().clear();
                            }
                            sourceProgram.setVersion();
                            boolean isShared = customProgramHelper.removeOutdatedScores(sourceProgram.getUID());
                            customProgramHelper.saveDataInBackground(sourceProgram.getUID(), false, false, isShared);
                        }
                    }
                }
            }

            // This program is saved even when the paste stopped early.
            customProgramHelper.saveDataInBackground(programUID, false, false, false);
            syncManager.needsSync = true;

            // New cards get numbers from position + 1 upward and are placed at the same indices as
            // their drills.
            for (int i = 0; pastedItems != null && i < pastedItems.size(); i++) {
                View drillCard = createDrillCard(position + i + 1, pastedItems.get(i));
                cardEditor.insertCard(drillCard, position + i);
                onCardChanged(position + i);
            }
            // Renumbering from the insertion position covers the pasted cards and every card
            // pushed down by them.
            for (int i = position; i < drills.size(); i++) {
                View card = cardEditor.getCardView(i);
                setDrillNumber(card, i + 1);
            }
        }

        // Clean up cut and copy operations
        customProgramHelper.selection = null;
        activity.invalidateOptionsMenu();
        cardEditor.refreshCards();

        syncManager.loading = false;
    }

    public final void pasteDrill(String uid) {
        CustomProgramSelection clipBoard = customProgramHelper.selection;
        // All-drills selections go to pasteDrills with the same target, so the card paste button
        // serves both kinds.
        if (clipBoard != null && (clipBoard.isAllProgramDrills() || clipBoard.isAllQuickDrills())) {
            pasteDrills(uid);
            return;
        }
        if (clipBoard == null || (!clipBoard.isProgramDrill() && !clipBoard.isQuickDrill())) return;

        syncManager.loading = true;

        boolean onSameProgram = false;
        if (clipBoard.isCut) {
            // A single-drill cut from this same list, where two null chapter UIDs count as the
            // same chapter, is a move rather than a copy.
            onSameProgram = (clipBoard.isProgramDrill() && clipBoard.programUid.equals(programUID) &&
                             (clipBoard.chapterUid == null ? chapterUID == null
                                                           : clipBoard.chapterUid.equals(chapterUID)));
        }

        if (onSameProgram) {
            // Cutting and pasting on the same list moves the drill
            int sourceDrillNumber = (chapter != null ? chapter.getDrillNumber(clipBoard.drillUid) : program.getDrillNumber(clipBoard.drillUid)) - 1;
            CustomProgramDrill sourceDrill = drills.remove(sourceDrillNumber);
            int destinationDrillNumber = uid == null ? drills.size() :
                    (chapter != null ? chapter.getDrillNumber(uid) : program.getDrillNumber(uid));
            drills.add(destinationDrillNumber, sourceDrill);
            program.setVersion();
            customProgramHelper.saveDataInBackground(programUID, false, false, false);
            syncManager.needsSync = true;

            // The editor moves the existing card instead of creating a new one.
            cardEditor.moveCard(sourceDrillNumber, destinationDrillNumber);

            // Numbers change only from the lower of the two indices onward.
            for (int i = (Math.min(sourceDrillNumber, destinationDrillNumber)); i < drills.size(); i++) {
                View card = cardEditor.getCardView(i);
                setDrillNumber(card, i + 1);
            }
        } else {
            // A pasted drill adds one to the list, so a list that already holds 20 is refused.
            if (drills.size() >= 20) {
                Toaster.showSnackbarText(String.format(getResources().getString(chapter != null ? R.string.error_snack_max_drills_chapters : R.string.error_snack_max_drills_no_chapters), 20));
                syncManager.loading = false;
                return;
            }

            int position;
            if (uid == null) {
                position = drills.size();
            } else {
                position = (chapter != null ? chapter.getDrillNumber(uid) : program.getDrillNumber(uid));
            }

            CustomProgramDrill pastedItem;
            pasting:
            {
                // For quick drills the selection's extra value names the saved drill to load; a
                // cut then deletes that saved drill.
                if (clipBoard.isQuickDrill()) {
                    pastedItem = new CustomProgramDrill();
                    pastedItem.setUID(CustomProgramManager.generateDrillUid(program));
                    pastedItem.setCustomDrillString(ValueUtils.loadCustomDrill(clipBoard.extra).serialize());
                    pastedItem.setVersion();
                    pastedItem.setScoringVersion();
                    CustomProgramManager.applyProgramSettings(program, pastedItem);
                    if (program.isWithChapters()) {
                        chapter.getDrills().add(position, pastedItem);
                    } else {
                        program.getDrills().add(position, pastedItem);
                    }
                    program.setVersion();
                    if (clipBoard.isCut) {
                        ValueUtils.deleteCustomDrill(clipBoard.extra);
                    }
                } else {
                    CustomProgram sourceProgram = (CustomProgram) customProgramHelper.getPrograms().get(clipBoard.programUid);
                    if (sourceProgram == null) {
                        pastedItem = null;
                        break pasting;
                    }
                    CustomProgramChapter sourceChapter;
                    if (sourceProgram.isWithChapters()) {
                        sourceChapter = sourceProgram.getChapter(clipBoard.chapterUid);
                        if (sourceChapter == null) {
                            pastedItem = null;
                            break pasting;
                        }
                        pastedItem = sourceChapter.getDrill(clipBoard.drillUid);
                    } else {
                        pastedItem = sourceProgram.getDrill(clipBoard.drillUid);
                        sourceChapter = null;
                    }
                    // A drill missing from its source leaves pastedItem null, so nothing is
                    // inserted.
                    if (pastedItem == null) {
                        break pasting;
                    }
                    // A cut from this program only gets here from another chapter; the same drill
                    // object moves with its UID and scores.
                    if (clipBoard.isCut && sourceProgram == program) {
                        // Cut from another chapter of this program: the drill is moved
                        if (program.isWithChapters()) {
                            sourceChapter.getDrills().remove(pastedItem);
                            chapter.getDrills().add(position, pastedItem);
                        } else {
                            program.getDrills().remove(pastedItem);
                            program.getDrills().add(position, pastedItem);
                        }
                        program.setVersion();
                    } else {
                        // Otherwise a copy with a new UID and fresh versions is made, taking this
                        // program's settings only when it comes from another program.
                        CustomProgramDrill newDrill = new CustomProgramDrill();
                        newDrill.setUID(CustomProgramManager.generateDrillUid(program));
                        newDrill.setCustomDrillString(pastedItem.getCustomDrill().serialize());
                        newDrill.setVersion();
                        newDrill.setScoringVersion();
                        if (!program.getUID().equals(clipBoard.programUid)) {
                            CustomProgramManager.applyProgramSettings(program, newDrill);
                        }
                        if (program.isWithChapters()) {
                            chapter.getDrills().add(position, newDrill);
                        } else {
                            program.getDrills().add(position, newDrill);
                        }
                        program.setVersion();
                        // Cutting from another program removes the original, drops its outdated
                        // scores and saves the source program.
                        if (clipBoard.isCut) {
                            if (sourceProgram.isWithChapters()) {
                                sourceChapter.getDrills().remove(pastedItem);
                            } else {
                                sourceProgram.getDrills().remove(pastedItem);
                            }
                            sourceProgram.setVersion();
                            boolean isShared = customProgramHelper.removeOutdatedScores(sourceProgram.getUID());
                            customProgramHelper.saveDataInBackground(sourceProgram.getUID(), false, false, isShared);
                        }
                        // The card is built from the copy, not from the source drill.
                        pastedItem = newDrill;
                    }
                }
            }

            customProgramHelper.saveDataInBackground(programUID, false, false, false);
            syncManager.needsSync = true;

            if (pastedItem != null) {
                View drillCard = createDrillCard(position + 1, pastedItem);
                cardEditor.insertCard(drillCard, position);
                onCardChanged(position);
            }
            // Renumbering from the insertion position also fixes the cards pushed down by the new
            // one.
            for (int i = position; i < drills.size(); i++) {
                View card = cardEditor.getCardView(i);
                setDrillNumber(card, i + 1);
            }
        }

        // Clean up cut operations
        if (clipBoard.isCut) customProgramHelper.selection = null;
        activity.invalidateOptionsMenu();
        cardEditor.refreshCards();

        syncManager.loading = false;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive after the fragment has been detached are ignored.
        if (!isAdded()) {
            return;
        }

        // Only the header score text has this fragment as listener, and only when leaderboards are
        // on; it opens the leaderboard for the program or for the open chapter.
        if (v.getId() == R.id.flexible_space_right_text) {
            Bundle newArgs = new Bundle();
            newArgs.putString("customProgramUID", programUID);
            if (chapter != null) {
                newArgs.putString("customProgramChapterUID", chapterUID);
            }
            NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_LEADERBOARD, fragmentId, newArgs);
        }
    }

    @Override
    public String getShareText() {
        // Chaptered programs share the chapter number and chapter score; others share the program
        // score; both use the display name for UID -1 and the program's share UID.
        if (program.isWithChapters()) {
            return String.format(getResources().getString(R.string.share_custom_program_score_chapter), program.getDisplayName(-1), program.getShareUID(), program.getChapterNumber(chapterUID), customProgramHelper.getChapterScore(chapter, programUID));
        } else {
            return String.format(getResources().getString(R.string.share_custom_program_score), program.getDisplayName(-1), program.getShareUID(), customProgramHelper.getProgramScore(program));
        }
    }

    @Override
    public boolean supportsEditMode() {
        // Only the creator can switch to edit mode.
        return isOwner;
    }

    @Override
    public boolean canRefresh() {
        // Pull-to-refresh is switched off while editing.
        return super.canRefresh() && !isEditing();
    }

    public void onReturnToFragment() {
        // Cards are rebuilt on return only when the views already exist.
        if (viewsCreated) populateCards();
    }

    public void showHelperOverlays() {
        // A detached fragment shows no helpers.
        if (!isAdded()) return;

        final ArrayList<String> overlays = new ArrayList<>();

        // Show the edit mode helper only if we own the program,
        // we are in view mode, and the helper has not been seen
        // already
        if (isOwner && !isEditing() && !OverlayHelper.hasBeenShown("overlay_helper_custom_program_edit_mode")) {
            overlays.add("overlay_helper_custom_program_edit_mode");
        }

        // Show the share helper only if we own the program,
        // there is at least one drill in the program, we are
        // in view mode, and the helper has not been seen
        // already
        if (isOwner && drills.size() > 0 && !isEditing() && !OverlayHelper.hasBeenShown("overlay_helper_custom_program_share")) {
            overlays.add("overlay_helper_custom_program_share");
        }

        // All helpers due are handed to the activity together as one array.
        if (overlays.size() > 0) {

            // Show the helpers after a 500ms delay
            rootView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.setHelperIds(overlays.toArray(new String[]{}));
                }

            }, 500);
        }
    }


  /**
   * Width in pixels of the text drawn at the given size.
   */
  private int textWidth(String text, int textSize) {
    Paint paint = new Paint();
    paint.setTextSize(textSize);
    // The measured width is rounded up so the estimate is never too small, for example 57.2 px
    // gives 58.
    return (int) Math.ceil(paint.measureText(text));
  }

  /**
   * Ends the pull-to-refresh animation.
   */
  public void onRefreshComplete() {
    // Layouts without a swipe refresh view have nothing to stop.
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }


  /**
   * Header image of the screen: the program's image ("custom:" plus its uid for an uploaded one).
   */
  public String headerImage;

  /**
   * Cards are rebuilt on restart only when this is set.
   */
  public boolean reloadOnRestart;

  @Override
  public String getFragmentName() {
    // The header image identifier, when set, is used as the fragment name; otherwise the base
    // class name is used.
    return headerImage != null ? headerImage : super.getFragmentName();
  }

}

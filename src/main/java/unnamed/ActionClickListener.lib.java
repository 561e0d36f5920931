// Not built. Library members and kinds of unnamed.ActionClickListener, moved here from ActionClickListener.java with their lines
// intact; each block is headed by the lines it came from and why it needs more than small mends.

// ---- ActionClickListener.java lines 46-60 (kind 0: Material TextInputLayout clear-text end icon, whose delegate is package-private in the served Material) ----
            case 0:
            {
                EditText editText = ((ClearTextIconDelegate) target).editText;
                if (editText != null)
                {
                    Editable text = editText.getText();
                    if (text != null)
                    {
                        text.clear();
                    }
                    ((ClearTextIconDelegate) target).refreshIconState();
                    return;
                }
                return;
            }
// ---- ActionClickListener.java lines 64-66 (kind 2: an unidentified UI-library close handler (ClosableScreen), no public counterpart found) ----
            case 2:
                ((ClosableScreen) target).close();
                return;
// ---- ActionClickListener.java lines 95-97 (kind 4: an unidentified UI-library toggle (ExpandablePanel), no public counterpart found) ----
            case 4:
                ((ExpandablePanel) target).toggle();
                return;
// ---- ActionClickListener.java lines 126-166 (kind 10: unidentified library failure handler; kind 11: appcompat SearchView submit (private in the served appcompat); kind 12: Material TextInputLayout password-toggle end icon (package-private delegate)) ----
            case 10:
                ((UnsupportedAction) target).fail();
                // If fail() returns, throw null raises a NullPointerException, so this case never
                // falls through.
                throw null;
            case 11:
                ((SearchPanel) target).onSubmitClicked();
                return;
            case 12:
                PasswordToggleIconDelegate passwordDelegate = (PasswordToggleIconDelegate) target;
                TextView shownText = passwordDelegate.textField;
                if (shownText != null)
                {
                    // The selection end is read before the transformation is swapped and restored
                    // afterwards, so the cursor stays where the user left it. It is -1 when the
                    // field has no selection, and then nothing is restored.
                    int selectionEnd = shownText.getSelectionEnd();
                    TextView checkedText = passwordDelegate.textField;
                    if (checkedText != null && (checkedText.getTransformationMethod() instanceof PasswordTransformationMethod))
                    {
                        z = true;
                    }
                    TextView toggledText = passwordDelegate.textField;
                    // z means the text is masked now, so a null method shows plain text. Otherwise
                    // the password mask goes back on.
                    if (z)
                    {
                        toggledText.setTransformationMethod(null);
                    }
                    else
                    {
                        toggledText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0)
                    {
                        passwordDelegate.textField.setSelection(selectionEnd);
                    }
                    passwordDelegate.refreshIconState();
                    return;
                }
                return;
// ---- ActionClickListener.java lines 184-186 (kind 16: an unidentified library cancel handler (CancelableDialog)) ----
            case 16:
                ((CancelableDialog) target).cancel();
                return;
// ---- ActionClickListener.java, lines replaced to join other parts' names (BaseFragment.fragmentId, CRTActivity.setHelperIds,
// CustomDrillFragment.inProgram and customDrill, RhythmReadingFragment.applySilentMode) ----
                NavigationManager.getInstance().goBackOne(fullScreenDialogFragment.screenId);
                String str = leaderboardsFragment.screenId;
                rhythmReadingFragment.setSilentMode(silentMode);
// ---- ActionClickListener.java default branch (tie button), lines replaced to join RhythmInputHelper's
// names (staff, cursorStaffIndex, cursorBarIndex, listener.isInputEnabled, getFullBarIndex, commitChange,
// notifyListener); the saveState() call and its comment are dropped: RhythmInputHelper keeps no undo state ----
                                    // State is saved before the tie is inserted, so a later undo
                                    // has a point to return to.
                                    rhythmInputHelper.saveState();

                                        rhythmInputHelper.onElementAdded();
                                    rhythmInputHelper.onElementRejected();
                                int cursorBar = rhythmInputHelper.getCurrentBarIndex();
                                        if (rhythmInputHelper.getCursorPosition() > 0)
                                InputListener inputListener = rhythmInputHelper.inputListener;
inputListener == null || inputListener.isEditable()

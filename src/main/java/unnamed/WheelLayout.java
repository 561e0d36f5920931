/*
 * Base layout that draws one or two concentric circles and places image buttons on them around a
 * center button. onSizeChanged records the content size, and once the wheel is configured,
 * updateRadii derives both radii and posts follow-up work. layoutWheel rebuilds every child. It
 * casts itself to RhythmInputWheel to decide which note, rest, dot, tie and tuplet buttons go on
 * the main wheel, on the secondary wheel, or into separate lists. addButton spaces buttons evenly
 * by angle for a given page size. done marks the wheel shown and notifies the input listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.Tuplet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The WheelLayout is one or two concentric circles of buttons
public abstract class WheelLayout extends RelativeLayout {

	// Callback interface
	public InputHelper inputHelper;
	
	/**
	 * Last size seen by onSizeChanged; while either value is 0, updateRadii and layoutWheel do
	 * nothing.
	 */
	public int viewWidth;
	public int viewHeight;
	
	/**
	 * View size minus padding; the smaller side bounds the wheel diameter.
	 */
	public int contentWidth;
	public int contentHeight;
	
	/**
	 * Offsets from the center button used as circle radii by addButton; outerRadius is innerRadius
	 * times densityScale, rounded.
	 */
	public int innerRadius;
	public int outerRadius;
	// Ratio of the outer radius to the inner radius
	public float densityScale;

    public int strokeColor;
    public int buttonSize;

	/**
	 * When false only the inner circle is drawn, and dot, double dot, tie and tuplet buttons join
	 * the main wheel.
	 */
	public boolean dualWheel;
	
	/**
	 * Buttons in the order added; index i here matches index i in the alphas list of the same
	 * wheel.
	 */
	public ArrayList mainButtons;
	public ArrayList secondaryButtons;
	
	/**
	 * Slot counts used as the page size in addButton; they must be set before buttons are added,
	 * or the angles will not divide the circle as intended.
	 */
	public int mainButtonCount;
	public int secondaryButtonCount;

	public ArrayList mainButtonAlphas;
	public ArrayList secondaryButtonAlphas;
	
	public OverlayView innerCircle;
	public OverlayView outerCircle;

	public int centerButtonLayoutId; // The center "hole"
	public int innerButtonLayoutId;
	public int outerButtonLayoutId;
	public int buttonBackgroundRes;
	public int buttonTint;
	/**
	 * Set by updateRadii. Example: buttonSize 48 and outerRadius 200 give (min(72, 200) - 48) / 2
	 * = 12.
	 */
	public int centerOffset;
	public int strokeWidth;
	
	// Handle single tap/click
	public ActionClickListener buttonClickListener;

	// Set once the wheel may be laid out
	public boolean configured;

	// Set when the show animation starts
	public boolean animating;
	// Set once the wheel has been shown
	public boolean animationDone;

	// When set, the buttons get no click listener
	public boolean touchDisabled;

	// Animate the wheels on show 
	public boolean animateOnShow;

	public WheelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Only a real size change recomputes, so repeated calls with the same size leave the radii
		// alone.
		if (viewWidth != w || viewHeight != h) {
			viewWidth = w;
			viewHeight = h;

			contentWidth = viewWidth - getPaddingLeft() - getPaddingRight();
			contentHeight = (viewHeight - getPaddingTop() - getPaddingBottom());

			if (configured && viewWidth != 0 && viewHeight != 0) {
                updateRadii();
            }

		}
	}

    public final void updateRadii() {
        // Same guard as in onSizeChanged, because this public method can also be called on its
        // own.
        if (configured && viewWidth != 0 && viewHeight != 0) {
            int fitSize = Math.min(contentWidth, contentHeight);
            // Example: content 400 by 300, buttonSize 48 and strokeWidth 4 give (300 - 48 - 4) / 2
            // = 124, and 123 after the decrement.
            int radius = (fitSize - buttonSize - strokeWidth) / 2;
            radius--;

            // Nothing is posted when the radius is unchanged.
            if (radius != innerRadius) {
                innerRadius = radius;
                // Example: innerRadius 123 and densityScale 1.5 give (int)(184.5 + 0.5) = 185;
                // adding 0.5f rounds positive values to the nearest integer.
                outerRadius = (int) (((innerRadius) * densityScale) + 0.5f);
                centerOffset = ((Math.min((buttonSize * 3) / 2, outerRadius) - buttonSize) / 2);

                // Posted instead of run directly, so the work happens on a later pass of the UI
                // thread rather than inside the size callback.
                post(new PostedRunnable(14, this));
            }
        }
    }

    public final void layoutWheel() {

			if (configured && viewWidth != 0 && viewHeight != 0) {
				// Clearing the children and all four lists together keeps a second call from
				// doubling the buttons and keeps each button list aligned with its alpha list.
				removeAllViews();
				mainButtons.clear();
				secondaryButtons.clear();
				mainButtonAlphas.clear();
				secondaryButtonAlphas.clear();

				// Inner & outer wheels
				for (int i = 0; i <= 1; i++) {

					// i is 0 for the inner circle and 1 for the outer one, which exists only in
					// dual mode.
					if (i == 0 || dualWheel) {
						int diameter = ((i == 0) ? innerRadius : outerRadius) * 2;
						// Adds strokeWidth to the diameter to leave room for the drawn stroke.
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(diameter
								+ strokeWidth, diameter + strokeWidth);
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

						// This is the "rendering part" of the wheel
						OverlayView overlayView = new OverlayView(getContext(), strokeWidth, strokeColor, 360);
						overlayView.setLayoutParams(layoutParams);

						this.addView(overlayView);

						if (i == 0) {
							innerCircle = overlayView;
						} else {
							outerCircle = overlayView;
						}

					}
				} // End of inner/outer wheels

				// The "hole button"
				Button centerButton = (Button) LayoutInflater.from(getContext()).inflate(centerButtonLayoutId, null);
				centerButton.setBackgroundResource(buttonBackgroundRes); 
                centerButton.setText(AppHelper.getInstance().formatMarkup("", false)); 
				centerButton.setSingleLine(true);
				centerButton.setSoundEffectsEnabled(false); 

				RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
				// These params are replaced by the centered params set further down, so only
				// CENTER_IN_PARENT takes effect for this button.
				buttonParams.addRule(RelativeLayout.ALIGN_LEFT, 555);
				buttonParams.addRule(RelativeLayout.ALIGN_TOP, 555);
				buttonParams.setMargins(0, 0 - ResourceUtils.dpToPx(1.0F, getContext()), 0, 0);
				centerButton.setLayoutParams(buttonParams);

                // Id 555 is the anchor that addButton aligns every wheel button to, so no other
                // child may use it.
                centerButton.setId(555);
				 
				if (touchDisabled) 
					centerButton.setOnTouchListener(null);
				else 
					centerButton.setOnClickListener(buttonClickListener);

				// The center button is visible but disabled and not clickable, so taps on it do
				// not reach the listener set above.
				centerButton.setEnabled(false);
				centerButton.setFocusable(false);
				centerButton.setClickable(false);
					
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				centerButton.setLayoutParams(layoutParams);
				
				this.addView(centerButton);

				// The buttons of the rhythm input wheel
				RhythmInputWheel wheel = (RhythmInputWheel) this;
				wheel.secondaryButtons.clear();
				wheel.tertiaryButtons.clear();
				wheel.restButtonAlphas.clear();
				wheel.tupletButtonAlphas.clear();
				// dotKey and doubleDotKey feed createIconBitmap for the dot buttons; startValue is
				// the note code the main wheel starts from when it is present.
				Integer doubleDotKey = 16;
				Integer startValue = 4;
				Integer dotKey = 8;
				int noteCount = wheel.noteValueCodes.size();
				// Rests go on the main wheel when notes and rests fit on it together
				boolean restsOnMainWheel = wheel.restValueCodes.size() + noteCount <= 8;
				// Example, dual mode: 5 notes and 3 rests total 8, so the rests share the main
				// wheel and mainButtonCount is 8; 5 notes and 4 rests total 9, so the main wheel
				// keeps 5 slots and the rests move to their own list.
				if (wheel.dualWheel) {
					wheel.mainButtonCount = wheel.noteValueCodes.size();
					if (restsOnMainWheel) {
						wheel.mainButtonCount = wheel.restValueCodes.size() + wheel.mainButtonCount;
					}
				} else {
					// Single-wheel mode takes its slot count from buttonCount, and every main
					// button added below shares it.
					wheel.mainButtonCount = wheel.buttonCount;
				}
				wheel.secondaryButtonCount = 0;
				// In dual mode the secondary circle gets one slot for the rest button when rests
				// were split off, plus one each for dot, double dot and tie.
				if (wheel.dualWheel) {
					if (!restsOnMainWheel) {
						wheel.secondaryButtonCount = 1;
					}
					if (wheel.hasDotted) {
						wheel.secondaryButtonCount++;
					}
					if (wheel.hasDoubleDotted) {
						wheel.secondaryButtonCount++;
					}
					if (wheel.hasTies) {
						wheel.secondaryButtonCount++;
					}
				}
				// Too many tuplets: they get their own list behind a single button
				boolean tupletsOnSubWheel = !wheel.tuplets.isEmpty()
						&& wheel.tuplets.size() + wheel.secondaryButtonCount > 6;
				// Example: 5 tuplets plus 3 secondary slots make 8, which is more than 6, so the
				// tuplets go to tertiaryButtons and the secondary wheel gains one button for them,
				// 4 in all; 2 tuplets would instead add 2 slots, 5 in all.
				if (tupletsOnSubWheel) {
					wheel.secondaryButtonCount = wheel.secondaryButtonCount + 1;
					wheel.tupletWheelSize = wheel.tuplets.size();
				} else {
					wheel.secondaryButtonCount = wheel.tuplets.size() + wheel.secondaryButtonCount;
				}
				// Notes from startValue onward are added first and the earlier ones last. For
				// codes [1, 2, 4, 8] the order is 4, 8, then 1, 2. If startValue is missing,
				// indexOf returns -1 and the order starts at the first note.
				int startIndex = wheel.noteValueCodes.indexOf(startValue);
				if (startIndex == -1) {
					startIndex = 0;
				}
				for (int i = startIndex; i < wheel.noteValueCodes.size(); i++) {
					int id = RhythmInputWheel.getNoteCode((Integer) wheel.noteValueCodes.get(i));
					wheel.addMainButton(id, wheel.createIconBitmap(RhythmInputWheel.getNoteValue(id)));
				}
				ArrayList restValues = new ArrayList(wheel.restValueCodes);
				if (restsOnMainWheel) {
					// Reverses a copy, so wheel.restValueCodes keeps its order after this call.
					Collections.reverse(restValues);
					for (int i = 0; i < restValues.size(); i++) {
						int id = RhythmInputWheel.getRestCode((Integer) restValues.get(i));
						wheel.addMainButton(id, wheel.createIconBitmap(RhythmInputWheel.getNoteValue(id)));
					}
				} else {
					// Split-off rests use their own count as page size and are rotated so the list
					// starts at startValue; the modulo wraps around, so rests [2, 4, 8] come out
					// as 4, 8, 2.
					wheel.restWheelSize = restValues.size();
					int restStartIndex = wheel.restValueCodes.indexOf(startValue);
					if (restStartIndex == -1) {
						restStartIndex = 0;
					}
					for (int i = 0; i < wheel.restValueCodes.size(); i++) {
						ArrayList rests = wheel.restValueCodes;
						int id = RhythmInputWheel.getRestCode((Integer) rests.get((i + restStartIndex) % rests.size()));
						Bitmap bitmap = wheel.createIconBitmap(RhythmInputWheel.getNoteValue(id));
						wheel.addButton(id, bitmap, wheel.restWheelSize, wheel.secondaryButtons, wheel.restButtonAlphas, false);
					}
				}
				if (wheel.dualWheel && !restsOnMainWheel) {
					wheel.addSecondaryButton(705, wheel.createIconBitmap(32));
				}
				// Fixed ids 705 to 709 mark the rest, dot, double dot, tie and tuplet buttons;
				// each button's angle follows from the order it is added, so this sequence fixes
				// the layout of the secondary circle.
				if (wheel.hasDotted) {
					if (wheel.dualWheel) {
						wheel.addSecondaryButton(706, wheel.createIconBitmap(dotKey));
					} else {
						wheel.addMainButton(706, wheel.createIconBitmap(dotKey));
					}
				}
				if (wheel.hasDoubleDotted) {
					if (wheel.dualWheel) {
						wheel.addSecondaryButton(707, wheel.createIconBitmap(doubleDotKey));
					} else {
						wheel.addMainButton(707, wheel.createIconBitmap(doubleDotKey));
					}
				}
				if (wheel.hasTies) {
					if (wheel.dualWheel) {
						wheel.addSecondaryButton(708, wheel.createIconBitmap(Tie.TIE));
					} else {
						wheel.addMainButton(708, wheel.createIconBitmap(Tie.TIE));
					}
				}
				if (tupletsOnSubWheel) {
					wheel.addSecondaryButton(709, wheel.createIconBitmap(64));
				}
				for (int i = 0; i < wheel.tuplets.size(); i++) {
					Tuplet tuplet = (Tuplet) wheel.tuplets.get(i);
					// With tuplets moved off, button 709 stands for them, and each tuplet is
					// placed in tertiaryButtons using tupletWheelSize as its page size.
					if (tupletsOnSubWheel) {
						int id = RhythmInputWheel.getTupletCode(tuplet);
						Bitmap bitmap = wheel.createIconBitmap(tuplet);
						wheel.addButton(id, bitmap, wheel.tupletWheelSize, wheel.tertiaryButtons, wheel.tupletButtonAlphas, false);
					} else if (wheel.dualWheel) {
						wheel.addSecondaryButton(RhythmInputWheel.getTupletCode(tuplet), wheel.createIconBitmap(tuplet));
					} else {
						wheel.addMainButton(RhythmInputWheel.getTupletCode(tuplet), wheel.createIconBitmap(tuplet));
					}
				}
				// Appends the notes before startValue, completing the wrap-around begun above.
				for (int i = 0; i < startIndex; i++) {
					int id = RhythmInputWheel.getNoteCode((Integer) wheel.noteValueCodes.get(i));
					wheel.addMainButton(id, wheel.createIconBitmap(RhythmInputWheel.getNoteValue(id)));
				}
				wheel.updateMainWheel();
				wheel.updateSecondaryWheel();
				wheel.updateSubWheels();

				// The touch delegate helper runs in a posted runnable on a later pass of the UI
				// thread, not during this rebuild.
				TouchDelegateBuilder _ParentHelper = new TouchDelegateBuilder(this);
				post(new ChangeRunnable(11, this, _ParentHelper));
				
				this.setVisibility(View.VISIBLE);

				// Within this class, animating is set only below and animationDone only in done;
				// once either is set, later rebuilds skip the sweep and call done at once.
				if (!animateOnShow || animating || animationDone) {
					done();
					return;
				}

				// Set before the sweep starts, so a rebuild during it goes straight to done
				// instead of starting a second sweep.
				animating = true;

				// Hide the circles and the buttons before they animate in
				innerCircle.setSweepAngle(0);
				if (dualWheel) {
					outerCircle.setSweepAngle(0);
				}
				for (int i = 0; i < mainButtons.size(); i++) {
					((View) mainButtons.get(i)).setAlpha(0f);
				}
				if (dualWheel) {
					for (int i = 0; i < secondaryButtons.size(); i++) {
						((View) secondaryButtons.get(i)).setAlpha(0f);
					}
				}

				this.setVisibility(View.VISIBLE);

				final int animationDuration = 400;

				final Animation sweepAnimation = new SweepAnimation(innerCircle, animationDuration);
				// Only the inner circle is animated here; this method leaves the outer circle and
				// the buttons at sweep 0 and alpha 0, and does not call done on this path.
				sweepAnimation.setAnimationListener(new AnimationEndListener(this, 2));
					innerCircle.startAnimation(sweepAnimation);


			}
		}

	// Subclasses may return further button lists of the main wheel
	public List<List<View>> getAdditionalMainWheelButtonLists(){  
		return null;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Returns early when the state is unchanged; only main and secondary buttons follow the
		// new state.
		if (enabled != isEnabled()) {
			super.setEnabled(enabled);
			for (Object o : mainButtons) {
				((View) o).setEnabled(enabled);
			}
			for (Object o : secondaryButtons) {
				((View) o).setEnabled(enabled);
			}
		}
	}

    /**
     * Adds a button to the main wheel
     */
    public final void addMainButton(int k, Bitmap bitmap) {
        // Uses the current slot count, so mainButtonCount or secondaryButtonCount must be set
        // before these helpers are called.
        addButton(k, bitmap, mainButtonCount, mainButtons, mainButtonAlphas, false);
    }

    /**
     * Adds a button to the secondary wheel
     */
    public final void addSecondaryButton(int k, Bitmap bitmap) {
        addButton(k, bitmap, secondaryButtonCount, secondaryButtons, secondaryButtonAlphas, true);
    }

	/**
	 * Sets the listener for our wheel.
	 * 
	 * @param listener The InputHelper callback
	 */
	public void setListener(InputHelper listener) {
		this.inputHelper = listener;
	}

	/**
	 * Returns the listener responsible for our wheel
	 */
	public InputHelper getListener() {
		return inputHelper;
	}
	
	/**
	 * Adds a button image to the wheel, placed on a circle around the center button
	 * 
	 * @return The ImageButton instance each bitmap is drawn onto
	 */
	@SuppressWarnings("unchecked")
	public final ImageButton addButton(int k, Bitmap bitmap, int pageSize, ArrayList buttons, ArrayList alphas,
			boolean secondary) {

		// The angle is index times 360 / pageSize plus 270 degrees, so the first button sits above
		// the center and later ones go clockwise on screen. Example: pageSize 4 and radius 100
		// give (0,-100), (100,0), (0,100), (-100,0).
		int left = (int) (Math.cos(Math.toRadians((((0.f + buttons.size()) * 360.f / (pageSize)) + 270.f)))
				* (secondary ? outerRadius : innerRadius));

		int top = (int) (Math.sin(Math.toRadians((((0.f + buttons.size()) * 360.f / (pageSize)) + 270.f)))
				* (secondary ? outerRadius : innerRadius));

		ImageButton button = (ImageButton) LayoutInflater.from(getContext()).inflate(
				((secondary) ? outerButtonLayoutId : innerButtonLayoutId), null);
		button.setBackgroundResource(buttonBackgroundRes);
        button.setImageBitmap(bitmap);
        button.setContentDescription(null);
		button.setSoundEffectsEnabled(false);
		
		if (buttonTint != 0) {
			ResourceUtils.applyTint(button, buttonTint);
		}

		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		// Position relative to the center button
		buttonParams.addRule(RelativeLayout.ALIGN_LEFT, 555);
		buttonParams.addRule(RelativeLayout.ALIGN_TOP, 555);
		// Margins offset the button from the center button's top-left corner; all buttons share
		// buttonSize, so their centers end up the radius apart.
		buttonParams.setMargins(left, top, 0, 0);

		button.setLayoutParams(buttonParams);

		button.setId(k);

        if (touchDisabled) {
            button.setOnTouchListener(null);
        } else {
            button.setOnClickListener(buttonClickListener);
        }

		buttons.add(button);
		alphas.add(0.0f);

		addView(button);
		// New buttons take the wheel's current enabled state, matching what setEnabled applies to
		// existing ones.
		button.setEnabled(isEnabled());


		return button;
	}

	/**
	 * Marks the wheel as shown and notifies the input listener.
	 */
	public final void done() {
		animationDone = true;

		InputHelper listener = this.inputHelper;
		if (listener != null) {
            // The listener must be a RhythmInputHelper; any other InputHelper throws
            // ClassCastException here.
            InputListener inputListener = ((RhythmInputHelper) listener).listener;

            if (inputListener != null) {
                inputListener.onWheelShown();
            }
		}
	}

}

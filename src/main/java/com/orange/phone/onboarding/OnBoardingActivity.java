package com.orange.phone.onboarding;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.util.ActivityHelper;

import java.util.ArrayList;

/**
 * Onboarding entry point.
 * <p>
 *     The steps are described by a list of {@linkplain OnBoardingStep} which hold the ids needed to configure a step.
 * </p>
 * <p>
 *     Each step shows its explanations, reveals its animated line with a circular animation
 *     and then starts the {@linkplain OnBoardingAnimatedCircle} animation.
 * </p>
 */
public class OnBoardingActivity extends ODActivity {

    /**
     * The key used to specify the ArrayList of steps.
     */
    protected static final String ONBOARDING_STEPS_LIST = "ONBOARDING_STEPS_LIST";

    /**
     * The key used to specify the total number of steps in the onboarding.
     */
    protected static final String ONBOARDING_STEPS_COUNT = "ONBOARDING_STEPS_COUNT";

    /**
     * The key used to store the current index of the step.
     */
    private static final String ONBOARDING_CURRENT_STEP = "ONBOARDING_CURRENT_STEP";

    /**
     * This index is used to keep track of the current step.
     */
    private int currentStep;

    /**
     * The current steps.
     */
    private ArrayList steps;

    /**
     * The size of the screen.
     */
    private Point screenSize;

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.ONBOARDING;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Steps arrive in the intent as a serializable list; without it the activity closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);

        // Step numbers shown to the user are 1-based.
        currentStep = 1;

        // Restores the displayed number after recreation; the list itself is reread from the
        // intent.
        if (savedInstanceState != null) {
            currentStep = savedInstanceState.containsKey(ONBOARDING_CURRENT_STEP) ?
                    savedInstanceState.getInt(ONBOARDING_CURRENT_STEP, 1) : currentStep;
        }

        Intent intent = getIntent();

        if (intent.hasExtra(ONBOARDING_STEPS_LIST)) {
            steps = (ArrayList<OnBoardingStep>) intent.getSerializableExtra(ONBOARDING_STEPS_LIST);
            showCurrentStep();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relaunching the same activity lands here and redraws with whatever is now first in the
        // list.
        showCurrentStep();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(ONBOARDING_CURRENT_STEP, currentStep);
    }

    /**
     * Plays the next step unless the current is already the last.
     */
    private void showNextStep() {
        if (!steps.isEmpty()) {
            ++currentStep;
            Intent intent = getIntent();
            steps.remove(0);
            if (steps.size() > 0) {
                // Works because steps is the list held by this activity. The relaunch only redraws
                // here if it reaches onNewIntent rather than creating a new instance.
                startActivity(intent);
            } else {
                finish();
            }
        }
    }

    /**
     * Create the views corresponding to the current step
     */
    private void showCurrentStep() {
        // Requires a non-empty list; an empty one would throw here.
        final OnBoardingStep currentStep = (OnBoardingStep) steps.get(0);
        setContentView(currentStep.getLayoutId());
        // display step number if multiple steps
        if (getIntent().hasExtra(ONBOARDING_STEPS_COUNT)) {
            final int totalNbOfSteps = getIntent().getIntExtra(ONBOARDING_STEPS_COUNT, -1);
            TextView onboardingStep = (TextView) findViewById(currentStep.getStepTextId());
            // The "Step x/y" text is set only when there is more than one step.
            if (totalNbOfSteps > 1) {
                onboardingStep.setText(getString(R.string.tuto_step_tutorial, this.currentStep + "/" + totalNbOfSteps));
            }
        }

        ImageView image = (ImageView) findViewById(currentStep.getPointedPictureId());
        // The text spoken for the picture depends on whether tapping it moves to another step or
        // leaves.
        image.setContentDescription((steps.size() > 1) ?
                getString(R.string.onboarding_next_step_contentDescription) :
                getString(R.string.onboarding_leave_onboarding_contentDescription));
        image.setOnClickListener(v -> {
            showNextStep();
        });

        // Triggers the onboarding step animation
        ViewGroup firstExplanationsContainer = (ViewGroup) findViewById(currentStep.getRootLayoutId());

        if (firstExplanationsContainer != null) {
            firstExplanationsContainer
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(new OnGlobalLayoutStepListener(this,
                                                                              firstExplanationsContainer,
                                                                              currentStep));
        }
    }

    /**
     * True only when the emergency number service exists and is enabled.
     */
    public static boolean isMultiserviceReady() {
        return MultiServiceConfig.getInstance().emergencyNumberService != null && MultiServiceConfig.getInstance().emergencyNumberService.isEnabled();
    }

    /** Build the list of steps needed and start the OnboardingActivity
     *
     * @param fromActivity the activity we come from.
     */
    public static void start(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, OnBoardingActivity.class);

        ArrayList<OnBoardingStep> onBoardingSteps = new ArrayList<>();

        MultiServiceConfig multiServiceConfig = MultiServiceConfig.getInstance();
        if (multiServiceConfig.emergencyNumberService != null && multiServiceConfig.emergencyNumberService.isEnabled()) {
            onBoardingSteps.add(new OnBoardingStep(R.layout.onboarding_emergency_activity_layout, OnBoardingStep.EMERGENCY_NUMBER));
        }

        final OnboardingPrefs onboardingPrefs = OnboardingPrefs.getInstance();
        onboardingPrefs.setOnboardingDisplayed(true);

        if (!onBoardingSteps.isEmpty()) {
            intent.putExtra(ONBOARDING_STEPS_LIST, onBoardingSteps);
            intent.putExtra(ONBOARDING_STEPS_COUNT, onBoardingSteps.size());
            // Request code 80 identifies this result in the calling activity.
            fromActivity.startActivityForResult(intent, 80);
            fromActivity.overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /** Start the onboarding if the flag is found in the intent
     *
     * @param fromActivity activity we come from
     * @param intent the intent containing the flag indicating that we need to launch the onBoarding on top of the activity
     */
    public static void startIfRequested(Activity fromActivity, Intent intent) {
        if (intent.hasExtra("DISPLAY_ONBOARDING")) {
            start(fromActivity);
        }
    }

    /**
     * Fades in the explanations of the step, then reveals its animated line and starts the circle animation.
     *
     * @param singleOnboarding The Onboarding Step.
     */
    void animateStep(OnBoardingStep singleOnboarding) {
        // The reveal starts from the left edge only for left-to-right layouts that ask for it;
        // otherwise it starts from the right edge, x equal to the screen width.
        View rootView = findViewById(singleOnboarding.getAnimatedLineId());
        int animationCenterX = screenSize.x;
        int animationCenterY = singleOnboarding.isAnimatedFromTop() ? 0 : rootView.getHeight();

        if (singleOnboarding.isAnimatedFromStart() && !ActivityHelper.isRtlLayout()) {
            animationCenterX = 0;
        }

        LinearLayout explanationsContainer = (LinearLayout) findViewById(singleOnboarding.getExplanationsContainerId());
        Resources res = getResources();
        OnBoardingAnimatedCircle animatedCircle = (OnBoardingAnimatedCircle) findViewById(singleOnboarding.getAnimatedCircleId());

        // The larger screen side as the radius, so the circle always covers the view from a
        // corner.
        int maxRadius = Math.max(screenSize.x, screenSize.y);

        Animator revealAnimation = ViewAnimationUtils.createCircularReveal(rootView,
                animationCenterX, animationCenterY, 0, maxRadius);

        revealAnimation.setDuration(res.getInteger(R.integer.onboardingLineRevealDuration));
        revealAnimation.addListener(new CircleAnimatorListener(this, animatedCircle));

        Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        animation.setFillAfter(true);
        animation.setDuration(res.getInteger(R.integer.onboardingTextRevealDuration));
        animation.setAnimationListener(new LineRevealListener(this, explanationsContainer, rootView, revealAnimation));

        // The text fades in first; LineRevealListener then starts the reveal, and the reveal's end
        // starts the circle loop.
        explanationsContainer.startAnimation(animation);
    }
}

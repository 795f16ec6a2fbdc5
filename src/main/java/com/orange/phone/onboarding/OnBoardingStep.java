package com.orange.phone.onboarding;

import com.orange.labs.dialler.R;

import java.io.Serializable;

/**
 * This class is a holder of the ids for all the necessary components of an onboarding step
 */
class OnBoardingStep implements Serializable {

    static final String EMERGENCY_NUMBER = "EMERGENCY_NUMBER";

    /**
     * The key identifying this step
     */
    private String mStepKey;

    /**
     * Represents the step's main layout
     */
    private int mLayoutId;

    /**
     * The id of the root layout of this step
     */
    private int mRootLayoutId;

    /**
     * The id of "Step X/y" text
     */
    private int mStepTextId;

    /**
     * The layout containing the different explanation blocks of this step
     */
    private int mExplanationsContainerId;

    /**
     * The id of the animated line
     */
    private int mAnimatedLineId;

    /**
     * The id of the picture tapped to go to the next step
     */
    private int mPointedPictureId;

    /**
     * The id of the animated circle
     */
    private int mAnimatedCircleId;
    /**
     * Whether the reveal animation starts from the start side of the screen
     */
    private boolean mShouldBeAnimatedFromStart;

    /**
     * Whether the reveal animation starts from the top of the screen
     */
    private boolean mShouldBeAnimatedFromTop;

    /**
     * Only EMERGENCY_NUMBER fills the view ids. Any other key leaves them 0, and findViewById(0)
     * returns null, so later calls on those views fail.
     */
    OnBoardingStep(int layout, String stepKey) {
        mStepKey = stepKey;
        mLayoutId = layout;
        mShouldBeAnimatedFromTop = false;
        mShouldBeAnimatedFromStart = false;

        switch (mStepKey) {
            case EMERGENCY_NUMBER:
                mRootLayoutId = R.id.onboarding_root_layout;
                mStepTextId = R.id.onboarding_step;
                mPointedPictureId = R.id.tuto_dialpad_picture;
                mAnimatedCircleId = R.id.animated_circle_container;
                mAnimatedLineId = R.id.tuto_dialpad_animated_line;
                mExplanationsContainerId = R.id.onboarding_explanation_container;
                mShouldBeAnimatedFromTop = true;
                mShouldBeAnimatedFromStart = true;
                break;
            default:
                break;
        }
    }

    int getAnimatedCircleId() {
        return mAnimatedCircleId;
    }

    int getAnimatedLineId() {
        return mAnimatedLineId;
    }

    int getExplanationsContainerId() {
        return mExplanationsContainerId;
    }

    int getLayoutId() {
        return mLayoutId;
    }

    int getPointedPictureId() {
        return mPointedPictureId;
    }

    int getRootLayoutId() {
        return mRootLayoutId;
    }

    public int getStepTextId() {
        return mStepTextId;
    }

    boolean isAnimatedFromStart() {
        return mShouldBeAnimatedFromStart;
    }

    boolean isAnimatedFromTop() {
        return mShouldBeAnimatedFromTop;
    }
}

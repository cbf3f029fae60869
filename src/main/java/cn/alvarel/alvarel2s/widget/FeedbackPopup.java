/*
 * Shows a centered, focusable popup with a text field and cancel and commit buttons, four fifths
 * of the screen wide. show() dims the activity window to half alpha and then starts a scale-up
 * animation. Dismissing the popup restores full alpha and runs the scale-down animation from the
 * dismiss listener. Commit passes the trimmed text to the listener only when it is non-empty, and
 * it does not close the popup. The commit button's background follows whether the field is empty.
 */
package cn.alvarel.alvarel2s.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.alvarel.alvarel2s.R;
import cn.alvarel.alvarel2s.utils.Utils;

public class FeedbackPopup implements View.OnClickListener {
    private Activity activity;
    private View contentView;
    private PopupWindow popupWindow;
    private Button cancelButton, commitButton;
    /**
     * Public and also settable through setListener; while it is null, commits are ignored.
     */
    public FeedbackListener listener;
    private EditText feedbackEdit;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Duration in milliseconds, shared by the show and hide animations.
     */
    private long animDuration = 300;

    public FeedbackPopup(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(R.layout.pop_dao_xue_feedback, null);
        // Example: on a 1080-pixel-wide screen the popup is 1080 * 4 / 5 = 864 pixels wide; the
        // trailing true makes it focusable so the field can take input.
        popupWindow = new PopupWindow(contentView, Utils.getScreenWidth(activity) * 4 / 5,
                LayoutParams.WRAP_CONTENT, true);
        // INPUT_METHOD_NEEDED together with ADJUST_RESIZE lets the soft keyboard open for the
        // field and resize the layout around it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // On PopupWindow, a non-null background is what lets outside touches and the back key
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new DismissListener());

        feedbackEdit = (EditText) contentView.findViewById(R.id.pop_edit_feed);
        cancelButton = (Button) contentView.findViewById(R.id.pop_btn_cancel);
        commitButton = (Button) contentView.findViewById(R.id.pop_btn_commit);

        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text of one or more characters, whitespace included, shows the active
                // background, while commit trims before it checks for emptiness.
                if (s.toString().length() >= 1) {
                    commitButton.setBackgroundResource(R.drawable.pop_feed_commit_after);
                } else {
                    commitButton.setBackgroundResource(R.drawable.pop_feed_commit_before);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        cancelButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Runs last because the animators target contentView, which must already be inflated.
        initAnimations();
    }

    public void show() {
        setBackgroundAlpha(0.5f);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
        // Posting defers the animation until after the popup's view has been attached.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                showAnimator.start();
            }
        });

    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_btn_cancel:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.pop_btn_commit:
                String content = feedbackEdit.getText().toString().trim();
                // After trimming, whitespace-only input is not submitted; the popup stays open
                // either way, and callers can close it through getPopupWindow().
                if (listener != null && ! TextUtils.isEmpty(content)) {
                    listener.onSubmit(content);
                }
                break;
            default:
                break;
        }
    }

    public interface FeedbackListener {
        void onSubmit(String feedbackText);
    }

    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the alpha of the activity window behind the popup.
     */
    public void setBackgroundAlpha(float alpha) {
        // 0.5f, as passed by show(), makes the activity window half transparent; 1f restores it.
        LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    // Restores the background and plays the hide animation
    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Runs for every dismissal, whether it comes from the cancel button, an outside touch
            // or the back key.
            setBackgroundAlpha(1f);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    hideAnimator.start();
                }
            });
        }
    }

    private void initAnimations() {
        initShowAnimation();
        initHideAnimation();
    }

    private void initHideAnimation() {
        // Mirrors the show animation: both axes shrink from 1 to 0 together, with the same
        // interpolator and duration.
        hideAnimator = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleX =
                ObjectAnimator.ofFloat(contentView, "scaleX", 1f, 0f);
        ObjectAnimator objectAnimatorScaleY =
                ObjectAnimator.ofFloat(contentView, "scaleY", 1f, 0f);
        hideAnimator.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
        hideAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
        hideAnimator.setDuration(animDuration);
    }

    private void initShowAnimation() {
        // Both axes start at scale 0, so the content grows to full size over animDuration.
        showAnimator = new AnimatorSet();
        ObjectAnimator objectAnimatorScaleX =
                ObjectAnimator.ofFloat(contentView, "scaleX", 0f, 1f);
        ObjectAnimator objectAnimatorScaleY =
                ObjectAnimator.ofFloat(contentView, "scaleY", 0f, 1f);
        showAnimator.play(objectAnimatorScaleX).with(objectAnimatorScaleY);
        showAnimator.setInterpolator(new DecelerateInterpolator(2.0f));
        showAnimator.setDuration(animDuration);
    }
}

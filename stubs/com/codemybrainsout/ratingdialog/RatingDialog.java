/*
 * Unlike the library's dialog, which inflates its own layout and shows the app's icon above the
 * title, this one builds plain views in code with no icon.
 */
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Replacement for the ratingdialog library's RatingDialog and its Builder: the served library
 * cannot run beside androidx here (shared/BUILD-NOTES.md). The user picks stars and presses the
 * positive button: at or above the threshold the app's store page opens, below it a feedback form
 * shows, whose submit hands the typed text to the form listener. With a positive session count
 * the dialog shows only every that many times it is asked.
 */
public class RatingDialog extends Dialog {

    private final Builder builder;
    private final RatingBar ratingBar;
    private final LinearLayout ratingPart;
    private final LinearLayout formPart;
    private final EditText feedbackText;

    RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        ratingPart = column(context);
        ratingPart.addView(text(context, builder.title));
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(context.getResources().getColor(builder.barColor)));
        ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(builder.barBackgroundColor)));
        ratingPart.addView(ratingBar, new LinearLayout.LayoutParams(-2, -2));
        ratingPart.addView(button(context, builder.positiveText, v -> onRated()));
        ratingPart.addView(button(context, builder.negativeText, v -> dismiss()));

        formPart = column(context);
        formPart.setVisibility(View.GONE);
        formPart.addView(text(context, builder.formTitle));
        feedbackText = new EditText(context);
        feedbackText.setHint(builder.formHint);
        formPart.addView(feedbackText);
        formPart.addView(button(context, builder.formSubmitText, v -> onSubmit()));
        formPart.addView(button(context, builder.formCancelText, v -> dismiss()));

        LinearLayout root = column(context);
        root.addView(ratingPart);
        root.addView(formPart);
        setContentView(root);
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        return layout;
    }

    private static TextView text(Context context, String value) {
        TextView view = new TextView(context);
        view.setText(value);
        return view;
    }

    private static Button button(Context context, String value, View.OnClickListener listener) {
        Button view = new Button(context);
        view.setText(value);
        view.setOnClickListener(listener);
        return view;
    }

    private void onRated() {
        if (ratingBar.getRating() >= builder.threshold) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName())));
            dismiss();
        } else if (ratingBar.getRating() > 0) {
            ratingPart.setVisibility(View.GONE);
            formPart.setVisibility(View.VISIBLE);
        }
    }

    private void onSubmit() {
        String feedback = feedbackText.getText().toString().trim();
        // An empty or blank entry leaves the form open with no sign to the user, whereas the
        // library's dialog shakes the text field.
        if (!feedback.isEmpty()) {
            builder.formListener.onFormSubmitted(feedback);
            dismiss();
        }
    }

    @Override
    public void show() {
        if (builder.session > 0) {
            SharedPreferences prefs = getContext().getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
            int asked = prefs.getInt("asked", 0) + 1;
            prefs.edit().putInt("asked", asked).apply();
            if (asked % builder.session != 0) {
                return;
            }
        }
        super.show();
    }

    public static class Builder {
        final Context context;
        float threshold;
        int session;
        int barColor;
        int barBackgroundColor;
        String title;
        String positiveText;
        String negativeText;
        String formTitle;
        String formHint;
        String formSubmitText;
        String formCancelText;
        RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Cancel text of the feedback form. */
        public Builder formCancelText(String value) {
            formCancelText = value;
            return this;
        }

        /** Hint of the feedback form. */
        public Builder formHint(String value) {
            formHint = value;
            return this;
        }

        /** Text of the positive button. */
        public Builder positiveButtonText(String value) {
            positiveText = value;
            return this;
        }

        /** Title of the feedback form. */
        public Builder formTitle(String value) {
            formTitle = value;
            return this;
        }

        /** Submit text of the feedback form. */
        public Builder formSubmitText(String value) {
            formSubmitText = value;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            formListener = listener;
            return this;
        }

        /** Text of the negative button. */
        public Builder negativeButtonText(String value) {
            negativeText = value;
            return this;
        }

        /** Colour resource of the empty stars. */
        public Builder ratingBarBackgroundColor(int colorRes) {
            barBackgroundColor = colorRes;
            return this;
        }

        /** Colour resource of the filled stars. */
        public Builder ratingBarColor(int colorRes) {
            barColor = colorRes;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String value) {
            title = value;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }
    }
}

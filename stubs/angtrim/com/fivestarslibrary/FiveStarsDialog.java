package angtrim.com.fivestarslibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * Stand-in for the five-stars rate dialog library: asks for 1 to 5 stars once showAfter(n) has
 * been called n times. OK or Never stop it for good, Not now starts the count again.
 */
public class FiveStarsDialog implements DialogInterface.OnClickListener {
    private final Context context;
    private final String supportEmail;
    private final SharedPreferences preferences;
    private String rateText;
    private String title;
    private boolean forceMode;
    private int upperBound;
    private RatingBar ratingBar;
    private AlertDialog dialog;

    public FiveStarsDialog(Context context, String supportEmail) {
        this.context = context;
        this.supportEmail = supportEmail;
        preferences = context.getSharedPreferences("FiveStarsDialog", Context.MODE_PRIVATE);
    }

    public FiveStarsDialog setRateText(String rateText) {
        this.rateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
        return this;
    }

    public FiveStarsDialog setUpperBound(int upperBound) {
        this.upperBound = upperBound;
        return this;
    }

    public void showAfter(int numberOfAccess) {
        if (preferences.getBoolean("disabled", false))
            return;
        int count = preferences.getInt("count", 0) + 1;
        preferences.edit().putInt("count", count).apply();
        if (count < numberOfAccess)
            return;
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                if (forceMode && rating > upperBound) {
                    dialog.dismiss();
                    onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ratingBar);
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(rateText).setView(frame)
                .setPositiveButton("OK", this).setNegativeButton("Never", this).setNeutralButton("Not now", this)
                .show();
    }

    /** A rating above the upper bound opens the store page, one at or below it a mail to support. */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            preferences.edit().putInt("count", 0).apply();
            return;
        }
        preferences.edit().putBoolean("disabled", true).apply();
        float rating = ratingBar.getRating();
        if (which == DialogInterface.BUTTON_POSITIVE && rating > upperBound)
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        else if (which == DialogInterface.BUTTON_POSITIVE && rating > 0)
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + supportEmail)));
    }
}

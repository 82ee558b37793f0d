/*
 * An AlertDialog that shows a progress bar, either as a spinner layout with its own message text
 * or, when progressStyle is 1, as a horizontal layout with a "progress/max" number and a bold
 * percent readout. Until onCreate inflates the layout, the setters only record values in fields,
 * and increments accumulate. onCreate then replays those values through the same setters, which
 * now reach the ProgressBar. In style 1, every change queues message 0 on a Handler that redraws
 * the number and percent from the bar's current values. setProgress checks the started flag, which
 * onStart and onStop toggle, rather than whether the bar exists.
 */
package com.vd.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import com.videodownloader.freevideodownloadhelper.R;

public class ProgressAlertDialog extends AlertDialog{

    /**
     * Null until onCreate; most setters branch on it, forwarding to the widget when set and
     * storing into the fields below when not.
     */
    private ProgressBar progressBar;
    // 1 = horizontal bar with number and percent, anything else = spinner
    private int progressStyle = 0;
    private TextView messageView;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private boolean indeterminate;
    private int max;
    private int progress;
    private int secondaryProgress;
    /**
     * Sums increments made before the bar exists: two incrementProgressBy(5) calls leave 10, which
     * onCreate replays as a single incrementProgressBy(10).
     */
    private int pendingProgress;
    private int pendingSecondaryProgress;
    private CharSequence pendingMessage;
    /**
     * Set in onStart and cleared in onStop; only setProgress consults it.
     */
    private boolean started;
    private String progressNumberFormat;
    private NumberFormat progressPercentFormat;
    private TextView progressNumberView;
    private TextView progressPercentView;
    /**
     * Created in onCreate only for style 1, so updateProgressMessage does nothing in the spinner
     * style.
     */
    private Handler progressHandler;

    public ProgressAlertDialog(Context context) {
        super(context);
        initFormats();
    }

    /**
     * The setters run before show(), so each value lands in a stored field and is applied when
     * show() triggers onCreate.
     */
    public static ProgressAlertDialog show(Context context, CharSequence title,
                                           CharSequence message, boolean indeterminate, boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        ProgressAlertDialog dialog = new ProgressAlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    private void initFormats() {
        progressNumberFormat = "%1d/%2d";
        // A percent formatter with no fraction digits, so a ratio of 0.456 prints as "46%" in an
        // English locale.
        progressPercentFormat = NumberFormat.getPercentInstance();
        progressPercentFormat.setMaximumFractionDigits(0);
    }
    private void updateProgressMessage(){
        if(progressStyle == 1) {
            // The hasMessages check collapses a burst of setter calls into one queued redraw,
            // which reads the bar's values when it runs.
            if (progressHandler != null && !progressHandler.hasMessages(0))
                progressHandler.sendEmptyMessage(0);
        }
    }

    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            updateProgressMessage();
        } else {
            pendingProgress += diff;
        }
    }
    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            this.indeterminateDrawable = d;
        }
    }
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);

            updateProgressMessage();
        } else {
            pendingSecondaryProgress += diff;
        }
    }

    /**
     * Sets the drawable for the progress mode dialog
     *
     * @param d the drawable to be used
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            this.progressDrawable = d;
        }
    }

    /**
     * Sets the maximum allowed progress value.
     *
     * @param max the maximum value
     * @see #setProgress(int)
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            updateProgressMessage();
        } else {
            this.max = max;
        }
    }

    /**
     * Sets the current progress.
     *
     * @param value the current progress
     * @see #setMax(int)
     * @see #incrementProgressBy(int)
     */
    public void setProgress(int value) {
        // Unlike the other setters, this checks started instead of progressBar, so until onStart
        // the value is only kept in progress.
        if (started) {
            progressBar.setProgress(value);
            updateProgressMessage();
        } else {
            progress = value;
        }
    }

    /**
     * Sets the secondary progress.
     *
     * @param secondaryProgress the current secondary progress
     * @see #setMax(int)
     * @see #incrementSecondaryProgressBy(int)
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            updateProgressMessage();
        } else {
            this.secondaryProgress = secondaryProgress;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = null;
        if (progressStyle == 1) {
            // A Handler built with no arguments binds to the looper of the thread running
            // onCreate, so its handleMessage updates the views on that thread.
            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    /* Update the number and percent */
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if (progressNumberFormat != null) {
                        progressNumberView.setText(String.format(progressNumberFormat, progress, max));
                    } else {
                        progressNumberView.setText("");
                    }
                    if (progressPercentFormat != null) {
                        // Example: progress 30 and max 120 give 0.25, which is formatted as "25%"
                        // and then made bold by the span.
                        double percent = (double) progress / (double) max;
                        SpannableString tmp = new SpannableString(progressPercentFormat.format(percent));
                        tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                0, tmp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        progressPercentView.setText(tmp);
                    } else {
                        progressPercentView.setText("");
                    }
                }
            };

            // Both layouts expose the bar under R.id.progress. Only this one has the number and
            // percent views that the handler writes to.
            view = inflater.inflate(R.layout.alert_dialog_progress, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            progressNumberView = (TextView) view.findViewById(R.id.progress_number);
            progressPercentView = (TextView) view.findViewById(R.id.progress_percent);
        } else {
            view = inflater.inflate(R.layout.progress_layout, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            messageView = (TextView) view.findViewById(R.id.message);
        }
        // The view is set before super.onCreate, because AlertDialog builds its content there and
        // picks up the custom view.
        setView(view);

        // Only positive values are replayed, since a field left at its default of 0 cannot be told
        // apart from an explicit 0.
        if (max > 0) {
            setMax(max);
        }
        if (progress > 0) {
            setProgress(progress);
        }
        if (secondaryProgress > 0) {
            setSecondaryProgress(secondaryProgress);
        }
        if (pendingProgress > 0) {
            incrementProgressBy(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            incrementSecondaryProgressBy(pendingSecondaryProgress);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // Replayed unconditionally because false is a meaningful setting, not just the default.
        setIndeterminate(indeterminate);
        // Shows an initial number and percent in style 1 even if nothing above changed the bar.
        updateProgressMessage();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate the message is buffered. Style 1 uses AlertDialog's own message area,
        // and the spinner style writes into the layout's message view.
        if (progressBar != null) {
            if (progressStyle == 1) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }

}

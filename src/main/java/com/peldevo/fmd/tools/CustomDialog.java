/*
 * Builds a dialog from one inflated layout holding a title, HTML content, a spinner, a numbered
 * progress bar, a percent label and two buttons. The constructor inflates the view and looks up
 * every widget, so the setters and hide methods can be called before the dialog is shown; onCreate
 * then installs that view as the content. The hide methods work in two ways: hideLeftButton and
 * hideRightButton detach their layouts from the button row, while hideButton and the others only
 * switch views to GONE. showPercent swaps the spinner for the numbered bar and registers the
 * dialog as the bar's progress listener.
 */
package com.peldevo.fmd.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.fmd.R;
import com.peldevo.fmd.action.OnProgressBarListener;

public class CustomDialog extends Dialog implements OnProgressBarListener {
    private View view;
    private Button leftButton;
    private Button rightButton;
    private TextView titleTextView;
    private LinearLayout titleLayout;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private TextView percentTextView;
    private TextView contentTextView;
    private ProgressBar progressBar;
    private NumberProgressBar numberbar;

    private ImageView lineImageView;
    private LinearLayout buttonLayout;
    private Context context;
    private LinearLayout layout_bg;

    public CustomDialog(Context context) {
        // Uses the dim-disabled dialog style as the theme.
        this(context, R.style.CustomDialogDimDisableStyle);
        this.context = context;
    }


    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // The view is inflated with no parent, so it is not attached until onCreate passes it to
        // setContentView.
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
        leftButton = (Button) view.findViewById(R.id.leftButton);
        rightButton = (Button) view.findViewById(R.id.rightButton);
        percentTextView = (TextView) view.findViewById(R.id.percent);
        contentTextView = (TextView) view.findViewById(R.id.content);
        lineImageView = (ImageView) view.findViewById(R.id.lineImageView);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        titleTextView = (TextView) view.findViewById(R.id.title);
        titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        leftLayout = (LinearLayout) view.findViewById(R.id.leftLayout);
        rightLayout = (LinearLayout) view.findViewById(R.id.rightLayout);
        numberbar = (NumberProgressBar) view.findViewById(R.id.numberbar1);
        layout_bg = (LinearLayout)view.findViewById(R.id.layout_bg);


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view built in the constructor is reused, so changes made before show stay in place.
        setContentView(view);
    }

    public void setLeftButtonOnClick(android.view.View.OnClickListener onClickListener) {
        leftButton.setOnClickListener(onClickListener);
    }

    public void setRightButtonOnClick(android.view.View.OnClickListener onClickListener) {
        rightButton.setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * Only drives the numbered bar, which is hidden until showPercent makes it visible.
     */
    public void setPercent(int percent) {
        numberbar.setProgress(percent);
    }
    public void setContent(String content) {
        // The text is parsed as HTML, so tags in it become styling and are not shown literally.
        contentTextView.setText(Html.fromHtml(content));
    }


    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }

    public void hideLeftButton() {
        // Detaches the whole left layout from the button row, not just the button.
        buttonLayout.removeView(leftLayout);
    }

    public void hideRightButton() {
        buttonLayout.removeView(rightLayout);
    }

    /**
     * Hides the divider as well, so no empty button row is left.
     */
    public void hideButton() {
        lineImageView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
    }

    public void showPercent() {
        numberbar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        numberbar.setOnProgressBarListener(this);
        // Switches the outer background to dialog_bg along with the progress display.
        layout_bg.setBackgroundResource(R.drawable.dialog_bg);

    }

    public void hidePercent() {
        // Hides only the percent label; the numbered bar stays as it is.
        percentTextView.setVisibility(View.GONE);
    }

    public void hideTitle() {
        titleTextView.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        // The title row is shrunk to a 2 dp strip, as converted by DisplayUtil.dip, and not
        // removed, so the content keeps a thin top gap; the cast requires the row's parent to be a
        // LinearLayout.
        layoutParams.height = DisplayUtil.dip(context, 2.0f);
        titleLayout.setLayoutParams(layoutParams);
    }

    public void hidleProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Progress callbacks from the numbered bar are ignored.
     */
    @Override
    public void onProgressChange(int current, int max) {
    }
}

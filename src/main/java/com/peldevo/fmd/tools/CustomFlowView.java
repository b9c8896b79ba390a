/*
 * Lays out an array of tag strings as rows of clickable TextViews that wrap to the next row when
 * the available width runs out. Each row is a horizontal LinearLayout added to this view. Widths
 * are estimated with a Paint that uses the text size of a sample item plus its padding, not by
 * measuring the views. The rows are rebuilt by setData and once on the first size change, because
 * wrapping depends on the measured width. Clicks are passed to the listener field, so setListener
 * must be called before any tag is clicked.
 */
package com.peldevo.fmd.tools;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomFlowView extends LinearLayout {

    private Context context;
    private String[] tags;
    /**
     * Both margins are passed to setMargins, so they are raw pixels, not dp.
     */
    final int itemMargins = 50;
    final int lineMargins = 50;

    /**
     * Limits the rebuild in onSizeChanged to the first size change.
     */
    boolean isfirst = true;

    public CustomFlowView(Context context) {
        super(context);
        init();
    }

    public CustomFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        context = getContext();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Log.i("Lucker", "onLayout");
    }

    public void setData(String[] tags) {
        this.tags = tags;
        // Reads the current measured width, so before the first layout every tag gets its own row;
        // onSizeChanged then rebuilds once.
        LKLog.i("setData");
        removeAllViews();
        setView();
    }

    private void setView() {
        // With a width of 0, no tag fits, so the first row stays empty and each tag starts a new
        // row.
        int screenWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
        int currentWidth = screenWidth;

        LayoutInflater inflater = LayoutInflater.from(context);
        Paint textPaint = new Paint();

        // The sample item is never added; it only supplies the text size and padding used for
        // measuring.
        TextView tv = (TextView) inflater.inflate(com.peldevo.fmd.R.layout.item_textview,
                null);


        int textPaddingWidth = tv.getCompoundPaddingLeft()
                + tv.getCompoundPaddingRight();

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // One params object is shared by every item; only the last item in a row gets its own
        // params, without the right margin.
        itemParams.setMargins(0, 0, itemMargins, 0);

        textPaint.setTextSize(tv.getTextSize());

        // generate layout holder of the first line
        LinearLayout rl = new LinearLayout(context);
        // The first row gets no top margin; later rows share llp, which has a lineMargins top
        // margin.
        rl.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rl.setOrientation(LinearLayout.HORIZONTAL);
        addView(rl);

        // holder layout for tag lines
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, lineMargins, 0, 0);


        if (null != tags) {
            for (int i = 0; i < tags.length; i++) {
                String tag = tags[i];
                float textWidth = textPaint.measureText(tag) + textPaddingWidth;
                // A tag must be strictly narrower than the remaining width. A tag that does not
                // fit starts a new row, even if it is wider than the whole row.
                if (currentWidth > textWidth) {
                    addItemView(inflater, rl, itemParams, tag);
                } else {
                    resetTextViewMarginsRight(rl);
                    rl = new LinearLayout(context);
                    rl.setLayoutParams(llp);
                    rl.setOrientation(LinearLayout.HORIZONTAL);
                    addItemView(inflater, rl, itemParams, tag);
                    addView(rl);
                    currentWidth = screenWidth;
                }
                // Example: 600 left and a tag width of 120.3 give (int)(600 - 120.3 + 0.5) = 480,
                // then 480 - 50 = 430 left for the next tag.
                currentWidth = (int) (currentWidth - textWidth + 0.5f) - itemMargins;
            }
            // Removes the right margin from the final row's last item as well.
            resetTextViewMarginsRight(rl);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LKLog.i("onSizeChanged");
        // Later size changes do not re-wrap the tags.
        if (isfirst) {
            removeAllViews();
            setView();
            isfirst = false;
        }
    }

    private void resetTextViewMarginsRight(ViewGroup vp) {
        // getChildAt returns null for an empty row, so the null check covers rows with no items.
        TextView tempTextView = (TextView) vp.getChildAt(vp.getChildCount() - 1);
        if (tempTextView != null) {
            // Fresh WRAP_CONTENT params drop the shared right margin, so the row ends with no
            // trailing gap.
            tempTextView.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void addItemView(LayoutInflater inflater, ViewGroup parent,
                             LinearLayout.LayoutParams params, final String tag) {
        final TextView tvItem = (TextView) inflater.inflate(com.peldevo.fmd.R.layout.item_textview, null);
        tvItem.setText(tag);
        tvItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LKLog.i("onclick");
                listener.onHistoryTextViewClick(tvItem);
            }
        });
        parent.addView(tvItem, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("Lucker", "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnTextviewListener {
        void onHistoryTextViewClick(TextView text);
    }

    public OnTextviewListener listener;

    public void setListener(OnTextviewListener listener) {
        this.listener = listener;
    }
}

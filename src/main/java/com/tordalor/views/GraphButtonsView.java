package com.tordalor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordalor.R;
import com.tordalor.events.BusProvider;
import com.tordalor.types.Graph;
import com.tordalor.types.GraphRangeButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the row of graph range buttons.
 */
public class GraphButtonsView extends LinearLayout implements
        View.OnClickListener {
    private static final String TAG = "GraphButtons";

    private LayoutInflater inflater = null;
    /**
     * Selected background drawable
     */
    private Drawable selectedBackgroundDrawable = getResources().getDrawable(R.drawable.rounded_frame);

    /**
     * Holds all button labels
     */
    private List<GraphRangeButton> buttons = new ArrayList<GraphRangeButton>();

    public void addButton(GraphRangeButton button) {
        buttons.add(button);
        // Re-sorts on every add. Click tags are indexes into this order, so call redraw after
        // adding.
        Collections.sort(buttons, GraphRangeButton.getComparator());
    }

    /**
     * The live list is returned, and changes to it show only after redraw.
     */
    public List<GraphRangeButton> getButtons() {
        return buttons;
    }

    /**
     * Rebuilds the button views; call this when the content changes.
     */
    public void redraw() {
        // Removes and re-inflates every child, so selection and hidden state appear only through
        // this call.
        generateChildren();
        requestLayout();
    }

    public static class GraphButtonClick {
        public GraphRangeButton button;

        public GraphButtonClick(GraphRangeButton receiver) {
            button = receiver;
        }
    }

    /**
     * Constructor by default
     */
    public GraphButtonsView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     */
    public GraphButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);

        /* This is the ViewGroup */
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        // Each child gets a weight of 1/count, which sums to this weight of 1.
        this.setWeightSum(1);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);
    }

    @Override
    public void onClick(View view) {
        // Get the zero based index of the clicked box
        int number = (Integer) view.getTag();

        // Mark all the boxes as not selected
        for (GraphRangeButton box : buttons) {
            box.selected = false;
        }

        // Get the box that the view has built for us
        GraphRangeButton box = buttons.get(number);
        // Only the model flag changes here; the framed style appears after the next redraw.
        box.selected = true;

        // call the event on the bus
        BusProvider.getInstance().post(new GraphButtonClick(box));
    }

    /**
     * Use this method to pass the list of label and their corresponding
     * enum DataRanges
     *
     * @param newButtons Strings and their values
     */
    public void setButtons(List<GraphRangeButton> newButtons) {
        // The caller's list is kept as given, without copying or sorting.
        buttons = newButtons;
        redraw();
    }

    public void setSelectedRange(Graph.DataRange selectedRange) {
        for (GraphRangeButton button : buttons) {
            // Marks state only; call redraw to restyle.
            button.selected = button.dataRange == selectedRange;
        }
    }

    public int getCount() {
        return buttons.size();
    }

    private void generateChildren() {
        this.removeAllViews(); // clear away

        // Calculate the length of the item based on the number of items
        float itemWeight = 1.0f / this.getCount();

        // For each button we have
        for (int counter = 0, count = this.getCount(); counter < count; counter++) {
            GraphRangeButton button = buttons.get(counter);

            // Build a button

            View box = inflater.inflate(R.layout.graph_button_pill, null);

            FrameLayout layout = (FrameLayout) box.findViewById(R.id.container);
            TextView title = (TextView) layout.findViewById(R.id.label);

            title.setText(button.label);

            // Currently selected ones get a framed background
            if (button.selected) {
                title.setBackground(selectedBackgroundDrawable);

                // Padding values are raw pixels, not dp.
                title.setPadding(8, 8, 8, 8);
                title.setTextColor(getResources().getColor(R.color.black));
            }

            // Hidden ones are not visible
            if (button.hidden) {
                // Hidden buttons still count in itemWeight, so each visible one keeps a 1/count
                // share.
                box.setVisibility(View.GONE);
            } else {
                box.setVisibility(View.VISIBLE);
            }

            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, itemWeight);
            layout.setLayoutParams(params);

            // Mark the view object with the zero based number
            box.setTag(Integer.valueOf(counter));

            // Attach the click handler
            box.setOnClickListener(this);

            // Add it (gravity is defined already)
            addView(box);
        }
    }
}

/*
 * View holder for one palette item. It sets the icon font on its text view and forwards taps as an
 * adapter position to a ColorClickListener. It also lets the adapter tint the glyph and animate it
 * between full and half scale.
 */
package com.quasatia.stopsnearme.bus_live_location.score.ui.personal_activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.animation.FontProvider;

public class ColorViewHolder extends RecyclerView.ViewHolder {
    TextView colorTextView;
    ColorClickListener clickListener;

    public ColorViewHolder(View view) {
        super(view);
        colorTextView = (TextView) view.findViewById(R.id.colorTextView);
        Typeface iconTypeface = FontProvider.getInstance(view.getContext()).getIconTypeface();
        colorTextView.setTypeface(iconTypeface);

        colorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is attached are ignored.
                if(clickListener != null){
                    // The position comes from getAdapterPosition() and is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }
        });
    }

    public void setClickListener(ColorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setColor(String color) {
        colorTextView.setTextColor(Color.parseColor(color));
    }

    /**
     * Both animations run for 250 ms with deceleration toward a target scale, so rebinding an item
     * already at its target causes no visible change.
     */
    public void enlarge() {
        colorTextView.animate().scaleX(1).scaleY(1).setDuration(250).setInterpolator(new DecelerateInterpolator());
    }

    public void shrink() {
        colorTextView.animate().scaleX(0.5f).scaleY(0.5f).setDuration(250).setInterpolator(new DecelerateInterpolator());

    }
}

/*
 * Feeds a RecyclerView with sharer names and scores, placing one hidden spacer row before the
 * entries. Positions shift by one between rows and data, and each row tints a circle character in
 * the sharer's color.
 */
package com.quasatia.stopsnearme.bus_live_location.score.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.quasatia.stopsnearme.scores.GeofenceCallback;

import java.util.List;

public class ScoreAdapter extends RecyclerView.Adapter {

  List<GeofenceCallback> scores;
  Context context;
  
  /**
   * Inner class so it can read the adapter's context for the icon typeface; the circle text is set
   * once per holder, not on each bind.
   */
  public class ScoreViewHolder extends RecyclerView.ViewHolder{
    final TextView nameView;
    final TextView scoreView;
    final TextView circleBackground;
    
    public ScoreViewHolder(View itemView) {
      super(itemView);
      nameView = (TextView) itemView.findViewById(R.id.nameView);
      scoreView = (TextView) itemView.findViewById(R.id.scoreView);
      circleBackground = (TextView) itemView.findViewById(R.id.circleBackground);

      circleBackground.setTypeface(FontProvider.getInstance(context).getIconTypeface());
      circleBackground.setText("\ue90e");
    }

  }

  public ScoreAdapter(Context context, List<GeofenceCallback> scores){
    this.scores = scores;
    this.context = context;
  }

  // the first row is an empty spacer
  @Override
  public int getItemCount() {
    return scores.size() + 1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    ScoreViewHolder holder = (ScoreViewHolder) viewHolder;
    bindViewHolder(holder, position);
  }

  public ScoreViewHolder createScoreViewHolder(ViewGroup viewGroup, int viewType) {
    View inflatedView = LayoutInflater.from(viewGroup.getContext())
      .inflate(R.layout.score_item_view, viewGroup, false);

    return new ScoreViewHolder(inflatedView);
  }

  public void bindViewHolder(ScoreViewHolder holder, int position) {
    if(position == 0){
      // INVISIBLE keeps the row's height so the spacer still takes room; VISIBLE is set again
      // below because a recycled holder may have been the spacer.
      holder.itemView.setVisibility(View.INVISIBLE);
      return;
    }
    else{
      holder.itemView.setVisibility(View.VISIBLE);
    }
    // Position maps to index position minus one: with 3 scores the count is 4 and position 1 shows
    // scores.get(0).
    GeofenceCallback item = scores.get(position - 1);
    holder.nameView.setText(item.name);
    holder.scoreView.setText(""+item.score);
    // item.color must be a string Color.parseColor accepts, or it throws IllegalArgumentException.
    holder.circleBackground.setTextColor(Color.parseColor(item.color));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return createScoreViewHolder(viewGroup, viewType);
  }
}

/*
 * RecyclerView adapter over a fixed palette of nine hex colors. Each item is tinted with its
 * color, scaled up when it matches the selected color and shrunk otherwise. A tap reports the
 * tapped color string to a ColorPickListener. The selection is applied only on rebind, so callers
 * must call notifyDataSetChanged after setSelectedColor.
 */
package com.quasatia.stopsnearme.bus_live_location.score.ui.personal_activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasatia.stopsnearme.R;

public class ColorAdapter extends RecyclerView.Adapter{
    String[] colors = new String[]{
           "#03CAE7", "#42A5F5", "#9C93E2", "#70C673", "#B2D075", "#EB8DDE", "#50E3C2", "#E96A9F", "#EE8CAE"
    };
    ColorPickListener listener;
    String selectedColor;

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_item_view, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);

        // The holder reports its adapter position, which indexes back into colors to find the
        // picked string.
        holder.setClickListener(new ColorClickListener() {
            @Override
            public void onItemClick(int position) {
                String color = colors[position];
                if(listener != null){
                    listener.onColorPicked(color);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColorHolder((ColorViewHolder) holder, position);
    }

    public void bindColorHolder(ColorViewHolder holder, int position) {
        String color = colors[position];
        holder.setColor(color);

        // The comparison ignores case, so a stored "#03cae7" still selects the first entry, while
        // a null selection shrinks every item.
        if(color.equalsIgnoreCase(selectedColor)){
            holder.enlarge();
        }else{
            holder.shrink();
        }
    }

    public void setListener(ColorPickListener colorPickListener) {
        this.listener = colorPickListener;
    }

    public void setSelectedColor(String hexColor) {
        selectedColor = hexColor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }
}

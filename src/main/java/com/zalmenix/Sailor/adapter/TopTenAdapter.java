/*
 * Binds ranked sailor entries to rows that show rank, name, boat, class and finish count, grouped
 * under a top-ten or not-top-ten header. The header texts are loaded from resources when a holder
 * is created, so they are set before the first bind. Each bind compares its entry with the one
 * before it to decide whether to show the rank number and the header.
 */
package com.zalmenix.Sailor.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.TopTen;

import java.util.ArrayList;

public class TopTenAdapter  extends RecyclerView.Adapter<TopTenAdapter.ViewHolder> {
    ArrayList<TopTen> topten_item_array;
    /**
     * Loaded in onCreateViewHolder and written into the title of each bound item.
     */
    String topten,nottopten ;
    /**
     * Holds the index passed to the latest onBindViewHolder call; getItemViewType returns it.
     */
    int scroll = 0;

    public TopTenAdapter(ArrayList<TopTen> topten_item_array) {
        this.topten_item_array = topten_item_array;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowtopten, viewGroup, false);
        topten=viewGroup.getContext().getResources().getString(R.string.top_ten);
        nottopten=viewGroup.getContext().getResources().getString(R.string.not_top_ten);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final TopTen item=topten_item_array.get(i);
        this.scroll = i;
        //set title according to top ten and non top ten...
        viewHolder.tvTopTenNumber.setText(Integer.toString(item.getTop_ten_position()));
        viewHolder.tvTopTenName.setText(item.getFirst_name()+" "+item.getLast_name());
        viewHolder.tvTopTenBoatName.setText(item.getBoat_name());
        viewHolder.tvTopTenClassName.setText(item.getClass_name());
        // The finish count gets a suffix, so 7 is shown as "7 FINs".
        viewHolder.tvTopTenFinishes.setText(Integer.toString(item.getFinishes())+" FINs");

        // Positions up to and including 10 count as top ten. The title is stored on the item.
        if(item.getTop_ten_position() <=10) {
            viewHolder.tvTopTenTitle.setText(R.string.top_ten );
            item.setTitle(topten);
        }
        else {
            viewHolder.tvTopTenTitle.setText(R.string.not_top_ten );
            item.setTitle(nottopten);
        }
        //Set the top ten numbers...
        if(i == 0){
            viewHolder.tvTopTenNumber.setVisibility(View.VISIBLE);
        }else {
            if (topten_item_array.get(i).getTop_ten_position()==(topten_item_array.get(i-1).getTop_ten_position()))
                viewHolder.tvTopTenNumber.setVisibility(View.INVISIBLE);
            else
                viewHolder.tvTopTenNumber.setVisibility(View.VISIBLE);
        }
        if(i == 0){
            viewHolder.llTopTenTitle.setVisibility(View.VISIBLE);
        }else {
            // The run is worked out from both rows' positions, not from the title stored on the
            // row above, which is not set yet when that row has not been bound.
            if ((topten_item_array.get(i).getTop_ten_position() <= 10) == (topten_item_array.get(i-1).getTop_ten_position() <= 10))
                viewHolder.llTopTenTitle.setVisibility(View.GONE);
            else
                viewHolder.llTopTenTitle.setVisibility(View.VISIBLE);
        }
        // This is based on list index, not rank: rows at index 100 and beyond get a 15sp number
        // text.
        if(i>=100){
            viewHolder.tvTopTenNumber.setTextSize(15);
        }

    }

    @Override
    public int getItemCount() {
        return topten_item_array.size();
    }

    @Override
    public int getItemViewType(int position) {
        return scroll;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTopTenName,tvTopTenTitle,tvTopTenNumber,tvTopTenBoatName,tvTopTenClassName,tvTopTenFinishes;

        LinearLayout llTopTenTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTopTenName = itemView.findViewById(R.id.text_view_row_topten_name);
            tvTopTenTitle = itemView.findViewById(R.id.text_view_top_ten_title);
            tvTopTenNumber = itemView.findViewById(R.id.text_view_row_topten_number);
            tvTopTenBoatName = itemView.findViewById(R.id.text_view_row_topten_boat_name);
            tvTopTenFinishes = itemView.findViewById(R.id.text_view_row_topten_finishes);
            tvTopTenClassName = itemView.findViewById(R.id.text_view_row_topten_class_name);
            llTopTenTitle = itemView.findViewById(R.id.linear_layout_top_ten_title);
        }
    }
}

/*
 * Holds the views of one online class row, looked up once when the row is created so binding does
 * not search the layout again.
 */
package com.alridex.veda.viewHolder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alridex.asia_pacific_school.R;

public class OnlineClassViewHolder extends RecyclerView.ViewHolder {
    public ImageView meetingImageType;
    public TextView tvSubjectName, tvClassDateTime;
    public Button btnJoinClass;

    public OnlineClassViewHolder(@NonNull View itemView) {
        super(itemView);
        // Each id must exist in the row layout passed in; otherwise that field stays null.
        meetingImageType = itemView.findViewById(R.id.meetingImageType);
        tvSubjectName = itemView.findViewById(R.id.tvSubjectName);
        tvClassDateTime = itemView.findViewById(R.id.tvClassDateTime);
        btnJoinClass = itemView.findViewById(R.id.btnJoinClass);
    }
}

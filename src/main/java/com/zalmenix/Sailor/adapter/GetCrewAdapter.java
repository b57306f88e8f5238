/*
 * Lists crew members by full name in a RecyclerView, and tapping a row opens a crew member detail
 * fragment for that member. The fragment receives the crew member and the club detail as
 * serializable arguments, plus a back flag of 1. It is pushed onto the back stack of the tab whose
 * index is stored under "selected_tab" in preferences. dialAndTextListener separately starts a
 * call or opens an SMS screen for a number once the call permission is granted.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.fragments.CrewMemberDetailFragment;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetCrews;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;

public class GetCrewAdapter extends RecyclerView.Adapter<GetCrewAdapter.ViewHolder> {

    Preferences pre;
    ArrayList<GetCrews> crewList;
    FragmentActivity activity;
    ClubDetail clubDetail;
    MarshMallowPermission marshMallowPermission;

    public GetCrewAdapter(FragmentActivity activity, ArrayList<GetCrews> crewList, ClubDetail clubDetail) {
        this.activity = activity;
        this.crewList = crewList;
        this.clubDetail = clubDetail;
        marshMallowPermission = new MarshMallowPermission(activity);
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowcrew, parent, false);
        // Created here, so it exists before any bound row can be clicked.
        pre = new Preferences(activity);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the click listener captures this row's crew member.
        final GetCrews crews = crewList.get(position);

        holder.tvCrewName.setText(crews.getCrewFirstName() + " " + crews.getCrewLastName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Preparing new fragment
                Fragment fragment = new CrewMemberDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("crews", crews);
                bundle.putSerializable("club_detail", clubDetail);
                bundle.putInt("back", 1);
                fragment.setArguments(bundle);
                // The tab is read at click time and defaults to tab 0 when none is stored. The
                // activity is cast to AppCompatActivity here, so this adapter needs one.
                int selectedTab = pre.getInt("selected_tab", 0);
                //Adding the fragment to the back stack of the selected tab
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) activity, selectedTab, fragment, "CrewMemberDetailFragment", true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return crewList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llCrewMobilephone, llCrewSmsmobilephone;
        TextView tvCrewName;

        ViewHolder(View view) {
            super(view);
            tvCrewName = view.findViewById(R.id.text_view_crew_name);
        }
    }

    public void dialAndTextListener(String number, int check) {
        // Without the call permission this only asks for it and returns, so the caller must call
        // again once it is granted.
        if (!marshMallowPermission.checkPermissionForcallphone()) {
            marshMallowPermission.requestPermissionforcallphone();
        } else {
            // A check of 0 dials at once with ACTION_CALL, a check of 1 opens an SMS screen, and
            // any other value does nothing. A null or empty number shows a toast instead.
            if ((number != null) && !number.equals("")) {
                if (check == 0) {
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse("tel:" + number));
                    activity.startActivity(phoneIntent);
                } else if (check == 1) {
                    Intent phoneIntent = new Intent(Intent.ACTION_VIEW);
                    phoneIntent.setData(Uri.parse("sms:" + number));
                    activity.startActivity(phoneIntent);
                }
            } else {
                Toast.makeText(activity, activity.getString(R.string.phone_number_not_available) , Toast.LENGTH_LONG).show();
            }
        }
    }
}

/*
 * Shows a leaderboard of users, each with a circular avatar, full name, points, rank and video
 * count. On each bind it reads the signed-in user from the app's SharedPreferences as JSON. It
 * then compares mobile numbers so that the user's own rank gets a distinct background. Row clicks
 * go through the holder to a listener by adapter position.
 */
package ir.galvodex.HamBaziSho.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import android.support.v4.content.ContextCompat;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.Models.Response.GetBestUsersResponse;
import ir.galvodex.HamBaziSho.Models.User;
import ir.galvodex.HamBaziSho.R;

import java.util.List;

public class BestUserAdapter extends RecyclerView.Adapter<BestUserAdapter.BestUserHolder> {
    private List<GetBestUsersResponse.BestUser> bestUsers;
    private Context context;
    private BestUserHolder.PositionClickListener itemClickListener;

    public BestUserAdapter(Context context, List<GetBestUsersResponse.BestUser> bestUsers) {
        this.context = context;
        this.bestUsers = bestUsers;
    }

    @Override
    public int getItemCount() {
        return bestUsers.size();
    }

    @Override
    public BestUserAdapter.BestUserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public BestUserHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_best_users, parent, false);
        return new BestUserHolder(v, context, itemClickListener);
    }

    @Override
    public void onBindViewHolder(BestUserHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(BestUserHolder holder, int position) {
        // The avatar path is appended to apiBaseUrl and circle-cropped by Glide before display.
        Glide.with(context).load(AppHelper.apiBaseUrl + bestUsers.get(position).getPic()).apply(RequestOptions.circleCropTransform()).into(holder.avatar);
        holder.userName.setText(bestUsers.get(position).getFirst_name() + " " + bestUsers.get(position).getLast_name());
        // Numbers go through String.valueOf, because setText with an int would be read as a string
        // resource id.
        holder.points.setText(String.valueOf(bestUsers.get(position).getPoints()));
        holder.rank.setText(String.valueOf(bestUsers.get(position).getRank()));

        holder.videoCount.setText(String.valueOf(bestUsers.get(position).getHambazi_count()));

        // The stored user is read and parsed again for every row bound, not once per adapter.
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("HamBaziShoPref", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = settings.getString("User", null);
        // Gson returns null for a null string, so with no stored "User" entry the check below
        // fails and every rank gets the default background.
        User user = gson.fromJson(json, User.class);

        // Highlight the signed-in user's own rank. Other rows get the default back, as a holder
        // that showed the user's row may be reused for them.
        if (user != null && bestUsers.get(position).getMobile().equals(user.getMobile())) {
            holder.rank.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_card_side_best_user_mine));
        } else {
            holder.rank.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_card_side_default));
        }
    }

    /**
     * Holds the row's views and forwards clicks by adapter position.
     */
    public static class BestUserHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView userName, points, videoCount, rank;

        public BestUserHolder(View view, Context context, final PositionClickListener itemClickListener) {
            super(view);
            avatar = view.findViewById(R.id.userImage);
            userName = view.findViewById(R.id.userName);
            points = view.findViewById(R.id.userPoint);
            videoCount = view.findViewById(R.id.videoCount);
            rank = view.findViewById(R.id.userRank);

            view.setOnClickListener(v -> {
                        onClick(itemClickListener, v);
                    }
            );
        }

        private void onClick(PositionClickListener itemClickListener, View view) {
            if (itemClickListener != null) {
                // getAdapterPosition reflects pending data changes, so the listener gets the row's
                // current index.
                int i = getAdapterPosition();
                // Clicks that arrive while the row has no position, such as during removal, are
                // ignored.
                if (i != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(i);
            }
        }

        public interface PositionClickListener {
            void onItemClick(int position);
        }
    }
}

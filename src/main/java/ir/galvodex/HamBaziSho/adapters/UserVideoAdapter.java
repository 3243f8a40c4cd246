/*
 * Shows user videos as cards with a thumbnail, the actor's and the user's pictures, the user's
 * name, a line naming the actor, and a like count. A name search narrows the caller's list in
 * place, drawing from the allVideos snapshot on each pass. The card layout depends on fullSize,
 * chosen once at construction. Clicks reach a listener by adapter position, and getVideo maps that
 * position back to a video in the current filtered list.
 */
package ir.galvodex.HamBaziSho.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.Models.UserVideo;
import ir.galvodex.HamBaziSho.R;

import java.util.ArrayList;
import java.util.List;

public class UserVideoAdapter extends RecyclerView.Adapter<UserVideoAdapter.UserVideoHolder> implements Filterable {
    private List<UserVideo> videos;
    private List<UserVideo> allVideos;
    /**
     * Read when each holder is inflated, so it must be set before holders are created.
     */
    private UserVideoHolder.UserVideoClickListener itemClickListener;
    private Context context;
    private boolean fullSize = false;
    /**
     * True after a non-empty constraint is published. While it is true, getFilter does not retake
     * the snapshot.
     */
    private boolean filtered = false;

    public UserVideoAdapter(Context context, List<UserVideo> items, boolean fullSize) {
        this.context = context;
        this.videos = items;
        // allVideos is snapshotted here and again in getFilter while no filter is applied.
        // Filtering always reads from it, so narrowing and widening the search never loses videos.
        this.allVideos = new ArrayList<>(this.videos);
        this.fullSize = fullSize;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public UserVideoAdapter.UserVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public UserVideoHolder inflateHolder(ViewGroup parent, int viewType) {
        View v;
        // Both layouts need the same view ids, since one holder class looks them all up.
        if (fullSize) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_user_video_full_size, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_user_video, parent, false);
        }
        Log.d("tester", "onCreateViewHolder: " + videos.toString());
        // The listener current at inflation time is stored in the holder for its whole life.
        return new UserVideoAdapter.UserVideoHolder(v, context, itemClickListener);
    }

    @Override
    public void onBindViewHolder(UserVideoHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setItemClickListener(UserVideoHolder.UserVideoClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(UserVideoHolder holder, int position) {
        // The thumbnail and user picture paths are appended to apiBaseUrl. The actor picture path
        // is appended to actorPicBaseUrl.
        Glide.with(context).load(AppHelper.apiBaseUrl + videos.get(position).getThumbnail()).into(holder.thumbnail);
        Glide.with(context).load(AppHelper.actorPicBaseUrl + videos.get(position).getActor_pic()).apply(RequestOptions.circleCropTransform()).into(holder.actorImage);
        Glide.with(context).load(AppHelper.apiBaseUrl + videos.get(position).getUser_pic()).apply(RequestOptions.circleCropTransform()).into(holder.userImage);
        // The user's first name and family name are joined by one space.
        holder.userName.setText(videos.get(position).getName_user() + " " + videos.get(position).getFamily_user());
        // A Persian sentence built around the actor's first and family names.
        holder.description.setText("با " + videos.get(position).getName_actor() + " " + videos.get(position).getFamily_actor() + " همبازی شده");
        // Cleared on every bind, so a recycled card never shows an earlier row's date.
        holder.sendDate.setText("");
        // String.valueOf is needed because an int passed to setText would be taken as a resource
        // id.
        holder.likeCount.setText(String.valueOf(videos.get(position).getLike_count()));
    }

    public UserVideo getVideo(int position) {
        return videos.get(position);
    }

    public static class UserVideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView actorImage;
        ImageView userImage;
        TextView userName;
        TextView description;
        TextView sendDate;
        TextView likeCount;

        public UserVideoHolder(View itemView, Context context, final UserVideoClickListener itemClickListener) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            actorImage = itemView.findViewById(R.id.actorImage);
            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.tv_userVideo_userName);
            description = itemView.findViewById(R.id.tv_userVideo_description);
            sendDate = itemView.findViewById(R.id.tv_userVideo_sendDate);
            likeCount = itemView.findViewById(R.id.tv_userVideo_likeCount);

            itemView.setOnClickListener(v -> {
                onClick(itemClickListener, v);
            });
        }

        private void onClick(UserVideoClickListener itemClickListener, View view) {
            if (itemClickListener != null) {
                int i = getAdapterPosition();
                // A row with no adapter position, such as one being removed, produces no callback.
                if (i != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(i);
            }
        }

        public interface UserVideoClickListener {
            void onItemClick(int position);
        }
    }

    @Override
    public Filter getFilter() {
        // Copying only while unfiltered stops a narrowed list from becoming the source of the next
        // search.
        if (!filtered) allVideos = new ArrayList<>(videos);
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<UserVideo> filteredUserVideo = new ArrayList<>();
            // A null or empty constraint restores every video from allVideos.
            if (constraint == null || constraint.length() == 0) {
                filteredUserVideo.addAll(allVideos);
            } else {
                // Lowercased and trimmed, then tested as a substring of the user's first or family
                // name, not the actor's. For example, "SARA" becomes "sara" and keeps a video
                // whose uploader's first name is "Sara". A constraint of only spaces trims to ""
                // and keeps every video.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (UserVideo userVideo : allVideos) {
                    if (userVideo.getName_user().toLowerCase().contains(filterPattern) || userVideo.getFamily_user().toLowerCase().contains(filterPattern)) {
                        filteredUserVideo.add(userVideo);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredUserVideo;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread. The filtered flag stays true even for an all-space
            // constraint that matched everything, because the check uses the untrimmed text.
            filtered = charSequence != null && charSequence.length() > 0;
            videos.clear();
            // The caller's list object is reused, so the caller sees the filtered videos as well.
            videos.addAll((List<UserVideo>) filterResults.values);
            notifyDataSetChanged();
        }
    };
}

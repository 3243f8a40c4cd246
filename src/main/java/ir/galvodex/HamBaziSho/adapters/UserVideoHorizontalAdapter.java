/*
 * Shows user videos in a horizontal card with a circular thumbnail and a like count. In the
 * compact form each card shows the uploader's name. In fullSize form, fixed for the adapter, each
 * card instead shows the scenario title, the actor's name, and a review-state icon and side
 * colour; likes appear only once the video reaches state 2. bindHolder first hides and clears the
 * optional parts, then the fullSize branch turns back on the ones it needs. Clicks report adapter
 * positions that getVideo resolves.
 */
package ir.galvodex.HamBaziSho.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.support.v4.content.ContextCompat;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.Models.UserVideo;
import ir.galvodex.HamBaziSho.R;

import java.util.List;

public class UserVideoHorizontalAdapter extends RecyclerView.Adapter<UserVideoHorizontalAdapter.UserVideoHorizontalHolder> {
    private List<UserVideo> videos;
    private UserVideoHorizontalHolder.HorizontalClickListener itemClickListener;
    private Context context;
    /**
     * Passed to both the holder constructor, which fixes the opinion icon's visibility, and
     * bindHolder, which picks the card content.
     */
    private boolean fullSize;

    public UserVideoHorizontalAdapter(Context context, List<UserVideo> items, boolean fullSize) {
        this.context = context;
        this.videos = items;
        this.fullSize = fullSize;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public UserVideoHorizontalAdapter.UserVideoHorizontalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public UserVideoHorizontalHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_user_video_horizontal, parent, false);
        // The listener and fullSize are copied into the holder here, so later changes to them do
        // not reach existing holders.
        return new UserVideoHorizontalAdapter.UserVideoHorizontalHolder(v, context, itemClickListener, fullSize);
    }

    @Override
    public void onBindViewHolder(UserVideoHorizontalHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setItemClickListener(UserVideoHorizontalHolder.HorizontalClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(UserVideoHorizontalHolder holder, int position) {
        Glide.with(context).load(AppHelper.apiBaseUrl + videos.get(position).getThumbnail()).apply(RequestOptions.circleCropTransform()).into(holder.thumbnail);
        // The uploader's name is the compact card's text; the fullSize branch overwrites it with
        // the scenario title.
        holder.description.setText(videos.get(position).getName_user() + " " + videos.get(position).getFamily_user());
        holder.likeCounter.setText(String.valueOf(videos.get(position).getLike_count()));
        // These resets run before the fullSize branch so that a recycled card always starts from
        // the compact state.
        holder.dateContainer.setVisibility(View.GONE);
        holder.actorNameContainer.setVisibility(View.GONE);
        holder.sendDate.setText("");
        // In this branch likes are hidden first, and only the state 2 case shows them again.
        if (fullSize) {
            holder.description.setText(videos.get(position).getScenario_title());
            holder.actorName.setText(videos.get(position).getName_actor() + " " + videos.get(position).getFamily_actor());
            holder.actorNameContainer.setVisibility(View.VISIBLE);
            holder.likeContainer.setVisibility(View.GONE);
            holder.userRank.setVisibility(View.VISIBLE);

            // Icon and side colour follow the video's review state
            int state = videos.get(position).getState();
            // Every case sets both the icon and the side background, so no recycled card keeps an
            // old state colour.
            switch (state) {
                case -1:
                    holder.opinionIcon.setImageResource(R.drawable.ic_unverified_video);
                    holder.userRank.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_card_side_un_verified));
                    break;
                case 0:
                // A state other than -1, 1 or 2, for example 5, falls through to the same look as
                // 0.
                default:
                    holder.opinionIcon.setImageResource(R.drawable.ic_not_send_yet_video);
                    holder.userRank.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_card_side_not_send));
                    break;
                case 1:
                    holder.opinionIcon.setImageResource(R.drawable.ic_waiting_verified_video);
                    holder.userRank.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_card_side_waiting));

                    break;

                case 2:
                    holder.opinionIcon.setImageResource(R.drawable.ic_verified_video);
                    // Likes are shown again only for state 2, undoing the hide applied at the
                    // start of the fullSize branch.
                    holder.likeContainer.setVisibility(View.VISIBLE);
                    holder.userRank.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_card_side_verified));
                    break;
            }

        }
    }

    public UserVideo getVideo(int position) {
        return videos.get(position);
    }

    public static class UserVideoHorizontalHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView opinionIcon;
        TextView description, likeCounter, sendDate, actorName;
        View userRank, likeContainer, actorNameContainer, dateContainer;

        public UserVideoHorizontalHolder(View itemView, Context context, final HorizontalClickListener itemClickListener, boolean fullSize) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.videoThumb);
            opinionIcon = itemView.findViewById(R.id.jurorOpinionIcon);
            description = itemView.findViewById(R.id.videoDescription);
            likeCounter = itemView.findViewById(R.id.likeCounter);
            sendDate = itemView.findViewById(R.id.sendDate);
            actorName = itemView.findViewById(R.id.actorName);
            userRank = itemView.findViewById(R.id.userRank);
            likeContainer = itemView.findViewById(R.id.likeContainer);
            actorNameContainer = itemView.findViewById(R.id.actorNameContainer);
            dateContainer = itemView.findViewById(R.id.dateContainer);

            // INVISIBLE in compact mode keeps the icon's space in the layout, where GONE would
            // collapse it.
            opinionIcon.setVisibility(fullSize ? View.VISIBLE : View.INVISIBLE);
            itemView.setOnClickListener(v -> {
                onClick(itemClickListener, v);
            });
        }

        private void onClick(HorizontalClickListener itemClickListener, View view) {
            if (itemClickListener != null) {
                int i = getAdapterPosition();
                // Clicks on a row with no adapter position, such as one being removed, are
                // ignored.
                if (i != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(i);
            }
        }

        public interface HorizontalClickListener {
            void onItemClick(int position);
        }
    }
}

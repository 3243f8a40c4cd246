/*
 * Shows actors as cards, each with a name and a picture, for picking, and narrows them by a name
 * search. Like a plain actor list, it displays the caller's own list and refills it from the
 * allItems snapshot on each filter pass. The difference is in how selection flags are read. The
 * flags stay indexed by unfiltered position, so while a filter is active each row finds its flag
 * through allItems. Clicks report the filtered position, which getActor resolves against the
 * current items.
 */
package ir.galvodex.HamBaziSho.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.Models.Actor;
import ir.galvodex.HamBaziSho.R;

import java.util.ArrayList;
import java.util.List;

public class ActorSelectAdapter extends RecyclerView.Adapter<ActorSelectAdapter.ActorSelectHolder> implements Filterable {
    private List<Actor> items;
    private List<Actor> allItems;
    /**
     * Captured by each holder in its constructor, so set it before the list creates holders.
     */
    private ActorSelectHolder.SelectClickListener itemClickListener;
    private Context context;
    private List<Boolean> selections;
    private boolean fullSize = false;
    /**
     * Set by publishResults; besides guarding the snapshot in getFilter, it switches bindHolder to
     * look flags up through allItems.
     */
    private boolean filtered = false;

    public ActorSelectAdapter(Context context, List<Actor> items, List<Boolean> selections, boolean fullSize) {
        this.context = context;
        this.items = items;
        // This copy is the source for every filter pass, retaken in getFilter while no filter is
        // applied. Only items shrinks and grows as the constraint changes.
        this.allItems = new ArrayList<>(this.items);
        this.selections = selections;
        this.fullSize = fullSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ActorSelectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ActorSelectHolder inflateHolder(ViewGroup parent, int viewType) {
        View v;
        if (fullSize) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_actor_full_size, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_actor, parent, false);
        }
        // Holders built before setItemClickListener keep a null listener, and their clicks do
        // nothing.
        return new ActorSelectHolder(v, context, itemClickListener);
    }

    @Override
    public void onBindViewHolder(ActorSelectHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setItemClickListener(ActorSelectHolder.SelectClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(ActorSelectHolder holder, int position) {
        holder.nameText.setText(items.get(position).getFirst_name() + " " + items.get(position).getLast_name());
        Glide.with(context).load(AppHelper.actorPicBaseUrl + items.get(position).getActor_pic()).into(holder.thumbnail);
        // With selections present, entry i describes the actor at position i of the unfiltered
        // list, so under a filter the actor's entry is found through allItems.
        if (selections != null) {
            // For example, with allItems [A, B, C] and a filter leaving only B, position 0 maps
            // through indexOf to 1 and reads selections.get(1). indexOf returns the first equal
            // element, so duplicate actors share the first one's flag.
            if (selections.get(filtered ? allItems.indexOf(items.get(position)) : position)) {
                holder.container.setAlpha(0.5f);
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.container.setAlpha(1.0f);
                holder.selectIcon.setVisibility(View.GONE);
            }
        }
    }

    public Actor getActor(int position) {
        return items.get(position);
    }

    public static class ActorSelectHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        View container;
        ImageView selectIcon;

        public ActorSelectHolder(View itemView, Context context, final SelectClickListener itemClickListener) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thunbnail);
            nameText = itemView.findViewById(R.id.textView_bestUserName);
            container = itemView.findViewById(R.id.contentContainer);
            selectIcon = itemView.findViewById(R.id.img_selectVideo);
            itemView.setOnClickListener(v -> {
                onClick(itemClickListener, v);
            });
        }

        private void onClick(SelectClickListener itemClickListener, View view) {
            if (itemClickListener != null) {
                int i = getAdapterPosition();
                // The position passed on is within the filtered items, so it pairs with getActor
                // rather than with the selections list.
                if (i != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(i);
            }
        }

        public interface SelectClickListener {
            void onItemClick(int position);
        }
    }

    @Override
    public Filter getFilter() {
        // Taken only when unfiltered, because items may be a narrowed result at other times.
        if (!filtered) allItems = new ArrayList<>(items);
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Actor> filteredItems = new ArrayList<>();
            // A null or empty constraint brings back the full allItems list.
            if (constraint == null || constraint.length() == 0) {
                filteredItems.addAll(allItems);
            } else {
                // Lowercased and trimmed before a substring test on first and last name. For
                // example, "Re" becomes "re" and matches a first name such as "Reza". An all-space
                // constraint trims to "" and matches every actor.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Actor actor : allItems) {
                    if (actor.getFirst_name().toLowerCase().contains(filterPattern) || actor.getLast_name().toLowerCase().contains(filterPattern)) {
                        filteredItems.add(actor);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredItems;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Called on the main thread. The caller's list is cleared and refilled in place, so
            // any code holding it sees the filtered contents.
            filtered = charSequence != null && charSequence.length() > 0;
            items.clear();
            items.addAll((List<Actor>) filterResults.values);
            notifyDataSetChanged();
        }
    };
}

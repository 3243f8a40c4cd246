/*
 * Shows actors as cards with a full name and a Glide-loaded picture, and narrows them by a name
 * search. The list the caller passes is the one displayed, and the filter rewrites it in place
 * from the fuller snapshot in allItems. An optional list of per-position flags dims a card and
 * shows a tick icon. Clicks reach a listener by adapter position. That listener must be set before
 * holders are created, because each holder keeps the listener it was built with.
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

public class ActorAdapter extends RecyclerView.Adapter<ActorAdapter.ActorHolder> implements Filterable {
    private List<Actor> items;
    private List<Actor> allItems;
    private ActorHolder.ItemClickListener itemClickListener;
    private Context context;
    private List<Boolean> selections;
    /**
     * Chooses the larger card layout in inflateHolder and stays fixed for the adapter's life.
     */
    private boolean fullSize = false;
    /**
     * True while the last published constraint was non-empty. getFilter reads it to tell whether
     * items still holds the whole list.
     */
    private boolean filtered = false;

    public ActorAdapter(Context context, List<Actor> items, List<Boolean> selections, boolean fullSize) {
        this.context = context;
        this.items = items;
        // allItems is a separate snapshot, retaken in getFilter while no filter is applied, so
        // actors the caller adds later are in it too. Filtering always starts from it, so clearing
        // items never loses actors.
        this.allItems = new ArrayList<>(this.items);
        this.selections = selections;
        this.fullSize = fullSize;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ActorAdapter.ActorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public ActorHolder inflateHolder(ViewGroup parent, int viewType) {
        View v;
        if (fullSize) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_actor_full_size, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_actor, parent, false);
        }
        // The listener is handed over now, so a later setItemClickListener call does not reach
        // holders that already exist.
        return new ActorHolder(v, context, itemClickListener);
    }

    @Override
    public void onBindViewHolder(ActorHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setItemClickListener(ActorHolder.ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(ActorHolder holder, int position) {
        holder.nameText.setText(items.get(position).getFirst_name() + " " + items.get(position).getLast_name());
        Glide.with(context).load(AppHelper.actorPicBaseUrl + items.get(position).getActor_pic()).into(holder.thumbnail);
        // With no selections, alpha and icon stay as the layout sets them. Otherwise both branches
        // set alpha and icon, so a recycled card never keeps the look of its previous row.
        if (selections != null) {
            if (selections.get(position)) {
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

    public static class ActorHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        View container;
        ImageView selectIcon;

        public ActorHolder(View itemView, Context context, final ActorHolder.ItemClickListener itemClickListener) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thunbnail);
            nameText = itemView.findViewById(R.id.textView_bestUserName);
            container = itemView.findViewById(R.id.contentContainer);
            selectIcon = itemView.findViewById(R.id.img_selectVideo);
            itemView.setOnClickListener(v -> {
                onClick(itemClickListener, v);
            });
        }

        private void onClick(ItemClickListener itemClickListener, View view) {
            if (itemClickListener != null) {
                int i = getAdapterPosition();
                // NO_POSITION comes back while a row is being removed or before layout catches up
                // with a data change, so such a click is dropped instead of reporting -1.
                if (i != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(i);
            }
        }

        public interface ItemClickListener {
            void onItemClick(int position);
        }
    }

    @Override
    public Filter getFilter() {
        // Copying only when unfiltered matters because items may hold a narrowed result;
        // snapshotting it then would shrink the source for every later search.
        if (!filtered) allItems = new ArrayList<>(items);
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Actor> filteredItems = new ArrayList<>();
            if (constraint == null || constraint.length() == 0) {
                filteredItems.addAll(allItems);
            } else {
                // The match is a case-insensitive substring test on first or last name. For
                // example, "ALI " becomes "ali" and keeps an actor whose last name is "Salim". A
                // constraint of only spaces trims to "", which every name contains, so all actors
                // stay.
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
            // Runs on the main thread after performFiltering has run on a worker thread. Refilling
            // the same list object means the caller's list shows the filtered actors too.
            filtered = charSequence != null && charSequence.length() > 0;
            items.clear();
            items.addAll((List<Actor>) filterResults.values);
            notifyDataSetChanged();
        }
    };
}

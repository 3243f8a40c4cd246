/*
 * Lists inbox messages, showing each message's text as a title and marking unread ones with an
 * icon and a divider. The body and send-date views in the card layout are hidden on every bind.
 * Clicks are reported by adapter position, and getMessage turns that position back into a message.
 */
package ir.galvodex.HamBaziSho.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ir.galvodex.HamBaziSho.Models.Message;
import ir.galvodex.HamBaziSho.R;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxHolder> {
    private List<Message> messages;
    /**
     * Passed into each holder at creation, so it must be set before the list builds its rows.
     */
    private InboxHolder.InboxClickListener itemClickListener;
    private Context context;

    public InboxAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public InboxAdapter.InboxHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public InboxHolder inflateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_inbox, parent, false);
        return new InboxHolder(v, context, itemClickListener);
    }

    @Override
    public void onBindViewHolder(InboxHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setItemClickListener(InboxHolder.InboxClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindHolder(InboxHolder holder, int position) {
        holder.title.setText(messages.get(position).getTxt());
        // Hidden on every bind, so a card only ever shows the title line.
        holder.body.setVisibility(View.GONE);
        holder.sendDateContainer.setVisibility(View.GONE);

        // Any seen value other than 1, such as 0, counts as unread. Both branches set both views,
        // so a recycled card drops the previous row's marker.
        if (messages.get(position).getSeen() != 1) {
            holder.unreadIcon.setVisibility(View.VISIBLE);
            holder.unreadDivider.setVisibility(View.VISIBLE);
        } else {
            holder.unreadIcon.setVisibility(View.GONE);
            holder.unreadDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the position the click listener reports, which indexes the same list the cards were
     * bound from.
     */
    public Message getMessage(int position) {
        return messages.get(position);
    }

    public static class InboxHolder extends RecyclerView.ViewHolder {
        ImageView unreadIcon;
        View unreadDivider;
        TextView title, body, date, dateDesc;
        View sendDateContainer;

        public InboxHolder(View itemView, Context context, final InboxClickListener itemClickListener) {
            super(itemView);
            unreadIcon = itemView.findViewById(R.id.unreadIcon);
            unreadDivider = itemView.findViewById(R.id.unreadDivider);
            title = itemView.findViewById(R.id.messageTitle);
            body = itemView.findViewById(R.id.messageBody);
            sendDateContainer = itemView.findViewById(R.id.messageSendDateContainer);
            date = itemView.findViewById(R.id.date);
            dateDesc = itemView.findViewById(R.id.dateDesc);
            itemView.setOnClickListener(v -> {
                onClick(itemClickListener, v);
            });
        }

        private void onClick(InboxClickListener itemClickListener, View view) {
            if (itemClickListener != null) {
                // NO_POSITION is returned for a row that is being removed, and such a click is
                // skipped.
                int i = getAdapterPosition();
                if (i != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(i);
            }
        }

        public interface InboxClickListener {
            void onItemClick(int position);
        }
    }
}

/*
 * Shows a list of teasers as images in a RecyclerView. onCreateViewHolder hands off to
 * createHolder, which inflates item_image. onBindViewHolder hands off to bindImage, which loads
 * each teaser's thumbnail through Glide and wires a click on the image to the registered banner
 * listener. The teaser list and context are fixed at construction, while the listener can be set
 * or replaced at any time.
 */
package ir.galvodex.HamBaziSho.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.galvodex.HamBaziSho.AppHelper;
import ir.galvodex.HamBaziSho.Models.Teasers;
import ir.galvodex.HamBaziSho.R;
import ir.galvodex.HamBaziSho.utils.BannerLayout;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Teasers> teasers;
    private BannerLayout.OnBannerItemClickListener listener;


    public BannerAdapter(Context context, List<Teasers> teasers) {
        this.context = context;
        this.teasers = teasers;
    }

    /**
     * Forwards the teaser index of a clicked image to the listener; clicks made while no listener
     * is set are dropped.
     */
    private void notifyItemClick(int pos, View v) {
        if (listener != null) {
            listener.onItemClick(pos);
        }
    }

    @Override
    public int getItemCount() {
        // A null teaser list counts as empty, so the RecyclerView shows no items.
        return (teasers != null) ? teasers.size() : 0;
    }

    public ImageHolder createHolder(ViewGroup parent, int viewType) {

        return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false));
    }

    /**
     * The cast holds because onCreateViewHolder() only ever creates ImageHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        //设置资源
        bindImage((ImageHolder) holder, i);
    }

    public void bindImage(ImageHolder holder, int position) {
        // Stops here for a null or empty list, which also keeps the modulo below from dividing by
        // zero.
        if (teasers == null || teasers.isEmpty()) return;
        // wrap the position around the teaser list
        final int pos = position % teasers.size();

        // The index has already been wrapped to the list size: with position 7 and three teasers,
        // pos is 1, so the second teaser's thumbnail path is appended to AppHelper.adminBaseUrl.
        String url = AppHelper.adminBaseUrl + teasers.get(pos).getThumbnail();

        ImageView imageView = holder.imageView;
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .into(imageView);

        //设置点击事件
        imageView.setOnClickListener(v -> notifyItemClick(pos, v));
    }

    /**
     * The listener field is read only when a click happens, so setting it after images are bound
     * still affects those images.
     */
    public void setOnItemClickListener(BannerLayout.OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Finds the ImageView with id image once per holder, so binds do not repeat the lookup.
     */
    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}

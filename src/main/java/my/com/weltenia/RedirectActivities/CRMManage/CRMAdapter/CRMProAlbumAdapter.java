package my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.weltenia.R;

/**
 * Paged grid of product albums. A null entry is the "loading" footer row that
 * CRMProductAlbumList adds while the next page loads.
 */
public class CRMProAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

    Context context;
    ArrayList<HashMap<String, String>> crm_pro_cat_list;
    OnItemClickListener onItemClickListener;
    OnLoadMoreListener onLoadMoreListener;

    // Set when the last row asks for the next page; the list clears it when the page is done.
    public boolean loading_status = false;

    public interface OnItemClickListener {
        void onCRM1stLVLAlbumClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onCRM1stLVLAlbumScroll();
    }

    public CRMProAlbumAdapter(Context context, ArrayList<HashMap<String, String>> crm_pro_cat_list) {
        this.context = context;
        this.crm_pro_cat_list = crm_pro_cat_list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        return crm_pro_cat_list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loading_footer, parent, false));
        }
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.row_crm_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = crm_pro_cat_list.get(position);

        if (holder instanceof AlbumViewHolder && item != null) {
            AlbumViewHolder avh = (AlbumViewHolder) holder;

            // The list reads the album id from the title's content description and has_sub from
            // the quantity's. Sub-album rows have no has_sub, so their description stays null and
            // a tap opens the product list.
            avh.textView_gallery_title.setText(item.get("title"));
            avh.textView_gallery_title.setContentDescription(item.get("id"));
            avh.textView_quantity.setText(item.get("total_item") + " items");
            avh.textView_quantity.setContentDescription(item.containsKey("has_sub") ? item.get("has_sub") : null);

            String image = item.get("image");
            if (image != null && !image.trim().isEmpty()) {
                Picasso.get().load(image).into(avh.imageView_album_cover);
            } else {
                avh.imageView_album_cover.setImageDrawable(null);
            }
        }

        // The last real row asks once for the next page.
        if (position == getItemCount() - 1 && item != null && !loading_status && onLoadMoreListener != null) {
            loading_status = true;
            onLoadMoreListener.onCRM1stLVLAlbumScroll();
        }
    }

    @Override
    public int getItemCount() {
        return crm_pro_cat_list == null ? 0 : crm_pro_cat_list.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_gallery_title, textView_quantity;
        ImageView imageView_album_cover;

        AlbumViewHolder(View view) {
            super(view);
            textView_gallery_title = (TextView) view.findViewById(R.id.textView_gallery_title);
            textView_quantity = (TextView) view.findViewById(R.id.textView_quantity);
            imageView_album_cover = (ImageView) view.findViewById(R.id.imageView_album_cover);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onCRM1stLVLAlbumClick(itemView, getAdapterPosition());
            }
        }
    }

    // Footer row shown while the next page loads
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View view) {
            super(view);
        }
    }
}

/*
 * Shows product previews in a list with a single row type and no paging. Each bind writes the
 * visible title, price and thumbnail and keeps the other fields in content descriptions and tags.
 * A tap passes the row view and its adapter position to onCRMPreProItemClick, and the listener
 * reads those fields back from the view.
 */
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
 * Horizontal list of the latest products on CRMDashboard. Each row keeps the product's fields in
 * its views, which the dashboard reads back to open CRMProductDetails.
 */
public class CRMProductPreviewAdapter extends RecyclerView.Adapter<CRMProductPreviewAdapter.ProductViewHolder> {

    Context context;
    /**
     * The constructor stores the caller's list itself. Each element must be non-null, since
     * onBindViewHolder reads it without a check.
     */
    ArrayList<HashMap<String, String>> crm_product_preview_list;
    /**
     * Optional; when it is unset, taps do nothing.
     */
    OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onCRMPreProItemClick(View view, int position);
    }

    public CRMProductPreviewAdapter(Context context, ArrayList<HashMap<String, String>> crm_product_preview_list) {
        this.context = context;
        this.crm_product_preview_list = crm_product_preview_list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.row_crm_product_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        HashMap<String, String> item = crm_product_preview_list.get(position);

        // Image URL and details in content descriptions, id and thumbnail in tags
        holder.imageView_crm_product_preview.setContentDescription(item.get("image"));
        holder.imageView_crm_product_preview.setTag(item.get("thumbnail"));
        holder.textView_crm_product_title.setText(item.get("title"));
        holder.textView_crm_product_title.setContentDescription(item.get("category"));
        holder.textView_crm_product_title.setTag(item.get("id"));
        // Currency and price are joined with one space, so "USD" and "12.00" show as "USD 12.00".
        holder.textView_crm_product_price.setText(item.get("currency") + " " + item.get("price"));
        holder.textView_crm_product_price.setContentDescription(item.get("details"));

        String thumbnail = item.get("thumbnail");
        // A blank or whitespace-only URL clears the image, so a recycled row does not keep another
        // product's picture.
        if (thumbnail != null && !thumbnail.trim().isEmpty()) {
            Picasso.get().load(thumbnail).into(holder.imageView_crm_product_preview);
        } else {
            holder.imageView_crm_product_preview.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return crm_product_preview_list == null ? 0 : crm_product_preview_list.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView_crm_product_preview;
        TextView textView_crm_product_title, textView_crm_product_price;

        ProductViewHolder(View view) {
            super(view);
            imageView_crm_product_preview = (ImageView) view.findViewById(R.id.imageView_crm_product_preview);
            textView_crm_product_title = (TextView) view.findViewById(R.id.textView_crm_product_title);
            textView_crm_product_price = (TextView) view.findViewById(R.id.textView_crm_product_price);
            // The whole row is the click target, so the handler gets the row view and can reach
            // every child view that holds a field.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row with no adapter position, for example one being removed, reports nothing
            // instead of -1.
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onCRMPreProItemClick(itemView, getAdapterPosition());
            }
        }
    }
}

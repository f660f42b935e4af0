/*
 * Turns a list of string maps into news rows for a paged RecyclerView, using a null element to
 * mean a footer row and any other element to mean a news row. Binding a news row fills its text
 * and image and keeps the raw fields in content descriptions for the tap handler to read back.
 * Binding the last non-null position sets loading_status and asks the listener once for the next
 * page; the list owner must clear the flag before another request can happen. onSetColorForDate
 * stores the date-card colours and rebinds every row.
 */
package my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
 * Paged news list for NativeNews2. A null entry is the "loading" footer row added while the next
 * page loads.
 */
public class CRMNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these codes and onCreateViewHolder picks the layout by them, so the
     * two values must stay different.
     */
    static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

    Context context;
    /**
     * The constructor stores the caller's list itself, so the owner's later changes show up after
     * a notify call. Every position bound must be in range, because getItemViewType and
     * onBindViewHolder index the list directly.
     */
    ArrayList<HashMap<String, String>> crm_news_list;
    /**
     * Optional; while it is null, row taps and next-page requests are both dropped.
     */
    OnNewsListItemAction onNewsListItemAction;

    // Colours of the date card, 0 until onSetColorForDate is called
    int date_color = 0, date_line_color = 0;

    // Set when the last row asks for the next page; the list clears it when the page is done.
    public boolean loading_status = false;

    public interface OnNewsListItemAction {
        void onCRMNewsItemClick(View view, int position);
        void onCRMFullNewsScroll();
    }

    public CRMNewsAdapter(Context context, ArrayList<HashMap<String, String>> crm_news_list) {
        this.context = context;
        this.crm_news_list = crm_news_list;
    }

    public void setOnNewsListItemAction(OnNewsListItemAction onNewsListItemAction) {
        this.onNewsListItemAction = onNewsListItemAction;
    }

    // The page colour and the line colour, as colour values
    public void onSetColorForDate(int color, int line_color) {
        // Zero also means "unset", so a page colour of 0 leaves the date card as the layout draws
        // it.
        date_color = color;
        date_line_color = line_color;
        // Rebinds the rows already on screen so they pick up the colours; without this, only rows
        // bound later would be styled.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element becomes the footer type, so no news fields are ever read from it.
        return crm_news_list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loading_footer, parent, false));
        }
        return new NewsViewHolder(LayoutInflater.from(context).inflate(R.layout.row_crm_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Null at the footer position, which is why both checks below test it.
        HashMap<String, String> item = crm_news_list.get(position);

        if (holder instanceof NewsViewHolder && item != null) {
            NewsViewHolder nvh = (NewsViewHolder) holder;
            // A missing date becomes "" so the length and substring calls cannot throw; a
            // 19-character value shows its first 10 characters, and an 8-character value shows
            // whole.
            String date = item.get("date") == null ? "" : item.get("date");

            // NativeNews2 reads the id, full date, url and picture back from these content
            // descriptions when a row is tapped.
            nvh.textView_date_card.setText(date.length() > 10 ? date.substring(0, 10) : date);
            nvh.textView_date_card.setContentDescription(date);
            nvh.textView_crm_product_desc.setText(item.get("desc"));
            nvh.textView_crm_product_desc.setContentDescription(item.get("id"));
            nvh.textView_crm_news_post_title.setText(item.get("title"));
            nvh.textView_crm_news_post_title.setContentDescription(item.get("url"));
            nvh.textView_crm_news_post_author.setText(item.get("postby"));
            nvh.imageView_crm_news_image.setContentDescription(item.get("picture"));

            // The date card is filled with the page colour and edged with the line colour.
            if (date_color != 0) {
                GradientDrawable card = new GradientDrawable();
                card.setColor(date_color);
                card.setStroke(2, date_line_color);
                nvh.textView_date_card.setBackground(card);
                nvh.textView_date_card.setTextColor(Color.WHITE);
            }

            String thumbnail = item.get("thumbnail");
            // Blank or whitespace-only URLs clear the image, so a recycled row does not keep the
            // previous row's picture.
            if (thumbnail != null && !thumbnail.trim().isEmpty()) {
                Picasso.get().load(thumbnail).into(nvh.imageView_crm_news_image);
            } else {
                nvh.imageView_crm_news_image.setImageDrawable(null);
            }
        }

        // The last real row asks once for the next page.
        if (position == getItemCount() - 1 && item != null && !loading_status && onNewsListItemAction != null) {
            // Set before the callback runs, so a bind that happens during the callback cannot send
            // a second request.
            loading_status = true;
            onNewsListItemAction.onCRMFullNewsScroll();
        }
    }

    @Override
    public int getItemCount() {
        return crm_news_list == null ? 0 : crm_news_list.size();
    }

    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_date_card, textView_crm_product_desc, textView_crm_news_post_title,
                textView_crm_news_post_author;
        ImageView imageView_crm_news_image;

        NewsViewHolder(View view) {
            super(view);
            textView_date_card = (TextView) view.findViewById(R.id.textView_date_card);
            textView_crm_product_desc = (TextView) view.findViewById(R.id.textView_crm_product_desc);
            textView_crm_news_post_title = (TextView) view.findViewById(R.id.textView_crm_news_post_title);
            textView_crm_news_post_author = (TextView) view.findViewById(R.id.textView_crm_news_post_author);
            imageView_crm_news_image = (ImageView) view.findViewById(R.id.imageView_crm_news_image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap that lands after the row was removed, or before layout has finished, has no
            // adapter position, and passing it on would give the listener -1.
            if (onNewsListItemAction != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onNewsListItemAction.onCRMNewsItemClick(itemView, getAdapterPosition());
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

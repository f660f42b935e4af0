/*
 * Adapter for a paged message list whose entries are maps with "message", "date", "picture" and
 * "thumbnail"; a null entry marks the loading footer. Binding the last non-null row sets
 * loading_status and calls onCRMMSGLoadMore once, and the owner has to reset the flag after
 * loading, or paging stops. A tapped row goes to onCRMMSGClick with its row view, from which the
 * picture and date can be read back out of content descriptions.
 */
package my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import de.hdodenhof.circleimageview.CircleImageView;
import my.com.weltenia.R;

/**
 * Paged list of CRM messages. A null entry is the "loading" footer row that CRMMessagesList adds
 * while the next page loads.
 */
public class CRMMessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

    Context context;
    /**
     * Held by reference, not copied, so rows the owner adds or removes appear once this adapter is
     * notified.
     */
    ArrayList<HashMap<String, String>> crm_msg_list;
    onCRMMessageList listener;

    // Set when the last row asks for the next page; the list clears it when the page is done.
    public boolean loading_status = false;

    public interface onCRMMessageList {
        void onCRMMSGLoadMore();
        void onCRMMSGClick(View view, int position);
    }

    public CRMMessagesAdapter(Context context, ArrayList<HashMap<String, String>> crm_msg_list) {
        this.context = context;
        this.crm_msg_list = crm_msg_list;
    }

    public void onSetMessageClickAction(onCRMMessageList listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading footer; any map is a message row.
        return crm_msg_list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loading_footer, parent, false));
        }
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.row_crm_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = crm_msg_list.get(position);

        if (holder instanceof MessageViewHolder && item != null) {
            MessageViewHolder mvh = (MessageViewHolder) holder;

            // The list reads the picture back from the content description and the date from the
            // date view's content description when a row is tapped.
            mvh.circle_image_message_preview.setContentDescription(item.get("picture"));
            mvh.textView_message_title.setText(item.get("message"));
            mvh.textView_message_date.setText(item.get("date"));
            mvh.textView_message_date.setContentDescription(item.get("date"));

            // A blank or missing thumbnail clears the image, so a recycled row does not keep the
            // previous message's picture.
            String thumbnail = item.get("thumbnail");
            if (thumbnail != null && !thumbnail.trim().isEmpty()) {
                // Picasso loads the image in the background and sets it when ready. A newer
                // request into the same view replaces the older one, so a quickly rebound row
                // shows the right image.
                Picasso.get().load(thumbnail).into(mvh.circle_image_message_preview);
            } else {
                mvh.circle_image_message_preview.setImageDrawable(null);
            }
        }

        // The last real row asks once for the next page.
        if (position == getItemCount() - 1 && item != null && !loading_status && listener != null) {
            // Set before calling out, so the same bind cannot trigger twice. Example: with 10
            // messages, binding position 9 asks for more. Once a footer sits at position 10, its
            // null item stops a repeat.
            loading_status = true;
            listener.onCRMMSGLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return crm_msg_list == null ? 0 : crm_msg_list.size();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView circle_image_message_preview;
        TextView textView_message_title, textView_message_date;

        MessageViewHolder(View view) {
            super(view);
            circle_image_message_preview = (CircleImageView) view.findViewById(R.id.circle_image_message_preview);
            textView_message_title = (TextView) view.findViewById(R.id.textView_message_title);
            textView_message_date = (TextView) view.findViewById(R.id.textView_message_date);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed reports NO_POSITION, and that tap is dropped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onCRMMSGClick(itemView, getAdapterPosition());
            }
        }
    }

    // Footer row shown while the next page loads
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Nothing to bind here; onBindViewHolder skips footers because their item is null.
         */
        LoadingViewHolder(View view) {
            super(view);
        }
    }
}

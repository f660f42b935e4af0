/*
 * Adapter for a paged download list. Each entry is a map with "title", "url" and "size", and a
 * null entry stands for the loading footer. Binding the last non-null row sets loading_status and
 * calls onCRMFullProductScroll once; the owner then adds rows and has to reset loading_status to
 * false, or no further page is asked for. A tap on a file row goes to onCRMProItemClick with the
 * row view and its adapter position.
 */
package my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.weltenia.R;

/**
 * Paged list of downloadable files for CRMDownloadPage. A null entry is the "loading" footer row
 * added while the next page loads.
 */
public class CRMDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and used by onCreateViewHolder to pick the row layout.
     */
    static final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LOADING = 1;

    Context context;
    /**
     * Held by reference, not copied, so changes the owner makes to the list appear once this
     * adapter is notified.
     */
    ArrayList<HashMap<String, String>> crm_download_list;
    OnDownloadItemSetAction onDownloadItemSetAction;

    // Set when the last row asks for the next page; the page clears it when the load is done.
    public boolean loading_status = false;

    public interface OnDownloadItemSetAction {
        void onCRMFullProductScroll();
        void onCRMProItemClick(View view, int position);
    }

    public CRMDownloadAdapter(Context context, ArrayList<HashMap<String, String>> crm_download_list) {
        this.context = context;
        this.crm_download_list = crm_download_list;
    }

    public void setOnDownloadItemSetAction(OnDownloadItemSetAction onDownloadItemSetAction) {
        this.onDownloadItemSetAction = onDownloadItemSetAction;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading footer; any map, even an empty one, is a file row.
        return crm_download_list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loading_footer, parent, false));
        }
        return new DownloadViewHolder(LayoutInflater.from(context).inflate(R.layout.row_crm_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HashMap<String, String> item = crm_download_list.get(position);

        if (holder instanceof DownloadViewHolder && item != null) {
            DownloadViewHolder dvh = (DownloadViewHolder) holder;

            // CRMDownloadPage opens the file URL kept in the name's content description.
            dvh.textView_file_name.setText(item.get("title"));
            dvh.textView_file_name.setContentDescription(item.get("url"));
            // A missing key gives null, which leaves the TextView empty.
            dvh.textView_file_size.setText(item.get("size"));
        }

        // The last real row asks once for the next page.
        if (position == getItemCount() - 1 && item != null && !loading_status && onDownloadItemSetAction != null) {
            // Set before the callback, so a rebind during the callback cannot ask again. Example:
            // with 20 files, binding position 19 asks for more. Once a null footer sits at
            // position 20, binding it asks nothing, because its item is null.
            loading_status = true;
            onDownloadItemSetAction.onCRMFullProductScroll();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return crm_download_list == null ? 0 : crm_download_list.size();
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_file_name, textView_file_size;

        DownloadViewHolder(View view) {
            super(view);
            textView_file_name = (TextView) view.findViewById(R.id.textView_file_name);
            textView_file_size = (TextView) view.findViewById(R.id.textView_file_size);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed reports NO_POSITION, and that tap is dropped.
            if (onDownloadItemSetAction != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The whole row is passed, so the receiver can read textView_file_name and the URL
                // in its content description.
                onDownloadItemSetAction.onCRMProItemClick(itemView, getAdapterPosition());
            }
        }
    }

    // Footer row shown while the next page loads
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View view) {
            // Nothing to bind here; onBindViewHolder skips footers because their item is null.
            super(view);
        }
    }
}

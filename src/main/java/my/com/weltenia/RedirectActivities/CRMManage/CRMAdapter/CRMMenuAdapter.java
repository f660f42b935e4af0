/*
 * Adapter for the dashboard menu grid, where each item is a map with "icon" and "title". The
 * typeface from fontawesome-webfont.ttf is loaded once in the constructor and set on each icon
 * view when its holder is created, so "icon" holds characters of that font. onUpdateMenuTitle
 * edits an item's map in place and rebinds only that row. Taps go to onCRMMenuItemClick with the
 * row view and its position.
 */
package my.com.weltenia.RedirectActivities.CRMManage.CRMAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.weltenia.Helper.FontManager;
import my.com.weltenia.R;

/**
 * Menu grid of CRMDashboard: one icon glyph and one title per item. The dashboard matches items by
 * the title text, so it is shown exactly as given.
 */
public class CRMMenuAdapter extends RecyclerView.Adapter<CRMMenuAdapter.MenuViewHolder> {

    Context context;
    /**
     * Held by reference; onUpdateMenuTitle writes into these maps, so the caller's list changes
     * too.
     */
    ArrayList<HashMap<String, String>> crm_menu_list;
    OnItemClickListener onItemClickListener;
    Typeface typefaceFA;

    public interface OnItemClickListener {
        void onCRMMenuItemClick(View view, int position);
    }

    public CRMMenuAdapter(Context context, ArrayList<HashMap<String, String>> crm_menu_list) {
        this.context = context;
        this.crm_menu_list = crm_menu_list;
        // Loaded once per adapter, not per row. createFromAsset throws here if the asset file is
        // missing.
        typefaceFA = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // Renames one item, e.g. with the titles the status reply sends
    public void onUpdateMenuTitle(int position, String title) {
        // Out-of-range positions and null entries are ignored, so titles past the end of the list
        // are skipped.
        if (position >= 0 && position < crm_menu_list.size() && crm_menu_list.get(position) != null) {
            crm_menu_list.get(position).put("title", title);
            // Rebinds only the changed row.
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.row_crm_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        // Unlike in the paged adapters, entries here must not be null, because the item is read
        // without a check.
        HashMap<String, String> item = crm_menu_list.get(position);

        holder.textView_menu_icon.setText(item.get("icon"));
        holder.textView_icon_menu.setText(item.get("title"));
    }

    @Override
    public int getItemCount() {
        return crm_menu_list == null ? 0 : crm_menu_list.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textView_menu_icon, textView_icon_menu;

        MenuViewHolder(View view) {
            super(view);
            textView_menu_icon = (TextView) view.findViewById(R.id.textView_menu_icon);
            textView_icon_menu = (TextView) view.findViewById(R.id.textView_icon_menu);
            // Set once per holder; holders are reused across positions, and the typeface is the
            // same for every row.
            textView_menu_icon.setTypeface(typefaceFA);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row being removed reports NO_POSITION, and that tap is dropped.
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onCRMMenuItemClick(itemView, getAdapterPosition());
            }
        }
    }
}

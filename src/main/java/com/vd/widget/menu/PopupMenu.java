/*
 * A focusable PopupWindow that lists ActionItems in a RecyclerView and highlights the one at
 * selectedIndex in a fixed colour. Tapping a row passes the menu and row position to the
 * registered listener and then dismisses the window. updateSize and calculateLocation both measure
 * the content view unconstrained. The first sizes the window with padding around it. The second
 * picks a screen position aligned to the right edge and opens above or below the anchor depending
 * on the room left beneath it.
 */
package com.vd.widget.menu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vd.base.utils.ScreenUtils;

import com.videodownloader.freevideodownloadhelper.R;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu extends PopupWindow {

    private Context context;

    private View contentView;

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    /**
     * The adapter reads this list on every bind and count, and setItems replaces the reference
     * itself rather than copying into it.
     */
    protected List<ActionItem> items = new ArrayList<>();

    /**
     * -1 matches no adapter position, so no row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex = -1;

    private ItemActionMenu.OnItemClickListener itemClickListener;

    public PopupMenu(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        contentView = layoutInflater.inflate(R.layout.layout_popup_menu, null);
        setContentView(contentView);
        initRecyclerView();
        initWindow();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.rl_pop_menu);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MenuAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void initWindow() {
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // ColorDrawable(0) is a fully transparent background, so only the inflated layout is
        // visible.
        this.setBackgroundDrawable(new ColorDrawable(0));
    }


    public void updateSize() {
        // measure(0, 0) passes UNSPECIFIED specs, so the measured size is the content's natural
        // wrap size.
        getContentView().measure(0, 0);
        int calculatedWidth = getContentView().getMeasuredWidth();
        int calculatedHeight = getContentView().getMeasuredHeight();
        // Adds twice the dp-converted 18 to each dimension, leaving room on both sides of the
        // content.
        setWidth(calculatedWidth + ScreenUtils.dpToPx(context, 18.0F) * 2);
        setHeight(calculatedHeight + ScreenUtils.dpToPx(context, 18.0F) * 2);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // A full rebind is needed because both the previously and the newly highlighted rows must
        // be redrawn.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemActionMenu.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<ActionItem> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
    }


    /**
     * 计算出来的位置，y方向就在anchorView的上面和下面对齐显示，x方向就是与屏幕右边对齐显示
     * 如果anchorView的位置有变化，就可以适当自己额外加入偏移来修正
     * @param anchorView  呼出window的view
     * @return window显示的左上角的xOff,yOff坐标
     */
    public int[] calculateLocation(View anchorView) {
        int[] location = new int[2];
        int[] offset = new int[2];
        anchorView.getLocationOnScreen(offset);//获取在整个屏幕内的绝对坐标
        int anchorHeight = anchorView.getHeight();
        int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());


        getContentView().measure(0, 0);

        int popupHeight = getContentView().getMeasuredHeight();
        int popupWidth = getContentView().getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        boolean isNeedShowUp = (screenHeight - offset[1] - anchorHeight < popupHeight);
        if (isNeedShowUp) {
            location[0] = screenWidth - popupWidth;
            location[1] = offset[1] - popupHeight;
        } else {
            location[0] = screenWidth - popupWidth;
            // Opening downward uses the anchor's own top y, not its bottom, so the popup's top
            // edge lines up with the anchor's top edge.
            location[1] = offset[1];
        }
        return location;
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuItemViewHolder> implements View.OnClickListener {

        private PopupMenu menu;

        MenuAdapter(PopupMenu menu) {
            this.menu = menu;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MenuItemViewHolder holder, int position) {
            ActionItem item = items.get(position);
            // The position is stored as a tag because onClick receives only the view, and one
            // listener serves every row.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(this);
            holder.textView.setText(context.getResources().getString(item.getTitleRes()));
            // An icon is set only for a positive resource id, so items without one keep whatever
            // image the recycled holder last had.
            if (item.getIconRes() > 0) {
                holder.imageView.setImageResource(item.getIconRes());
                holder.imageView.setSelected(false);
            }
            if (position == selectedIndex) {
                holder.textView.setTextColor(context.getResources().getColor(R.color.color_FFFF2459));
                holder.imageView.setSelected(true);
            } else {
                // Restores the colours captured when the holder was created, since a recycled
                // holder may still carry the highlight colour.
                holder.textView.setTextColor(holder.textColors);
                holder.imageView.setSelected(false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same layout, so viewType is ignored in onCreateViewHolder.
            return 1;
        }

        @Override
        public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.layout_popup_item, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Only clicks whose view id is ll_pop_item are handled, which requires the item
            // layout's root to have that id.
            switch (v.getId()) {
                case R.id.ll_pop_item:
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(menu, position);
                    }
                    dismiss(); //close menu
                    break;
            }
        }
    }

    private class MenuItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;
        ColorStateList textColors;

        MenuItemViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_pop_item_text);
            imageView = (ImageView) itemView.findViewById(R.id.iv_pop_item_image);
            // Captured before any highlight is applied, so it holds the layout's original text
            // colours for later restoring.
            textColors = textView.getTextColors();
        }
    }

}

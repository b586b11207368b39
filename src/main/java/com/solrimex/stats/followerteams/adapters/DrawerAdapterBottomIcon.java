/*
 * Supplies rows for two drawer lists. The outer RecyclerView adapter binds each
 * DrawerItemBottomIcon to a cell with a name, an icon and two divider views, and hides dividers at
 * fixed positions. The nested ArrayAdapter builds rows for a slide-up drawer list with a name, an
 * icon and an optional badge, and reuses inflated rows through a holder kept in the view tag. Both
 * read items by position from the list given to their constructor and apply the same font asset to
 * the name text.
 */
package com.solrimex.stats.followerteams.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.stats.followerteams.R;
import com.solrimex.stats.followerteams.adapters.pojo.DrawerItemBottomIcon;
import com.solrimex.stats.followerteams.adapters.pojo.DrawerItemBottomSlideUp;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapterBottomIcon extends RecyclerView.Adapter<DrawerAdapterBottomIcon.ViewHolder> {

    private Context mContext;
    private ArrayList<DrawerItemBottomIcon> mArrayListItems;
    /**
     * Positions whose vertical divider is hidden; the horizontal array below does the same for the
     * other divider. Position 5 is in both arrays, so that cell shows neither divider, while
     * position 0 is in neither and shows both.
     */
    private int[] mArrayVertical={2,5};
    private int[] mArrayHorizontal={3,4,5};
    
    /**
     * Keeps the caller's list itself, not a copy, so changes the caller makes to it show here once
     * the adapter is notified.
     */
    public DrawerAdapterBottomIcon(Context context, ArrayList<DrawerItemBottomIcon> arrayListItems) {
        mContext=context;
        mArrayListItems=arrayListItems;
    }

    @Override
    public int getItemCount() {
        return mArrayListItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DrawerItemBottomIcon item = mArrayListItems.get(position);
        holder.mTextViewItemName.setText(item.getItemName());

        // The font is loaded from assets on every bind, once for each cell that is bound.
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/SF-UI-Display-Regular.ttf");
        holder.mTextViewItemName.setTypeface(typeFace);

        holder.mImageViewItem.setImageResource(item.getItemImage());

        // Both dividers show unless the position is in its array; a recycled cell may have had one
        // hidden.
        holder.viewVertical.setVisibility(View.VISIBLE);
        holder.viewHorizontal.setVisibility(View.VISIBLE);
        // Each entry is compared with the position, and only a match hides the divider; the loop
        // below applies the same rule to the horizontal divider.
        for (int i : mArrayVertical){
            if (position==i){
                holder.viewVertical.setVisibility(View.GONE);
            }
        }

        for (int i : mArrayHorizontal){
            if (position==i){
                holder.viewHorizontal.setVisibility(View.GONE);
            }
        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself, but the parent is
        // still passed so the layout's size parameters are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_drawer_bottom_icon, parent, false);
        return new ViewHolder(itemView);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextViewItemName;
        private ImageView mImageViewItem;
        View viewVertical;
        View viewHorizontal;

        ViewHolder(View itemView) {
            super(itemView);
            mTextViewItemName = itemView.findViewById(R.id.tvItemName);
            mImageViewItem = itemView.findViewById(R.id.imageViewItem);
            viewVertical=itemView.findViewById(R.id.viewVertical);
            viewHorizontal=itemView.findViewById(R.id.viewHorizontal);
        }
    }


    /*BOTTOM SLIDE UP DRAWER ACTIVITY*/
    public static class DrawerItemAdapterBottomSlideUp extends ArrayAdapter<DrawerItemBottomSlideUp> {

        /**
         * Must be an Activity, because getView casts it to get the layout inflater.
         */
        Context context;
        Typeface typeface;
        List<DrawerItemBottomSlideUp> items;
        int layoutResource;

        public DrawerItemAdapterBottomSlideUp(Context context, int layoutResource, List<DrawerItemBottomSlideUp> objects) {
            super(context, layoutResource, objects);
            this.context=context;
            this.items=objects;
            this.layoutResource=layoutResource;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // convertView is null only when there is no row to reuse. In that case a row is
            // inflated and its holder is stored as the tag; otherwise the holder is read back from
            // the tag.
            View view=convertView;
            DrawerItemHolder drawerItemHolder;

            if (view==null){
                Activity activity=(Activity)context;
                LayoutInflater inflater=activity.getLayoutInflater();
                drawerItemHolder=new DrawerItemHolder();
                view=inflater.inflate(layoutResource,parent,false);

                drawerItemHolder.nameView=view.findViewById(R.id.tv_name);
                drawerItemHolder.badgeView=view.findViewById(R.id.tv_badge);
                drawerItemHolder.iconView=view.findViewById(R.id.iv_icons);

                /*TYPE FACE*/
                typeface = Typeface.createFromAsset(context.getAssets(),"fonts/SF-UI-Display-Regular.ttf");
                // The font is set only when a row is first built. A reused row keeps it, because
                // nothing else here changes the name view's typeface.
                drawerItemHolder.nameView.setTypeface(typeface);
                /*TYPE FACE*/

                view.setTag(drawerItemHolder);
            }
            else {
                drawerItemHolder=(DrawerItemHolder)convertView.getTag();
            }

            // Icon and name are set on every call, so a reused row never keeps the previous item's
            // content.
            DrawerItemBottomSlideUp drawerItem = items.get(position);
            drawerItemHolder.iconView.setImageDrawable(view.getResources().getDrawable(drawerItem.getImgResID()));
            drawerItemHolder.nameView.setText(drawerItem.getItemName());

            // A recycled row may have had its badge hidden, so the true branch shows it again.
            if (drawerItem.getBadge()){
                drawerItemHolder.badgeView.setText(drawerItem.getCount());
                drawerItemHolder.badgeView.setVisibility(View.VISIBLE);
            }else {
                drawerItemHolder.badgeView.setVisibility(View.GONE);
            }

            return view;
        }


        /**
         * Caches the three child views so a reused row skips the findViewById lookups.
         */
        private static class DrawerItemHolder {
            TextView nameView;
            TextView badgeView;
            ImageView iconView;
        }

    }
    /*BOTTOM SLIDE UP DRAWER ACTIVITY*/

}

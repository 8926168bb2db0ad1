/*
 * A PagerAdapter that reuses page views. destroyItem detaches a page and stores it in a scrap list
 * for its view type. instantiateItem takes a view from that list and hands it to the subclass's
 * createView to rebind. Each page's view id is set to its position, and getItemPosition later
 * reads that id back.
 */
package com.sysato.tv.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class RecyclingPagerAdapter extends PagerAdapter{  
    /**
     * One list of detached views per view type, indexed by the clamped result of getViewType.
     */
    private ArrayList[] scrapViews;  
  
    public RecyclingPagerAdapter() {  
        // This is read once during construction, so the type count stays fixed for the adapter's
        // life; a count below 1 still yields one list.
        int ViewTypeCount = getViewTypeCount();  
        if (ViewTypeCount < 1) {  
            ViewTypeCount = 1;  
        }  
  
        scrapViews = new ArrayList[ViewTypeCount];  
        for (int i = 0; i < ViewTypeCount; i++) {  
            scrapViews[i] = new ArrayList<View>();  
        }  
    }  
  
    /**
     * scrapView is a recycled view of the same type, or null when none is stored. A non-null
     * result is added to the container; a null result adds nothing.
     */
    public abstract View createView(int position, View scrapView,  
            ViewGroup parent);  
  
    @Override  
    public final Object instantiateItem(ViewGroup container, int position) {  
        View view = createView(position, obtainScrapView(getViewType(position)),  
                container);  
  
        if (view != null) {  
            container.addView(view);  
            view.setId(position);  
        }  
        return view;  
    }  
  
    public int getViewTypeCount() {  
        return 1;  
    }  
  
    public int getViewType(int position) {  
        return 0;  
    }  
  
    protected View obtainScrapView(int type) {  
        int count = scrapViews.length;  
        // Out-of-range types are clamped into 0..length-1. For example, type 5 with two lists uses
        // list 1, and type -2 uses list 0.
        if (type < 0) {  
            type = 0;  
        }  
  
        if (type >= count) {  
            type = count - 1;  
        }  
  
        final ArrayList<View> scrap = scrapViews[type];  
        return scrap.isEmpty() ? null : scrap.remove( 0);  
    }  
  
    protected void recycleView(int type, View view) {  
        int count = scrapViews.length;  
        if (type < 0) {  
            type = 0;  
        }  
  
        if (type >= count) {  
            type = count - 1;  
        }  
  
        final ArrayList<View> scrap = scrapViews[type];  
        scrap.add(view);  
    }  
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
             if (object instanceof View) {
                    View view = (View) object;
                    container.removeView(view);
                       // Keep the views created by this adapter, by caching them. When this adapter
                       // is given the same views, we can completely skip creating them and reuse them
                       // instead.
                       recycleView(getViewType(position),view);
              }
    }  

    
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof View) {
            int indexOfView = ((View) object).getId();
            // The id holds the position set in instantiateItem. Once it reaches getCount() the
            // page is reported as gone; for example, id 4 with 3 items gives POSITION_NONE.
            if(indexOfView >= getCount()){
               indexOfView = POSITION_NONE;
            }
            return indexOfView;
         }
         return POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }  
}

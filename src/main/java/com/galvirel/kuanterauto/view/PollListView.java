/*
 * A list that pages in more rows when a scroll stops with the last item in view. onScroll records
 * the last visible position, and onScrollStateChanged, once idle at the end, unwraps the
 * HeaderViewListAdapter to a SitesAdapter. If the adapter holds more data than it shows, the next
 * page is shown locally. If all held data is already shown, the page is advanced and
 * POLL_LIST_MSG_WH is sent to the handler given to setHandler. Only the (Context, AttributeSet)
 * constructor, the one XML inflation uses, registers the scroll listener.
 */
package com.galvirel.kuanterauto.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galvirel.kuanterauto.activity.MerchantQueryActivity;
import com.galvirel.kuanterauto.adapter.SitesAdapter;

public class PollListView extends ListView implements AbsListView.OnScrollListener {
	
	private int visibleLastIndex = 0;//最后的可视项索引   
    private int visibleItemCount;// 当前窗口可见项总数 
    /**
     * Set through setHandler; while null, reaching the end with all data shown does nothing.
     */
    private Handler handler;
    
	public PollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}
	public PollListView(Context context) {
		super(context);

	}
	public PollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;   
        // E.g. first visible 10 with 5 in view gives a last index of 14.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;   		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
        // When the adapter is wrapped, this count includes any header and footer views.
        int itemsLastIndex = getAdapter().getCount() - 1; //数据集最后一项的索引
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE//判断滚动到底部
        		&& visibleLastIndex == itemsLastIndex){  
        	
            // The cast needs the list to have a header or footer so that its adapter is wrapped;
            // otherwise a ClassCastException is thrown.
            HeaderViewListAdapter headerAdapter = ((HeaderViewListAdapter)getAdapter()); 
            SitesAdapter adapter = ((SitesAdapter) headerAdapter.getWrappedAdapter());   
            if(adapter != null){
            	int page = adapter.getCurrentPage();
            	//如果适配器里面数据比adapter中大，则加载下一页
            	//网络分页和手机端分页
            	if(adapter.getDatasSize() > adapter.getCount()){
            		page++;
            		adapter.setCurrentPage(page);
            		adapter.notifyDataSetChanged();
            	//本地数据已全部显示，通知加载下一页
            	}else if(adapter.getDatasSize() == adapter.getCount()){
            		if(handler!=null){
            			page++;
                		adapter.setCurrentPage(page);
                		handler.sendEmptyMessage(MerchantQueryActivity.POLL_LIST_MSG_WH);
            		}
            		
            	}   
            }
        }   
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}

/*
 * Retry handler for ListViewExt: on click it finds the list's data adapter and, if that adapter
 * has no rows, hides netFailShowView, hides the list, shows the progress bar and asks the owner's
 * controller to request the page again. The request code passed to requestPage depends on the
 * adapter's class. For BookCategoryAdapter the URL is built here; for the other classes the
 * owner's stored url is reused. When the adapter already has rows, or is of another class, the
 * click does nothing.
 */
package com.jb.ggbook.ui.component;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.jb.ggbook.ui.task.UrlHelper;

/**
 * Reloads the list content when the wrapped adapter is still empty.
 * @see ListViewExt
 */
class EmptyStateChecker implements OnRetryClickListener
{
    final ListViewExt owner;
    EmptyStateChecker(ListViewExt owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void onViewClick(View v)
    {
        Adapter adapter = this.owner.listView.getAdapter();
        // A list with header or footer views returns a HeaderViewListAdapter, so it is unwrapped
        // first; otherwise none of the instanceof tests below would match.
        if (adapter instanceof HeaderViewListAdapter)
        {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Each branch runs the same three steps before the request: failure view invisible, list
        // GONE, progress visible, so the loading state shows while the request runs.
        if (adapter instanceof BookCategoryAdapter && adapter.getCount() <= 0)
        {
            this.owner.netFailShowView.setVisibility(View.INVISIBLE);
            this.owner.setListViewVisibility(View.GONE);
            this.owner.progressBarView.setVisibility(View.VISIBLE);
            // Builds the URL from code 4003 and sets query parameter pn to 1, so this retry always
            // asks for the first page.
            final String url = UrlHelper.putQueryParam(UrlHelper.buildAutoUrl(4003), "pn",
                    Integer.valueOf(1));
            this.owner.controller.requestPage(url, 4003, null);
        }
        else if (adapter instanceof RankListAdapter2)
        {
            if (adapter.getCount() <= 0)
            {
                this.owner.netFailShowView.setVisibility(View.INVISIBLE);
                this.owner.setListViewVisibility(View.GONE);
                this.owner.progressBarView.setVisibility(View.VISIBLE);
                // Reuses the URL the owner last loaded, unlike the BookCategoryAdapter branch.
                this.owner.controller.requestPage(this.owner.url, 4004, null);
            }
        }
        else if (adapter instanceof CategoryListAdapter)
        {
            if (adapter.getCount() <= 0)
            {
                this.owner.netFailShowView.setVisibility(View.INVISIBLE);
                this.owner.setListViewVisibility(View.GONE);
                this.owner.progressBarView.setVisibility(View.VISIBLE);
                this.owner.controller.requestPage(this.owner.url, 4005, null);
            }
        }
        else if (adapter instanceof BookListAdapter && adapter.getCount() <= 0)
        {
            this.owner.netFailShowView.setVisibility(View.INVISIBLE);
            this.owner.setListViewVisibility(View.GONE);
            this.owner.progressBarView.setVisibility(View.VISIBLE);
            this.owner.controller.requestPage(this.owner.url, 4024, null);
        }
        else if (adapter instanceof PayRecordAdapter && adapter.getCount() <= 0)
        {
            this.owner.netFailShowView.setVisibility(View.INVISIBLE);
            this.owner.setListViewVisibility(View.GONE);
            this.owner.progressBarView.setVisibility(View.VISIBLE);
            this.owner.controller.requestPage(this.owner.url, 4014, null);
        }
        else if (adapter instanceof ConsumptionRecordAdapter && adapter.getCount() <= 0)
        {
            this.owner.netFailShowView.setVisibility(View.INVISIBLE);
            this.owner.setListViewVisibility(View.GONE);
            this.owner.progressBarView.setVisibility(View.VISIBLE);
            this.owner.controller.requestPage(this.owner.url, 4013, null);
        }
        else if (adapter instanceof MessageCenterAdapter && adapter.getCount() <= 0)
        {
            this.owner.netFailShowView.setVisibility(View.INVISIBLE);
            this.owner.setListViewVisibility(View.GONE);
            this.owner.progressBarView.setVisibility(View.VISIBLE);
            this.owner.controller.requestPage(this.owner.url, 4106, null);
        }
    }
}

package com.ixvetec.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.ixvetec.error.AppError;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;

import java.util.List;

/**
 * Shows the rows of adapter and fills it page by page from request: refresh loads the first page,
 * and the next page is asked for when the list view scrolls to its last row. Each answer is passed
 * on to listener.
 *
 * @param <T> the content of one page
 * @param <E> a row
 */
public class PaginableListAdapter<T, E> extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * Turns the content of one page into its rows.
	 */
	public interface ItemExtractor<T, E> {
		List<E> extract(T content);
	}

	/**
	 * Told after each page has been added.
	 */
	public abstract class OnPageChangedListener {
		public abstract void onPageChanged(int pageNumber);
	}

	private final ArrayAdapter<E> adapter;
	private final PaginableServerRequest<T> request;
	private final ItemExtractor<T, E> extractor;
	private final IServerRequest.ServerRequestListener<PaginableServerResponse<T>> listener;
	private OnPageChangedListener onPageChangedListener;
	private PaginableServerResponse<T> lastPage;
	private boolean loading = false;

	public PaginableListAdapter(Context context, PaginableListView listView, ArrayAdapter<E> adapter, PaginableServerRequest<T> request,
			ItemExtractor<T, E> extractor, IServerRequest.ServerRequestListener<PaginableServerResponse<T>> listener) {
		this.adapter = adapter;
		this.request = request;
		this.extractor = extractor;
		this.listener = listener;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
		request.setServerRequestListener(pageListener);
		listView.setOnScrollListener(this);
	}

	public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}

	/**
	 * Loads the first page again; its rows replace the shown ones.
	 */
	public void refresh() {
		load(1);
	}

	private void load(int page) {
		loading = true;
		request.setPage(page);
		request.asyncExecute();
	}

	private final IServerRequest.ServerRequestListener<PaginableServerResponse<T>> pageListener = new IServerRequest.ServerRequestListener<PaginableServerResponse<T>>() {
		@Override
		public void onServerRequestSuccess(PaginableServerResponse<T> response) {
			loading = false;
			if (response.getPageNumber() <= 1) {
				adapter.clear();
			}
			// A page asked for twice (two loads of page 1 each ask for the next) is added once.
			if (response.getPageNumber() <= 1 || response.getPageNumber() > lastPage.getPageNumber()) {
				adapter.addAll(extractor.extract(response.getResponseContent()));
				lastPage = response;
				if (onPageChangedListener != null) {
					onPageChangedListener.onPageChanged(response.getPageNumber());
				}
			}
			listener.onServerRequestSuccess(response);
		}

		@Override
		public void onServerRequestError(AppError error) {
			loading = false;
			listener.onServerRequestError(error);
		}

		@Override
		public void onServerRequestCanceled() {
			loading = false;
			listener.onServerRequestCanceled();
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loading && lastPage != null && lastPage.hasNextPage() && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			load(lastPage.getPageNumber() + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public E getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}
}

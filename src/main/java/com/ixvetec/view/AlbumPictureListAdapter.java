/*
 * Pages an album's pictures into a grid: it registers itself as the request's listener, so each
 * answer lands in onServerRequestSuccess, which adds its pictures, stores the page and then
 * forwards the answer to the caller's listener. refresh asks for page 1, which clears the grid
 * when it arrives; getView asks for the next page once the last cell is drawn. The loading flag is
 * set before each request and cleared on success, error or cancel.
 */
package com.ixvetec.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvetec.R;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.error.AppError;
import com.ixvetec.model.beans.AlbumResponse;
import com.ixvetec.model.beans.Picture;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.PaginableServerRequest;
import com.ixvetec.server.requests.PaginableServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of an album in a grid. It loads page 1 on refresh and the next page when the last
 * loaded cell is shown; every answer also goes to the listener it was given.
 */
public class AlbumPictureListAdapter extends BaseAdapter implements IServerRequest.ServerRequestListener<PaginableServerResponse<AlbumResponse>> {

	private final Context context;
	private final DownloadImageListener downloadImageListener;
	private final PaginableServerRequest<AlbumResponse> request;
	private final IServerRequest.ServerRequestListener<PaginableServerResponse<AlbumResponse>> listener;
	private final List<Picture> pictures = new ArrayList<Picture>();
	/**
	 * Latest answer received; it is set in the same success call that adds pictures, so getView
	 * can read it whenever a cell exists.
	 */
	private PaginableServerResponse<AlbumResponse> lastPage;
	/**
	 * Stops getView from starting a second request while one is running.
	 */
	private boolean loading;

	public AlbumPictureListAdapter(Context context, DownloadImageListener downloadImageListener, PaginableServerRequest<AlbumResponse> request,
			IServerRequest.ServerRequestListener<PaginableServerResponse<AlbumResponse>> listener) {
		this.context = context;
		this.downloadImageListener = downloadImageListener;
		this.request = request;
		this.listener = listener;
		request.setServerRequestListener(this);
	}

	public void refresh() {
		load(1);
	}

	private void load(int page) {
		loading = true;
		request.setPage(page);
		request.asyncExecute();
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Picture getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.album_grid_cell, parent, false));
		downloadImageListener.download(getItem(position).getUrl(), imageView);
		// Example: with 20 pictures and page 2 the latest, drawing cell 19 while idle asks for
		// page 3 if that answer reports a next page.
		if (position == pictures.size() - 1 && !loading && lastPage.hasNextPage()) {
			load(lastPage.getPageNumber() + 1);
		}
		return imageView;
	}

	@Override
	public void onServerRequestSuccess(PaginableServerResponse<AlbumResponse> response) {
		loading = false;
		// Page 1 replaces the grid, so a refresh does not append duplicates.
		if (response.getPageNumber() == 1) {
			pictures.clear();
		}
		pictures.addAll(response.getResponseContent().getPictures());
		lastPage = response;
		notifyDataSetChanged();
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
}

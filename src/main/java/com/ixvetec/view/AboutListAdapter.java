/*
 * Lists a member's profile with one header row at position 0 and one two-line row per about field
 * after it, so position n maps to field n-1. onDataChanged copies the member's about entries into
 * a local list and redraws; until it is first called the list is empty. The avatar tap and the
 * Facebook button are wired only when the member's user id equals the signed-in user's id from
 * ServicesManager.
 */
package com.ixvetec.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetec.BrandConstants;
import com.ixvetec.R;
import com.ixvetec.activity.ProfileAboutList;
import com.ixvetec.cache.DownloadImageListener;
import com.ixvetec.facebook.FbLoginButton;
import com.ixvetec.model.beans.MemberResponse;
import com.ixvetec.util.FacebookUtils;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * The about tab: the member's avatar and name, then one row per about field. On one's own profile
 * a tap on the avatar offers a new picture, and the Facebook button (shown as on Register) links
 * or unlinks an account through ProfileAboutList.
 */
public class AboutListAdapter extends BaseAdapter {

    private final Context context;
    private final DownloadImageListener downloadImageListener;
    private MemberResponse member;
    /**
     * Snapshot of the member's about entries in the map's iteration order; rebuilt on each
     * onDataChanged.
     */
    private final ArrayList<Map.Entry<String, String>> fields = new ArrayList<>();

    public AboutListAdapter(Context context, DownloadImageListener downloadImageListener) {
        this.context = context;
        this.downloadImageListener = downloadImageListener;
    }

    public void onDataChanged(MemberResponse member) {
        this.member = member;
        fields.clear();
        fields.addAll(member.getAboutFields().entrySet());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra row is the header; with no member set, zero rows keep getView from reading a
        // null member.
        return member == null ? 0 : fields.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? member.getMemberInfo() : fields.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the header layout and the two-line field layout from being recycled
        // into each other.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (position == 0) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.profile_about_header, parent, false);
            ((TextView) row.findViewById(R.id.profile_username)).setText(member.getMemberInfo().getUsername());
            ImageView avatar = (ImageView) row.findViewById(R.id.profile_avatar);
            downloadImageListener.download(member.getMemberInfo().getAvatarurl(), avatar);
            if (member.getMemberInfo().getUserid().equals(ServicesManager.getAuthenticator().getUserId())) {
                // The tap calls showDialog with a string resource id as the dialog id, so the
                // hosting activity must build that dialog in onCreateDialog; context must be an
                // Activity for this cast and the one below.
                avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).showDialog(R.string.album_dialog_new_photo);
                    }
                });
                FbLoginButton facebookButton = (FbLoginButton) row.findViewById(R.id.connect_facebook_button);
                // All three must hold for the button to show: the stored facebookenable
                // preference, Facebook login enabled at init, and a forum URL beginning with
                // https.
                if (SharedPreferencesHelper.getBooleanPreference(context, "facebookenable", false)
                        && ServicesManager.isFacebookLoginEnabled() && BrandConstants.BRAND_URL.startsWith("https")) {
                    facebookButton.setVisibility(View.VISIBLE);
                }
                // init also refreshes the login/logout image.
                facebookButton.init((Activity) context, ProfileAboutList.AUTHORIZE_ACTIVITY_REQUEST_CODE,
                        FacebookUtils.getInstance().get(), FacebookUtils.PERMISSIONS);
            }
            return row;
        }
        // Field rows use the platform two-line layout: key in text1, value in text2.
        View row = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Map.Entry<String, String> field = fields.get(position - 1);
        ((TextView) row.findViewById(android.R.id.text1)).setText(field.getKey());
        ((TextView) row.findViewById(android.R.id.text2)).setText(field.getValue());
        return row;
    }
}

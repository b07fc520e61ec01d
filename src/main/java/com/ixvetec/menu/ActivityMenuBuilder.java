package com.ixvetec.menu;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixvetec.R;

/**
 * The activity stream's filter dialog: a sort (recent, popular, subscribed) and a content type
 * (all, forums, articles, blogs, photos). The close button reports the pair that is checked.
 */
public class ActivityMenuBuilder {

	public interface MenuOnClickListener {
		void onSelect(int filterCode, int contentTypeCode);
	}

	/**
	 * The codes are ActivityStream's *_OPTION_ITEM constants; each is the index of its button in
	 * the layout's group.
	 */
	public static void showMenuDialog(Context context, int filterCode, int contentTypeCode,
			final MenuOnClickListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_menu_dialog);

		final RadioGroup filterGroup = (RadioGroup) dialog.findViewById(R.id.activity_menu_filter);
		final RadioGroup typeGroup = (RadioGroup) dialog.findViewById(R.id.activity_menu_content_type);
		((RadioButton) filterGroup.getChildAt(filterCode)).setChecked(true);
		((RadioButton) typeGroup.getChildAt(contentTypeCode)).setChecked(true);

		dialog.findViewById(R.id.activity_menu_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				listener.onSelect(checkedIndex(filterGroup), checkedIndex(typeGroup));
			}
		});
		dialog.show();
	}

	private static int checkedIndex(RadioGroup group) {
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}
}

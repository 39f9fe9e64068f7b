/*
 * Binds a list of MoreApp entries to rows inflated from entry_moreapps, reusing rows through a
 * ViewHolder kept in the view tag. The constructor builds three sets of layout params once, by
 * orientation: in landscape the icon is a fixed square at the left, the name fixed-width and
 * centered, the description right of the name; otherwise the name sits right of the icon and the
 * description below it. The same params objects are applied to the views of every row, and text
 * sizes are fitted to fractions of the icon height.
 */
package tallatro.libs.moreapps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tallatro.libs.R;
import tallatro.libs.view.ViewUtils;

public class MoreAppsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<MoreApp> mMoreApps;
	private RelativeLayout.LayoutParams mParamsIcon;
	private RelativeLayout.LayoutParams mParamsName;
	private RelativeLayout.LayoutParams mParamsDescription;
	private Typeface mFont;
	private int mAppOrientation;
	private int mHeightIcon;

	/**
	 * In the non-landscape branch, marginName supplies every margin, so marginIcon, widthName and
	 * marginDescription are only used in landscape.
	 */
	public MoreAppsAdapter(Context context, ArrayList<MoreApp> moreApps, Typeface font, int marginIcon, int heightIcon, int widthName, int marginName, int marginDescription, int appOrientation) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mMoreApps = moreApps;
		mFont = font;
		mAppOrientation = appOrientation;
		mHeightIcon = heightIcon;

		if (Configuration.ORIENTATION_LANDSCAPE == mAppOrientation) {
			mParamsIcon = new RelativeLayout.LayoutParams(mHeightIcon, mHeightIcon);
			mParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mParamsIcon.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			mParamsIcon.leftMargin = marginIcon;
			mParamsIcon.rightMargin = marginIcon;

			mParamsName = new RelativeLayout.LayoutParams(widthName, LayoutParams.MATCH_PARENT);
			mParamsName.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mParamsName.leftMargin = marginName;
			mParamsName.rightMargin = marginName;

			mParamsDescription = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mParamsDescription.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			mParamsDescription.addRule(RelativeLayout.RIGHT_OF, R.id.nameLayout);
			mParamsDescription.leftMargin = marginDescription;
			mParamsDescription.rightMargin = marginDescription;
		} else {
			// The icon is wrap-content here, so its size comes from the bitmap, which the activity
			// loads at heightIcon square.
			mParamsIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mParamsIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mParamsIcon.leftMargin = marginName;
			mParamsIcon.topMargin = marginName;
			mParamsIcon.bottomMargin = marginName;
			mParamsIcon.rightMargin = marginName;

			mParamsName = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mParamsName.addRule(RelativeLayout.RIGHT_OF, R.id.icon);
			mParamsName.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			mParamsName.leftMargin = marginName;
			mParamsName.bottomMargin = marginName;

			mParamsDescription = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mParamsDescription.addRule(RelativeLayout.BELOW, R.id.nameLayout);
			mParamsDescription.leftMargin = marginName;
			mParamsDescription.bottomMargin = marginName;
			// The description gets double top spacing to keep it apart from the name above it.
			mParamsDescription.topMargin = marginName * 2;
		}
	}

	@Override
	public int getCount() {
		return mMoreApps.size();
	}

	@Override
	public Object getItem(int position) {
		return mMoreApps.get(position);
	}

	/**
	 * Ids are the positions, since entries have no stable id of their own.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Before API 16 only setBackgroundDrawable exists, so the SDK check picks the call; TargetApi
	 * marks the setBackground branch for lint.
	 */
	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MoreApp item = mMoreApps.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.entry_moreapps, null, true);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.description = (TextView) convertView.findViewById(R.id.description);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while binding is printed, and the row is returned with whatever was bound
		// before the exception.
		try {
			if (Build.VERSION.SDK_INT < 16) {
				convertView.setBackgroundDrawable(mContext.getResources().getDrawable(item.getIdBackgroundDrawable()));
			} else {
				convertView.setBackground(mContext.getResources().getDrawable(item.getIdBackgroundDrawable()));
			}

			holder.icon.setImageBitmap(item.getIconBmp());
			holder.icon.setLayoutParams(mParamsIcon);

			holder.name.setText(item.getTittle());
			holder.name.setTypeface(mFont);
			holder.name.setLayoutParams(mParamsName);

			holder.description.setText(item.getDescription());
			holder.description.setLayoutParams(mParamsDescription);

			// Description text is fitted to a quarter of the icon height and the name to a third;
			// with heightIcon 144 that is 36 px and 48 px.
			ViewUtils.adjustTextSizeOnHeight(holder.description, item.getDescription(), mHeightIcon / 4);
			ViewUtils.adjustTextSizeOnHeight(holder.name, item.getTittle(), mHeightIcon / 3);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return convertView;

	}

	/**
	 * Caches the three child views of a row so a recycled row skips findViewById.
	 */
	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView description;
	}
}

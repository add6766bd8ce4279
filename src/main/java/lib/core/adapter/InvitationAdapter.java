/*
 * Backs a ListView with the given list as it is, without a copy: count and items come straight
 * from inviterChilds. A row view the list passes back is reused instead of inflating a new one.
 */
package lib.core.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldafen.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.beldafen.config.ConfigManager;
import app.util.CircleTransform;

/**
 * The invited friends: name, header, invite time and cash-out total.
 */
public class InvitationAdapter extends BaseAdapter {
    public final Activity activity;
    public final List<ConfigManager.InviterChild> inviterChilds;

    public InvitationAdapter(Activity activity, List<ConfigManager.InviterChild> inviterChilds) {
        this.activity = activity;
        this.inviterChilds = inviterChilds;
    }

    @Override
    public int getCount() {
        return inviterChilds.size();
    }

    @Override
    public Object getItem(int position) {
        return inviterChilds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given; otherwise inflates with attachToRoot false, because the
        // ListView adds the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_invitation_record, parent, false);
        ConfigManager.InviterChild child = inviterChilds.get(position);
        ((TextView) view.findViewById(R.id.inviter_name)).setText(child.name);
        // invite_time is in seconds
        ((TextView) view.findViewById(R.id.inviter_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", child.inviteTime * 1000L));
        ((TextView) view.findViewById(R.id.inviter_cash_out)).setText(child.cashOutTotal);
        ImageView header = view.findViewById(R.id.inviter_header);
        // An empty or null header skips the image load, since TextUtils.isEmpty treats both alike.
        if (!TextUtils.isEmpty(child.header)) {
            // The loaded image goes through CircleTransform before Picasso puts it into the header
            // view.
            Picasso.with(activity).load(child.header).transform(new CircleTransform()).into(header);
        }
        return view;
    }
}

/*
 * Shows news and offer messages as list rows, reusing each row's views through a ViewHolder stored
 * in the row's tag. The adapter keeps its own copy of the item list next to the ArrayAdapter's
 * list. getItem and getView read that copy, and remove updates both lists. Each title is split on
 * "|" into an upper-cased heading and an optional body line.
 */
package app.news;

import agi.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.push.Message2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for news and offers items.
 */
public class NewsAdapter extends ArrayAdapter<Message2> {

    private final ArrayList<Message2> items;
    private LayoutInflater inflater;

    public NewsAdapter(Context context, int resource, List<Message2> items) {
        super(context, resource, items);
        // getItem and getView index this copy, not the superclass list, so any removal has to
        // reach both lists or the positions drift apart.
        this.items = new ArrayList<>(items);
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public Message2 getItem(int position) {
        return items.get(position);
    }

    @Override
    public void remove(Message2 object) {
        // Removes from the copy first, then from the superclass list, and then refreshes the list
        // so the removed row disappears.
        items.remove(object);
        super.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. Otherwise the cached holder
        // is read back from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.news_and_offers_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.notification_title);
            viewHolder.date = (TextView) convertView.findViewById(R.id.notification_date);
            viewHolder.body = (TextView) convertView.findViewById(R.id.notification_body);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Message2 item = items.get(position);
        // M/d/yy gives month and day without leading zeros and a two-digit year.
        String dateStr = new SimpleDateFormat("M/d/yy").format(item.getDate());
        viewHolder.date.setText(dateStr);

        // The title is <title> | <description>
        String[] array = item.getTitle().split("\\|");
        // Example: "Sale | Half off" splits into "Sale " and " Half off". The heading becomes
        // "SALE ", and the body becomes "Half off" once the single leading space is dropped. A
        // title with no "|" gives one element, so the body view is hidden.
        viewHolder.title.setText(array[0].toUpperCase());
        if (array.length >= 2) {
            String body = array[1];
            if (body.startsWith(" "))
                body = body.substring(1);
            viewHolder.body.setText(body);
            viewHolder.body.setVisibility(View.VISIBLE);
        } else
            viewHolder.body.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Caches the row's three TextViews so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        TextView title;
        TextView date;
        TextView body;
    }

}

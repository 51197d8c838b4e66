/*
 * Backs a contact list view. The constructor copies the given records into a master list and a
 * displayed list. getView binds names and, for checkbox rows, toggles each row's membership in a
 * selection list. ContactsFilter narrows the displayed list from the master list while holding the
 * master list's lock, then publishing swaps in the result and rebuilds the base adapter's items to
 * match.
 */
package contacts.addressbook.ui;

import agi.app.R;
import agi.contacts.ContactRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends ArrayAdapter<ContactRecord> {
    public final int layoutResId;
    /**
     * Master list that filtering always reads from; guarded by its own monitor because filtering
     * runs off the UI thread.
     */
    public final ArrayList<ContactRecord> allContacts;
    public Context context;
    public ArrayList<ContactRecord> filteredContacts;
    /**
     * Rows the user has checked; lookups and removals rely on ContactRecord equality.
     */
    public ArrayList<ContactRecord> selectedContacts;
    public Filter filter;

    public ContactsAdapter(Context context, int layoutResourceId, List<ContactRecord> objects) {
        super(context, layoutResourceId, objects);
        this.context = context; this.layoutResId = layoutResourceId;
        this.allContacts = new ArrayList<>(objects);
        this.filteredContacts = new ArrayList<>(objects);
        this.selectedContacts = new ArrayList<>();
    }

    public void addContacts(List<ContactRecord> newContacts) {
        // Same lock that performFiltering holds, so a search never sees this list mid-append.
        synchronized (allContacts) { allContacts.addAll(newContacts); }
        filteredContacts.addAll(newContacts);
    }

    @Override public ContactRecord getItem(int position) {
        return filteredContacts.get(position);
    }

    public int getTotalCount() { return allContacts.size(); }

    public List<ContactRecord> getSelectedContacts() {
        return selectedContacts;
    }

    @Override public Filter getFilter() {
        if (filter == null) filter = new ContactsFilter();
        return filter;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(); viewHolder.nameView = view.findViewById(R.id.recipient_name);
            viewHolder.container = view.findViewById(R.id.contacts_root);
            view.setTag(viewHolder);
        } else {
            view = convertView; viewHolder = (ViewHolder)view.getTag();
        }

        final ContactRecord row = getItem(position);
        viewHolder.email = ((ContactRecord) row).details;
        viewHolder.nameView.setText(row.getDisplayName());

        // Multi-select rows use a CheckBox as the name view.
        if (viewHolder.nameView instanceof CheckBox) {
            bindCheckBox(viewHolder, row);
        }

        return view;
    }

    public final void bindCheckBox(final ViewHolder viewHolder, final ContactRecord row) {
        // Checkbox rows use the name view as the checkbox, so this cast holds whenever the
        // instanceof check in getView passed.
        viewHolder.checkBox = (CheckBox) viewHolder.nameView;

        // Checked state is recomputed from the selection list on every bind because a recycled
        // view still shows the previous row's state.
        if (selectedContacts.contains(row)) {
            viewHolder.checkBox.setChecked(true);
        } else viewHolder.checkBox.setChecked(false);

        // The listener is replaced on each bind so it captures the current row; a click toggles
        // the box by hand, then adds or removes the row to match the new state.
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                if (viewHolder.checkBox.isChecked()) {
                    selectedContacts.add(row);
                } else selectedContacts.remove(row);
            }
        });
    }

    public static class ViewHolder {
        public TextView nameView; public View container;
        public String email; public CheckBox checkBox;
    }

    public class ContactsFilter extends Filter {
        @Override public FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            synchronized (allContacts) {
            // An empty or null query publishes a copy of the master list, so the displayed list is
            // never the master list object itself.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<ContactRecord> allContactsCopy =
                        new ArrayList<>(allContacts);
                filterResults.values = allContactsCopy;
                filterResults.count  = allContactsCopy.size();
            } else {
                ArrayList<ContactRecord> filteredList =
                        ContactSearch.filterContacts(allContacts, constraint.toString());
                filterResults.values = filteredList;
                filterResults.count  = filteredList.size();
            }
            }

            return filterResults;
        }

        @Override public void publishResults(CharSequence constraint, FilterResults results) {
            filteredContacts = (ArrayList<ContactRecord>)results.values;

            // The base adapter's own items are rebuilt from the result so its count matches
            // filteredContacts; e.g. 10 contacts and a query "ann" matching 2 leave 2 items, so
            // only positions 0 and 1 reach getItem.
            ContactsAdapter.this.notifyDataSetChanged();  clear();
            for (int i = 0, l = filteredContacts.size(); i < l; i++)
                add(filteredContacts.get(i));
            ContactsAdapter.this.notifyDataSetInvalidated();
        }
    }
}

/*
 * Renders the rows of the dialog opened for a media file: the base ArrayAdapter writes each item's
 * text into the row, and getView then puts that item's icon to the left of the text.
 */
package net.velbeza.supervlcremotefree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class FileItemAdapter extends ArrayAdapter<LocalFilesFragment.DialogItem> {
    final FileItemClickListener clickListener;
    final LocalFilesFragment.DialogItem[] items;

    FileItemAdapter(FileItemClickListener fileItemClickListener, Context context, int resource, int textViewResourceId, LocalFilesFragment.DialogItem[] objects, LocalFilesFragment.DialogItem[] items) {
        super(context, resource, textViewResourceId, objects);

        this.clickListener = fileItemClickListener;
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(R.id.dyalogitem);

        // position indexes items directly, so items must line up with the array given to the base
        // class.
        textView.setCompoundDrawablesWithIntrinsicBounds(items[position].iconRes, 0, 0, 0);
        // The padding is 2 dp turned into pixels with rounding: density 2.0 gives 2*2+0.5 = 4.5,
        // cast to 4 px, and density 1.5 gives 3.5, cast to 3 px.
        textView.setCompoundDrawablePadding((int) (clickListener.fragment.getResources().getDisplayMetrics().density * 2 + 0.5f));

        return view;
    }
}

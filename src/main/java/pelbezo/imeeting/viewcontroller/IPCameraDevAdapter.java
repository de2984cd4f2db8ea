/*
 * Array adapter for the discovered device names that also tracks a single selected row. The
 * selected row is drawn with the selection background and every other row with the normal one. It
 * keeps its own reference, m_data, which getView and getData read.
 */
package pelbezo.imeeting.viewcontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pelbezo.imeeting.R;

class IPCameraDevAdapter extends ArrayAdapter<String>
{
    private Context m_context = null;
    private LayoutInflater m_inflater = null;
    private int m_resource = -1;
    /**
     * The list that getView and getData read from. resetData replaces it with the new list.
     */
    private List<String> m_data = null;
    /**
     * -1 means no row is selected. resetData also sets it back to -1.
     */
    private int m_idxSelected = -1;

    public IPCameraDevAdapter(Context context, int resource, List data)
    {
        super(context, resource, data);

        m_inflater = LayoutInflater.from(context);

        m_context = context;
        m_resource = resource;
        m_data = data;
    }

    /**
     * notifyDataSetChanged is needed so the visible rows are drawn again with the new highlight.
     */
    public void setSelectedItem(int index)
    {
        m_idxSelected = index;
        notifyDataSetChanged();
    }

    public int getSelectedItem()
    {
        return m_idxSelected;
    }

    /**
     * Returns "" when there is no list. An index outside the list raises the list's own exception.
     */
    public String getData(int index)
    {
        return m_data == null ? "" : m_data.get(index);
    }

    public List<String> getData()
    {
        return m_data;
    }

    /**
     * The selection is cleared because the old row positions do not apply to the new contents.
     * clear and addAll each notify the list view.
     */
    public void resetData(List data)
    {
        m_idxSelected = -1;
        // Copied first: data may be the list the adapter was made with, which clear() empties.
        List rows = new ArrayList(data);
        clear();
        m_data = data;
        addAll(rows);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = m_inflater.inflate(m_resource, null);
        }

        ((TextView)convertView.findViewById(R.id.label)).setText(m_data.get(position));

        // Recycled views may come from the previously selected row, so both the selected state and
        // the background are set on every call.
        if (position == m_idxSelected)
        {
            convertView.setSelected(true);
            convertView.setBackgroundResource(R.color.vp_bg_cell_sel);
        }
        else
        {
            convertView.setSelected(false);
            convertView.setBackgroundResource(R.color.vp_bg1);
        }

        return convertView;
    }

}

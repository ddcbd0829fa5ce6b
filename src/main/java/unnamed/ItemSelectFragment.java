/*
 * Parses a comma list from its arguments once in onCreate, shows it as a plain ListView and
 * forwards taps to the host activity. The original string goes back with the chosen item, so one
 * listener can tell several such lists apart.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the comma list of the "itemSelectStr" argument; a tap hands the list and the chosen item
 * to the host activity's ItemSelectListener.
 */
public class ItemSelectFragment extends ClipboardKeyFragment {
    /**
     * Stays empty when the argument is missing; splitting "" gives one blank piece, which the trim
     * check drops, so items ends up empty.
     */
    private String itemSelectStr = "";
    private List<String> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getString("itemSelectStr") != null) {
            itemSelectStr = getArguments().getString("itemSelectStr");
        }
        // Cleared so items is rebuilt from scratch. For "a, b,,c" the blank piece is dropped and
        // the rest are trimmed, giving a, b and c.
        items.clear();
        for (String item : itemSelectStr.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A host that does not implement the listener makes taps do nothing. position
                // indexes items directly because the adapter was built on that same list.
                if (getActivity() instanceof ItemSelectListener) {
                    ((ItemSelectListener) getActivity()).onItemSelected(itemSelectStr, items.get(position));
                }
            }
        });
        return listView;
    }

    @Override
    public String getPageName() {
        return "page_item_select_frag";
    }

    public interface ItemSelectListener {
        /**
         * @param selectedItemKey the whole comma list, which tells which choice this was
         * @param selectedItemValue the chosen item
         */
        void onItemSelected(String selectedItemKey, String selectedItemValue);
    }
}

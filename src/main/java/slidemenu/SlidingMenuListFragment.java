package slidemenu;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * The list shown inside the side menu. It lists the entries of SlidingMenuList and hands a tapped
 * entry to the menu builder, which closes the menu and opens the chosen screen.
 */
public class SlidingMenuListFragment extends ListFragment {

	private SlidingMenuBuilderBase menuBuilder;

	public void setMenuBuilder(SlidingMenuBuilderBase menuBuilder) {
		this.menuBuilder = menuBuilder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		List<SlidingMenuListItem> items = SlidingMenuList.getSlidingMenu(getActivity());

		setListAdapter(new ArrayAdapter<SlidingMenuListItem>(getActivity(),
				android.R.layout.simple_list_item_activated_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView labelTV = (TextView) super.getView(position, convertView, parent);
				// The icon string names a drawable; an unknown name gives 0, which shows no icon.
				int icon = getContext().getResources().getIdentifier(getItem(position).Icon,
						"drawable", getContext().getPackageName());
				labelTV.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				labelTV.setCompoundDrawablePadding(20);
				return labelTV;
			}
		});

		// The builder starts each screen with its menu position as the extra "selected", so the
		// entry of the current screen is marked.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int selected = getActivity().getIntent().getIntExtra("selected", -1);
		if (selected >= 0 && selected < items.size()) {
			getListView().setItemChecked(selected, true);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		menuBuilder.onListItemClick((SlidingMenuListItem) l.getItemAtPosition(position));
	}
}

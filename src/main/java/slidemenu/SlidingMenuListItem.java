package slidemenu;

/**
 * One entry of the side menu: the id that SlidingMenuBuilderBase switches on, the text shown and
 * the name of the drawable used as its icon.
 */
public class SlidingMenuListItem {

	public int Id;
	public String Label;
	public String Icon;

	public SlidingMenuListItem(int id, String label, String icon) {
		Id = id;
		Label = label;
		Icon = icon;
	}

	@Override
	public String toString() {
		return Label;
	}
}

package version_1_0_4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import divers.Utils;

import dk.selbevio.R;

import java.util.ArrayList;

import model.Category;

/**
 * Lists the menu categories, one row with the name each. The list is held by reference, so it can
 * be sorted after the adapter is built.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

	private ArrayList<Category> categoryList;
	private Context context;

	public CategoryAdapter(ArrayList<Category> categoryList, Context ctx) {
		super(ctx, R.layout.foodmenu_listview, categoryList);
		this.categoryList = categoryList;
		context = ctx;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Category getItem(int position) {
		return categoryList.get(position);
	}

	// Holder pattern implementation to improve speed
	private static class CategoryHolder {
		public TextView nameTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		CategoryHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.foodmenu_listview, null);
			holder = new CategoryHolder();
			holder.nameTv = (TextView) v.findViewById(R.id.dish_textview);
			// The dish row is reused for categories: only the name line is shown.
			v.findViewById(R.id.price_textview).setVisibility(View.GONE);
			v.findViewById(R.id.description_text_view).setVisibility(View.GONE);
			v.setTag(holder);
		} else {
			holder = (CategoryHolder) v.getTag();
		}

		holder.nameTv.setText(categoryList.get(position).getName());
		holder.nameTv.setTypeface(Utils.getApexSerifBold(context));

		return v;
	}
}

/*
 * Lists Category objects by name, reusing each row view through a ViewHolder kept in its tag.
 * removeCategory is the one method that changes data: it drops a category from the shared list and
 * notifies the attached view so it redraws.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.Category;

import com.raltanex.ajf.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	public ArrayList<Category> categories;
	public LayoutInflater inflater;
	
	public CategoryAdapter(Context context, ArrayList<Category> categories) {
		this.categories = categories;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Category getItem(int position) {
		return (categories == null ? null : categories.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * ArrayList.remove drops the first element equal to the argument. If there is none, the list
	 * is unchanged, but listeners are still notified and the id is still returned. The category
	 * must not be null, since getId is called on it.
	 */
	public long removeCategory(Category category) {
		this.categories.remove(category);
		notifyDataSetChanged();
		
		return category.getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_category, null);
			holder = new ViewHolder();
			holder.nameLabel = (TextView) convertView.findViewById(R.id.catli_name);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The name is shown with two trailing spaces appended.
		holder.nameLabel.setText(categories.get(position).getName() + "  ");
				
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView nameLabel;
	}
}

package org.talbevo.lazyloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;
import org.talbevo.freshclub.customizedItems.CirclePageIndicator;

/**
 * Each list row shows one group of product rows as a horizontal pager. A group holds the
 * consecutive rows sharing a ProductId whose NoOfProduct is above 1, or else a single row.
 * selector keeps one saved pager page per group, at the group's index in originalData.
 */
public class ProductLazyAdapter extends BaseAdapter implements Filterable {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private ArrayList<ArrayList<HashMap<String, String>>> groups;
	private ArrayList<ArrayList<HashMap<String, String>>> originalData;
	private ArrayList<HashMap<String, Integer>> selector;

	/**
	 * Holds the group count as text. It is written by every constructor call, so it always
	 * reflects the most recently built adapter.
	 */
	public static String sizeOfItems = "0";

	public ProductLazyAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		selector = new ArrayList<HashMap<String, Integer>>();

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());

		// Consecutive rows of a multi-variant product are grouped into one
		// list entry; every other row gets an entry of its own.
		String tmpProdId = "";
		groups = new ArrayList<ArrayList<HashMap<String, String>>>();
		for (int i = 0; i < data.size(); i++) {

			// NoOfProduct must parse as an int for every row, otherwise the constructor throws
			// NumberFormatException.
			if (Integer.parseInt(data.get(i).get("NoOfProduct").toString()) > 1) {
				ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();

				while (i < data.size()) {

					if (Integer.parseInt(data.get(i).get("NoOfProduct")
							.toString()) > 1
							&& (tmpProdId.length() == 0 || tmpProdId
									.toString().equalsIgnoreCase(
											data.get(i).get("ProductId")))) {
						tmp.add(data.get(i));
						tmpProdId = data.get(i).get("ProductId").toString();

						i++;
					} else if (Integer.parseInt(data.get(i).get("NoOfProduct")
							.toString()) > 1
							&& tmpProdId.length() != 0
							&& !tmpProdId.toString().equalsIgnoreCase(
									data.get(i).get("ProductId"))) {
						tmpProdId = data.get(i).get("ProductId").toString();
						groups.add(tmp);
						// The row that starts a new product is not consumed here. The step back
						// cancels the outer loop's i++, so that row opens the next group.
						i--;
						break;
					} else {
						// A single-variant row closes the current group and is added as its own
						// entry right after it. The outer loop then advances past it.
						tmpProdId = "";
						groups.add(tmp);
						ArrayList<HashMap<String, String>> singleGroup = new ArrayList<HashMap<String, String>>();
						singleGroup.add(data.get(i));
						groups.add(singleGroup);
						break;
					}

				}

				// a group that runs up to the end of the list
				if (i >= data.size()) {
					groups.add(tmp);
				}
			} else {
				ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();

				tmp.add(data.get(i));
				Log.i("filtering data", data.get(i).toString());
				groups.add(tmp);
			}

		}

		// Every group starts on pager page 0.
		for (int i = 0; i < groups.size(); i++) {
			HashMap<String, Integer> VPos = new HashMap<String, Integer>();
			VPos.put("PagerPos", 0);
			selector.add(VPos);
			Log.i("filtered data", groups.get(i).toString());
		}

		// originalData and groups are the same list until the first filter result replaces groups.
		// Filtering always starts from originalData, so clearing the constraint restores every
		// group.
		originalData = groups;
		sizeOfItems = String.valueOf(groups.size());
		Log.i("Size of items", sizeOfItems);
		Log.i("Size of items 1", String.valueOf(groups.size()));
	}

	public int getCount() {

		return groups.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row views are recycled, but a new pager adapter is built on each call. setCurrentItem then
	 * restores the page last seen for this position. Example: the user swipes group 3 to page 2,
	 * and it reopens on page 2 when it scrolls back into view.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ProductLazyPagerHolder plHolder;

		// Setup the ViewPager
		if (convertView == null) {
			vi = inflater.inflate(R.layout.product_list_viewpager, null);
			plHolder = new ProductLazyPagerHolder();
			plHolder.vp = (ViewPager) vi.findViewById(R.id.pager);
			plHolder.cpIndi = (CirclePageIndicator) vi
					.findViewById(R.id.indicator);

			vi.setTag(plHolder);
		} else {
			plHolder = (ProductLazyPagerHolder) vi.getTag();
		}

		ProductLazyPagerAdapter adapter = new ProductLazyPagerAdapter(activity,
				groups.get(position));
		plHolder.vp.setAdapter(adapter);

		// the group's own saved page, also while a filter shows fewer groups
		final int group = originalData.indexOf(groups.get(position));
		plHolder.vp.setCurrentItem(selector.get(group).get("PagerPos"));

		Log.i("Data - ", groups.get(position).toString());

		// The indicator and page listener are attached only for groups with more than one variant.
		// Single rows hide the indicator.
		if (groups.get(position).size() > 1) {
			// Set the viewpager onto the pagerIndicator widget
			plHolder.cpIndi.setViewPager(plHolder.vp);

			// Setup the Pagerindicator
			float density = activity.getResources().getDisplayMetrics().density;

			plHolder.cpIndi.setBackgroundColor(Color.TRANSPARENT);
			plHolder.cpIndi.setRadius(5 * density);
			plHolder.cpIndi.setPageColor(Color.TRANSPARENT);
			plHolder.cpIndi.setFillColor(Color.BLACK);
			plHolder.cpIndi.setStrokeColor(Color.BLACK);
			plHolder.cpIndi.setStrokeWidth(1 * density);
			plHolder.cpIndi.setVisibility(View.VISIBLE);

			// onPageListener lets you derive the current position
			plHolder.cpIndi
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						public void onPageSelected(int ppos) {
							HashMap<String, Integer> VPos = new HashMap<String, Integer>();
							VPos.put("PagerPos", ppos);
							// Stores the page by the group's index in originalData, which a filter
							// does not change.
							selector.set(group, VPos);
						}

						public void onPageScrollStateChanged(int pos) {

						}

						public void onPageScrolled(int pos, float arg1, int arg2) {

						}

					});
		} else {
			plHolder.cpIndi.setVisibility(View.GONE);
		}

		return vi;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// performFiltering runs off the UI thread. Only this callback swaps groups and
				// notifies the list.
				groups = (ArrayList<ArrayList<HashMap<String, String>>>) results.values;
				notifyDataSetChanged();

			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<ArrayList<HashMap<String, String>>> FilteredArrList = new ArrayList<ArrayList<HashMap<String, String>>>();

				if (originalData == null) {
					originalData = new ArrayList<ArrayList<HashMap<String, String>>>(
							groups);

				}

				if (constraint == null || constraint.length() == 0) {
					results.count = originalData.size();
					results.values = originalData;
					return results;
				}

				else {
					// Matching is a lowercase prefix test on the first row's ProductName, so each
					// group is found by its first variant's name. Example: "ap" matches "Apple".
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i < originalData.size(); i++) {
						ArrayList<HashMap<String, String>> group = originalData.get(i);
						CharSequence compairedVal = group.get(0)
								.get("ProductName").toString();
						if (compairedVal.toString().toLowerCase()
								.startsWith(constraint.toString())) {
							{
								FilteredArrList.add(group);
							}
						}
					}

					results.count = FilteredArrList.size();
					results.values = FilteredArrList;
					return results;
				}
			}
		};
		return filter;
	}

	static class ProductLazyPagerHolder {
		ViewPager vp;
		CirclePageIndicator cpIndi;
	}
}

/*
 * Builds one pager page for each product row of a single group, showing name, unit, price,
 * discount, stock state and image. instantiateItem inflates a product row, applies the language
 * setting, binds the row's values, chooses the discount display from ProductDiscountInPerc, adds
 * the view to the ViewPager and returns that view as the page key; destroyItem removes the same
 * view. Tapping the quantity field opens a dialog listing 1 to 20, and the chosen number is
 * written only into that field, not into the row map.
 */
package org.talbevo.lazyloader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.talbevo.freshclub.R;
import org.talbevo.freshclub.customizedItems.Language_Setting;

public class ProductLazyPagerAdapter extends PagerAdapter {
	private Activity _activity;
	private ArrayList<Bitmap> _imagePaths;
	private LayoutInflater inflater;
	/**
	 * Rows of one group: the page count is its size, and page i shows data.get(i).
	 */
	private ArrayList<HashMap<String, String>> data;
	public ImageLoader imageLoader;

	public ProductLazyPagerAdapter(Activity activity,
			ArrayList<HashMap<String, String>> rows) {
		this._activity = activity;
		this.data = rows;
		imageLoader = new ImageLoader(activity.getApplicationContext());

	}

	@Override
	public int getCount() {

		return this.data.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the inflated view itself, so an identity
		// comparison suffices; the cast expects the row layout's root to be a RelativeLayout, as
		// destroyItem does too.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		this.inflater = (LayoutInflater) this._activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View vi;
		// attachToRoot is false because the view is added to the ViewPager explicitly at the end
		// of this method; the container only supplies layout params.
		vi = inflater.inflate(R.layout.product_list_row, container, false);
		new Language_Setting(_activity.getApplicationContext()).setLangage((ViewGroup) vi);
		TextView title;
		TextView prodId, quantity, qty;
		TextView price, soldOut;
		final EditText edtQty;
		RelativeLayout oldPirceLinear;
		TextView olPRupeeSymbol;

		final ImageView thumb_image;
		Button btnAdd;
		title = (TextView) vi.findViewById(R.id.product_name);
		prodId = (TextView) vi.findViewById(R.id.product_edt_paid);

		quantity = (TextView) vi.findViewById(R.id.product_quantity);
		qty = (TextView) vi.findViewById(R.id.product_qty_txt);

		price = (TextView) vi.findViewById(R.id.product_price);
		soldOut = (TextView) vi.findViewById(R.id.product_soldout);

		edtQty = (EditText) vi.findViewById(R.id.product_edt_qty);
		oldPirceLinear = (RelativeLayout) vi
				.findViewById(R.id.product_linear_old_price);
		olPRupeeSymbol = (TextView) vi
				.findViewById(R.id.product_rupee_symbol_old);
		thumb_image = (ImageView) vi.findViewById(R.id.product_image);

		btnAdd = (Button) vi.findViewById(R.id.product_btn_addtocart);

		// position is a page index, within data because getCount returns data.size().
		HashMap<String, String> filteredHashMap = data.get(position);

		title.setText(filteredHashMap.get("ProductName"));
		quantity.setText(filteredHashMap.get("MinUnit") + " " + filteredHashMap.get("MinUnitTitle"));

		prodId.setText(filteredHashMap.get("AgentProductId").toString());
		price.setText(filteredHashMap.get("ProductPrice"));

		RelativeLayout dicsountLayout;
		dicsountLayout = (RelativeLayout) vi
				.findViewById(R.id.product_discount_layout);
		TextView discountPerc, view, discountPercRSymobl;
		discountPerc = (TextView) vi.findViewById(R.id.product_discount_lbl);
		view = (TextView) vi.findViewById(R.id.product_discount_lbl2);
		discountPercRSymobl = (TextView) vi
				.findViewById(R.id.product_discount_lbl_rupee_symbol);
		// A non-empty ProductOldPrice shows the struck-through old price and a discount badge;
		// ProductDiscountInPerc "0" shows the saving as an amount, "1" as a percentage, and any
		// other value leaves those views as inflated.
		if (filteredHashMap.get("ProductOldPrice").toString().length() != 0) {

			if (filteredHashMap.get("ProductDiscountInPerc").toString()
					.equalsIgnoreCase("0")) {
				int saving = 0;
				try {
					float newPrice = Float.parseFloat(filteredHashMap
							.get("ProductPrice").toString().replace(",", "")
							.toString());
					float oldPrice = Float.parseFloat(filteredHashMap
							.get("ProductOldPrice").toString().replace(",", "")
							.toString());
					// Commas are removed before parsing, so old "1,200" and new "1,000" become
					// 1200 and 1000, giving 200; a fractional saving is truncated, and a parse
					// failure leaves 0.
					saving = (int) (oldPrice - newPrice);
				} catch (Exception e) {
					Log.e("error calculatin percentdate", e.toString());
				}
				olPRupeeSymbol.setText("` " + filteredHashMap.get("ProductOldPrice"));
				olPRupeeSymbol.setPaintFlags(
						olPRupeeSymbol.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
				oldPirceLinear.setVisibility(View.VISIBLE);
				dicsountLayout.setVisibility(View.VISIBLE);
				discountPerc.setText(String.valueOf(saving));
				discountPercRSymobl.setVisibility(View.VISIBLE);
			} else if (filteredHashMap.get("ProductDiscountInPerc").toString()
					.equalsIgnoreCase("1")) {
				int percentage = 0;
				try {
					float newPrice = Float.parseFloat(filteredHashMap
							.get("ProductPrice").toString().replace(",", "")
							.toString());
					float oldPrice = Float.parseFloat(filteredHashMap
							.get("ProductOldPrice").toString().replace(",", "")
							.toString());
					// percentage is the new price as a share of the old one: old 200 and new 150
					// give round(75.0) = 75, so the badge shows 100 - 75 = 25%; a parse failure
					// leaves 0 and the badge shows 100%.
					percentage = Math.round(100 * newPrice / oldPrice);
				} catch (Exception e) {
					Log.e("error calculatin percentdate", e.toString());
				}
				olPRupeeSymbol.setText("` " + filteredHashMap.get("ProductOldPrice"));
				olPRupeeSymbol.setPaintFlags(
						olPRupeeSymbol.getPaintFlags()
								| Paint.STRIKE_THRU_TEXT_FLAG);
				oldPirceLinear.setVisibility(View.VISIBLE);
				dicsountLayout.setVisibility(View.VISIBLE);
				discountPerc
						.setText((100 - percentage) + "%");
				// The percentage badge carries its own sign, so the currency symbol beside it is
				// hidden, unlike the amount case above.
				discountPercRSymobl.setVisibility(View.GONE);
			}

		} else {
			olPRupeeSymbol.setText("");
			// INVISIBLE rather than GONE keeps the space of the price and discount views, so rows
			// with and without an old price keep the same layout.
			oldPirceLinear.setVisibility(View.INVISIBLE);
			dicsountLayout.setVisibility(View.INVISIBLE);

		}

		edtQty.setText(filteredHashMap.get("EditTextQtyValue"));
		// MaxUnit "0" marks the row sold out: the quantity field, add button and quantity label
		// are hidden, the sold-out label shown, and no click listener is attached.
		if (filteredHashMap.get("MaxUnit").toString().equalsIgnoreCase("0")) {
			edtQty.setVisibility(View.INVISIBLE);
			btnAdd.setVisibility(View.INVISIBLE);
			qty.setVisibility(View.INVISIBLE);
			soldOut.setVisibility(View.VISIBLE);
		} else {
			edtQty.setVisibility(View.VISIBLE);
			btnAdd.setVisibility(View.VISIBLE);
			qty.setVisibility(View.VISIBLE);
			soldOut.setVisibility(View.INVISIBLE);
			edtQty.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final ArrayList<HashMap<String, String>> qtyList = new ArrayList<HashMap<String, String>>();
					final Dialog dialog = new Dialog(_activity);

					// Choices are stored as strings under "ReferenceBy"; the dialog row at list
					// position p therefore holds the number p + 1.
					for (int choice = 1; choice <= 20; choice++) {

						HashMap<String, String> choiceRow = new HashMap<String, String>();
						choiceRow.put("ReferenceBy", String.valueOf(choice));
						qtyList.add(choiceRow);
					}

					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					Window win = dialog.getWindow();
					WindowManager.LayoutParams wlp = win.getAttributes();
					wlp.gravity = Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL;

					win.setAttributes(wlp);
					dialog.setContentView(R.layout.datetime_dialog);
					win.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
					win.setBackgroundDrawable(new ColorDrawable(
							Color.TRANSPARENT));
					dialog.setCancelable(true);

					ListView dateTimeList = (ListView) dialog
							.findViewById(R.id.datetime_list);
					TextView tvTitle = (TextView) dialog
							.findViewById(R.id.datetime_dialog_title);
					// Language 1 uses the _guj title string with the Saumil_guj2 font at size 21;
					// every other value uses the default title with OpenSans at size 14.
					if (Language_Setting.CURRENT_LANGUAGE == 1) {
						Typeface typeface = Typeface.createFromAsset(
								_activity.getAssets(), "Saumil_guj2.ttf");

						tvTitle.setTypeface(typeface);
						tvTitle.setTextSize(21);

						tvTitle.setText(_activity.getResources()
								.getString(R.string.sel_qty_title_guj)
								.toString());
					} else {
						Typeface typeface = Typeface.createFromAsset(
								_activity.getAssets(), "OpenSans.ttf");

						tvTitle.setTypeface(typeface);
						tvTitle.setTextSize(14);
						tvTitle.setText(_activity.getResources()
								.getString(R.string.sel_qty_title).toString());
					}
					SimpleListAdapter sAdapter = new SimpleListAdapter(
							_activity, qtyList);
					dateTimeList.setAdapter(sAdapter);
					dateTimeList
							.setOnItemClickListener(new ListView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapter,
										View v, int position, long id) {

									// This position is the dialog list row and shadows the pager
									// page index; row 0 writes "1" into the quantity field.
									edtQty.setText(qtyList.get(position).get(
											"ReferenceBy"));
									// Dismissing after the write closes the dialog on every pick,
									// so each tap opens a fresh dialog and list.
									dialog.dismiss();
								}
							});

					dialog.show();
				}

			});
		}
		// The image request goes out after all text is bound, so the page shows its details while
		// the picture is still loading.
		imageLoader.DisplayImage(filteredHashMap.get("ProductImage"),
				thumb_image);

		((ViewPager) container).addView(vi);

		return vi;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}

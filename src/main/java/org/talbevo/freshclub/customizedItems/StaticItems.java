/*
 * Holds the app's process-wide shared state as public static fields. These are string keys for the
 * HashMap rows that screens fill and read, the shared row lists, the chosen city, zone and
 * delivery slot, cart totals, list adapters, and Facebook share and referral values. Any class can
 * read or overwrite these fields at any time, and nothing here saves them, so they last only as
 * long as the process. Lists declared final can be cleared and refilled but never replaced, while
 * the non-final ones can also be swapped for a new list. productListIndex searches
 * productListMapArr, and hideSoftKeyboard closes the on-screen keyboard for an activity.
 */
package org.talbevo.freshclub.customizedItems;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.talbevo.lazyloader.MyOrdersLazyAdapter;
import org.talbevo.lazyloader.ProductLazyAdapter;
import org.talbevo.lazyloader.ProductReviewLazyAdapter;

public class StaticItems {
	
	public static final int GRID_PADDING = 8;
	public static final int NUM_OF_COLUMNS = 3;
	public static final String PHOTO_ALBUM = "NAT";
	/**
	 * Arrays.asList returns a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. contains compares case-sensitively, so an extension such as
	 * "JPG" does not match unless it is lowercased first.
	 */
	public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");
	/**
	 * These start as empty strings and are reassigned by whichever screen sets them; nothing here
	 * ties CityId to ZoneId or DateTime to TimeId.
	 */
	public static String CityId = "";
	public static String ZoneId = "";
	public static String DateTime = "";
	public static String DispDateTime = "";
	public static String TimeRange = "";
	public static String TimeId = "";
	public static int vibVal = 50;
	public static String AppVersion="1.10";
	/**
	 * The writer and the reader of a row must use the same constant, because HashMap lookups match
	 * the exact, case-sensitive string.
	 */
	public static final String KEY_CITY_NAME = "City_Name";
	public static final String KEY_CITY_ID = "City_Id";
	public static final String KEY_ZONE_NAME = "Zone_Name";
	public static final String KEY_ZONE_ID = "Zone_Id";
	/**
	 * final fixes only the reference, so the contents are filled and cleared elsewhere. ArrayList
	 * is not synchronized, so filling it on a background thread while an adapter reads it on the
	 * UI thread needs outside coordination.
	 */
	public static final ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	public static final ArrayList<HashMap<String, String>> zoneList = new ArrayList<HashMap<String, String>>();
	public static final String KEY_CATEGORY_NAME = "CategoryName";
	public static final String KEY_CATEGORY_ID = "CategoryId";
	public static final String KEY_CATEGORY_AGENT_ID = "AgentId";
	public static final String KEY_PARENT_CATEGORY_ID = "Parent_CategoryId";
	public static final String KEY_CATEGORY_IMAGE = "CategoryImage";
	public static final String KEY_CATEGORY_SUB_CATEGORY = "SubCategory";
	public static final String KEY_CATEGORY_CHILD_COUNT = "ChildCount";
	public static final ArrayList<HashMap<String, String>> productCategory = new ArrayList<HashMap<String, String>>();
	public static final ArrayList<HashMap<String, String>> productSubCategory = new ArrayList<HashMap<String, String>>();
	public static final ArrayList<HashMap<String, String>> productPetaSubCategory = new ArrayList<HashMap<String, String>>();
	public static final String KEY_PRODUCT_NAME = "ProductName";
	public static final String KEY_NO_OF_PROD = "NoOfProduct";
	/**
	 * productListIndex looks rows up by the literal "AgentProductId", so this value and that
	 * literal must stay equal.
	 */
	public static final String KEY_PRODUCT_AGENT_ID = "AgentProductId";
	public static final String KEY_PRODUCT_ID = "ProductId";
	/**
	 * This is the same string as KEY_CATEGORY_ID, so within one map both constants address a
	 * single entry.
	 */
	public static final String KEY_PRODUCT_CATEGORY_ID = "CategoryId";
	public static final String KEY_PRODUCT_MAX_UNIT = "MaxUnit";
	public static final String KEY_PRODUCT_MAX_UNIT_ID = "MaxUnitId";
	public static final String KEY_PRODUCT_MIN_UNIT = "MinUnit";
	public static final String KEY_PRODUCT_MIN_UNIT_ID = "MinUnitId";
	public static final String KEY_PRODUCT_MIN_QTY = "ProductMinQty";
	public static final String KEY_PRODUCT_IMAGE = "ProductImage";
	public static final String KEY_PRODUCT_PRICE = "ProductPrice";
	public static final String KEY_PRODUCT_DISCOUNT_IN_PERCENTAGE = "ProductDiscountInPerc";
	public static final String KEY_PRODUCT_DESCRIPTION = "description";
	public static final String KEY_PRODUCT_MAX_UNIT_TITLE = "MaxUnitTitle";
	public static final String KEY_PRODUCT_MIN_UNIT_TITLE = "MinUnitTitle";
	public static final String KEY_PRODUCT_CART_QTY = "ProductQty";
	public static final String KEY_PRODUCT_EDITTEXT_QTY_VALUE = "EditTextQtyValue";
	public static final String KEY_PRODUCT_TOTAL_PRICE = "ProductTotalPrice";
	public static final String KEY_PRODUCT_PAGER_SELECTED = "PagerPos";
	public static final String KEY_PRODUCT_OLD_PRICE = "ProductOldPrice";
	/**
	 * Rows map every field to a String, so prices, quantities and discounts are stored as text and
	 * must be parsed before any arithmetic.
	 */
	public static final ArrayList<HashMap<String, String>> productListMapArr = new ArrayList<HashMap<String, String>>();
	public static final ArrayList<HashMap<String, String>> productListOriginArr = new ArrayList<HashMap<String, String>>();
	public static final ArrayList<HashMap<String, String>> productCartItems = new ArrayList<HashMap<String, String>>();
	/**
	 * These totals are float, which keeps about seven significant digits and stores most decimal
	 * amounts approximately, so adding 0.1f ten times does not give exactly 1.0f.
	 */
	public static float orderSubTotal = 0.00f;
	public static float orderShippingCost = 0.00f;
	public static float orderFinalTotal = 0.00f;
	public static float orderConfirmPromoDiscount = 0.00f;
	public static String orderConfirmPromoCode = "";
	public static String orderConfirmPromoCodeId = "";
	//Used for product listview
	public static ProductLazyAdapter myProductListAdapter;
	//Home Screen Variables 
	public static final ArrayList<HashMap<String, String>> cityListHome = new ArrayList<HashMap<String, String>>();
	 	public static final String KEY_ORDER_DATE = "OrderDate";
	    public static final String KEY_ORDER_ID = "OrderId";
	    public static final String KEY_ORDER_NUM_OF_PRODUCTS = "NoOfProducts";
	    public static final String KEY_ORDER_STATUS = "OrderStatus";
	
		public static final ArrayList<HashMap<String, String>> myOrderListArr = new ArrayList<HashMap<String, String>>();
		
		//IDs for MyOrders Current Multiple Orders
		public static final String KEY_ORDER_HISTORY_ATRIBUTE = "History";
		public static final String KEY_ORDER_HISTORY_ID = "HistoryId";
		public static final String KEY_ORDER_HISTORY_COMMENT = "HistoryComments";
		public static final String KEY_ORDER_HISTORY_STATUS = "HistoryStatus";
		public static final String KEY_ORDER_HISTORY_DATE = "HistoryDate";
		public static final String KEY_ORDER_DELIVERY_DATE = "DeliveryDate";
		public static final String KEY_ORDER_DELIVERY_TIME = "DeliveryTime";
		/**
		 * These three lists are not final and can be replaced outright, so code that kept the old
		 * reference keeps reading the old list.
		 */
		public static ArrayList<HashMap<String, String>> MyOrdersIdMapArr = new ArrayList<HashMap<String, String>>();
		public static ArrayList<HashMap<String, String>> MyOrdersIdMapProductArr = new ArrayList<HashMap<String, String>>();
		public static ArrayList<HashMap<String, String>> MyOrdersHistoryArr = new ArrayList<HashMap<String, String>>();
		public static MyOrdersLazyAdapter myorderadapter;
		
		//Order and customer details
		public static final String KEY_ORDER_DETAIL_ID = "OrderId";
		public static final String KEY_ORDER_SHIPPING_NAME = "ShippedTo";
		public static final String KEY_ORDER_COST = "OrderCost";
		public static String UserId = "";
		public static HashMap<String, String> userHashMap = new HashMap<String, String>();
		
		//Shops Other Details
		public static final String KEY_OTHER_DETAILS_IS_SHIPPING_COST = "isShippingCost";
		public static final String KEY_OTHER_DETAILS_SHIPPING_COST = "shippingCost";
		public static final String KEY_OTHER_DETAILS_IS_FREE_SHIPPING_OVER = "isFreeShippingOver";
		public static final String KEY_OTHER_DETAILS_FREE_SHIPPING_OVER = "freeShippingOver";
		public static HashMap<String, String> shopsOtherDetails = new HashMap<String, String>();
		
		//Page With Template Values (For Eg:- About US)
		public static String aboutUsHtml = "";
		
		//Date and Time Zone Values
		public static final String KEY_DT_DATE_TIME_HEADER = "DateTimeHeader";
		public static final String KEY_DT_DATE_TIME = "DateTime";
		public static final String KEY_DT_DATE = "Date";
		public static final String KEY_DT_TIME = "Time";
		public static final String KEY_DT_DATE_TIME_ID = "DateTimeId";
		public static final String KEY_DT_DATE_TIME_ACTIVE = "IsActive";
		
		//Product review details
		public static final String KEY_PRODUCT_DETAIL_PRODUCT_ID = "ProductId";
		public static final String KEY_PRODUCT_DETAIL_NAME = "CustomerName";
		public static final String KEY_PRODUCT_DETAIL_RATING = "Ratings";
		public static final String KEY_PRODUCT_DETAIL_DATE = "DateAdded";
		public static final String KEY_PRODUCT_DETAIL_REVIEW_ID = "ReviewId";
		public static final String KEY_PRODUCT_DETAIL_DESCRIPTION = "Description";
		public static ArrayList<HashMap<String, String>> ProductDetailMapArr = new ArrayList<HashMap<String, String>>();
		public static ArrayList<HashMap<String, String>> DateTimeMapArr = new ArrayList<HashMap<String, String>>();
		
		public static ProductReviewLazyAdapter myProductReviewAdapter;
		public static final HashMap<String, String> productHomeListMap = new HashMap<String, String>();

		//Used for User Addres Book Id
		public static final String KEY_USER_ADDRESSBOOK_ID = "AddressBookId";
		public static final String KEY_USER_USERFIRSTNAME = "CustomerFirstName";
		public static final String KEY_USER_USERLASTNAME = "CustomerLastName";
		public static final String KEY_USER_USERNAME_ID = "CustomerId";
		public static final String KEY_USER_EMAIL = "EmailId";				
		public static final String KEY_USER_TELEPHONE = "TelephoneNumber";
		public static final String KEY_USER_COUNTRY = "CustomerCountry";
		public static final String KEY_USER_STATE = "CustomerState";
		public static final String KEY_USER_CITY = "CustomerCity";		
		public static final String KEY_USER_POSTCODE = "CustomerPostcode";		
		public static final String KEY_USER_STREET_ADDRESS = "CustomerStreetAddress";		
		public static final String KEY_USER_SHIPPING_NAME = "DeliveryName";
		public static final String KEY_USER_SHIPPING_STATE = "DeliveryState";
		public static final String KEY_USER_SHIPPING_CITY = "DeliveryCity";		
		public static final String KEY_USER_SHIPPING_POSTCODE = "DeliveryPostcode";		
		public static final String KEY_USER_SHIPPING_STREET_ADDRESS = "DeliveryStreetAddress";
		public static final String KEY_USER_BILLING_NAME = "BillingName";
		public static final String KEY_USER_BILLING_STATE = "BillingState";
		public static final String KEY_USER_BILLING_CITY = "BillingCity";		
		public static final String KEY_USER_BILLING_POSTCODE = "BillingPostcode";		
		public static final String KEY_USER_BILLING_STREET_ADDRESS = "BillingStreetAddress";
		
		public static final String KEY_ORDER_DETAIL_CURRENT_STATUS = "CurrentStatus";
		public static final String KEY_ORDER_DETAIL_SUBTOTAL = "Subtotal";
		public static final String KEY_ORDER_DETAIL_SHIPPING_TOTAL = "ShippingTotal";
		public static final String KEY_ORDER_DETAIL_COUPAN_DISCOUNT = "CoupanDiscount";
		public static final String KEY_ORDER_DETAIL_TOTAL = "Total";
		public static final String KEY_ORDER_DETAIL_PAYMENT_METHOD = "PaymentMethod";
		public static final String KEY_ORDER_DETAIL_BILLING_ADDRESS = "BillingAddress";
		public static final String KEY_ORDER_DETAIL_DELIVERY_ADDRESS = "DeliveryAddress";
		
		public static final String KEY_ORDER_LIST_PRODUCTS = "Products";
		public static final String KEY_ORDER_LIST_PRODUCT_ID = "ProductId";
		public static final String KEY_ORDER_LIST_PRODUCT_NAME = "ProductName";
		public static final String KEY_ORDER_LIST_PRODUCT_PRICE = "Price";
		public static final String KEY_ORDER_LIST_PRODUCT_QTY = "Qty";
		public static final String KEY_ORDER_LIST_PRODUCT_UNIT_TITLE = "ProductUnitTitle";
		/**
		 * This is the same string as KEY_PRODUCT_CART_QTY, so in a shared map both constants
		 * address one entry.
		 */
		public static final String KEY_ORDER_LIST_PRODUCT_UNIT_QTY = "ProductQty";
		
		//Used for Showing Special Offers Section
		public static final String KEY_SPECIAL_OFFERS_ID = "OffersId";
		public static final String KEY_SPECIAL_OFFERS_NAME = "OfferName";
		/**
		 * "Description" is also the value of KEY_PRODUCT_DETAIL_DESCRIPTION, so offer and review
		 * rows use the same key text.
		 */
		public static final String KEY_SPECIAL_OFFERS_DESC = "Description";
		
		//Facebook share keys
		public static final String FB_CAN_NOT_SHARE_AGAIN = "FBCanNotShareAgain";
		public static final String FB_HTML_TO_SHOW = "HtmlToDisp";
		public static final String FB_IS_SHARE_TODAY = "FBIsSharedToday";
		public static final String FB_SHARED_PROMO_CODE = "PromoCode";
		public static final String FB_SHARE_CAPTION = "FBSCaption";
		public static final String FB_SHARE_COUNT = "fbCount";
		public static final String FB_SHARE_DESCRIPTION = "FBSDescription";
		public static final String FB_SHARE_LINK = "FBSLink";
		public static final String FB_SHARE_MESSAGE = "FBSMessage";
		public static final String FB_SHARE_NAME = "FBSName";
		public static final String FB_SHARE_PICTURE = "FBSPicture";
		public static final String FB_SHOW_ON_START = "ShowFBShareOnStartUp";
		public static final String FB_SHOW_ON_START_IMAGE_URL = "ShowFBShareOnStartUpUrl";
		
		/**
		 * These start as the text "0" rather than an empty string, and because ShareCount is a
		 * String, a count must be parsed before any arithmetic.
		 */
		public static String ShareCount = "0";
		public static String fb_message = "0";
		public static String fb_name = "0";
		public static String fb_caption = "0";
		public static String fb_description = "0";
		public static String fb_picture = "0";
		public static String fb_link = "0";
		
		public static String fb_can_not_share_again="";
		public static String fb_html_to_show=""; 
		public static String fb_promo_code="";
		/**
		 * These are boxed Boolean values that start false. If one is set to null, using it in an
		 * if condition unboxes it and throws NullPointerException.
		 */
		public static Boolean fb_shared_already=false;
		public static Boolean fb_share_on_start=false;
		public static String fb_share_on_start_url="";
		public static Boolean fb_share_dialog_show=false;
		
		//Used To Show Referral Screen
		public static final String REFERENCE_BY = "ReferenceBy";
		public static final String REFERENCE_ID = "Id";
		public static final String REFERENCE_TITLE = "ReferenceArr";
		public static final String REFERRER_IMAGE_URL = "ReferralImage";
		public static final String REFERRER_KEY = "Key";
		public static final String REFERRER_LINK = "ShareUrl";
		public static final String REFERRER_SHARE_CONTENT = "DescriptionToShare";
		public static String unique_device_id="";
		public static String referrer_link="";
		public static String referrer_key="";
		public static String referrer_share_content="";
		/**
		 * Bitmaps kept in this static list stay reachable for the life of the process until they
		 * are removed from it.
		 */
		public static ArrayList<Bitmap> referralScreenImages = new ArrayList<Bitmap>();
		public static ArrayList<HashMap<String, String>> referrenceArray = new ArrayList<HashMap<String, String>>();
		public static String referenceArrName="";
		
		/** The index in productListMapArr of the product with this AgentProductId; 0 when none has it. */
		public static int productListIndex(String agentProductId)
		{
			// The loop scans the whole list without stopping at a match, so the last matching row
			// wins. For example, ids "A", "B", "a" searched with "a" match at 0 and 2, so it
			// returns 2. A result of 0 looks the same for a match at index 0 and for no match.
			int position = 0;
			for (int k = 0; k < productListMapArr.size(); k++)
				if (productListMapArr.get(k).get("AgentProductId").equalsIgnoreCase(agentProductId)) position = k;
			return position;
		}
		
		/**
		 * The activity must be non-null. The focused view's window token tells the input method
		 * which window's keyboard to close.
		 */
		public static void hideSoftKeyboard(Activity activity) 
		{
			InputMethodManager inputMethodManager = 
					(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// nothing to hide when no view has focus
			if (activity.getCurrentFocus() == null) {
				return;
			}
			// Flags 0 hides the keyboard whether it was opened implicitly or explicitly.
			inputMethodManager.hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(), 0);
		}
		
		/**
		 * This field is not final and stays null until assigned, unlike the strings above that
		 * start empty.
		 */
		public static String URL;
}

/*
 * Serves the app's screens in two ways: it shows a blocking loading dialog and OK-only alert
 * dialogs, and it calls a single web service with HTTPS POST. Each network method builds a request
 * shaped like a JSON-RPC call, posts it and returns the raw response text for the caller to parse.
 * The request has a method name, a params object that always starts with device ID, device type,
 * user and pass, and "id":1. Failures never throw from the request step: they are logged and
 * replaced with a fallback body. No fields are kept, and every call builds its own dialog or HTTP
 * client, so methods can be called in any order.
 */
package com.dalbemex.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Window;

import com.dalbemex.findq8.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * None of the methods read this activity's own state. Dialogs are built on the Context passed in,
 * so one instance can serve any screen.
 */
public class UtilityClass extends Activity {

	/**
	 * Builds a dialog from the loading layout, shows it and returns it. The caller must keep the
	 * returned Dialog and hand it to hideDialog later, because nothing else holds a reference to
	 * it.
	 */
	public Dialog showDialog(Context context) {
		Dialog loadingDialog = new Dialog(context,R.style.blackDialog);
		// This must run before setContentView, because Android refuses window features once
		// content has been added.
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setContentView(R.layout.loading);
		// Back presses and outside taps do not close it. Only hideDialog does, so a dialog that is
		// never hidden stays over the screen.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		return loadingDialog;
	}

	/**
	 * Expects the Dialog returned by showDialog. A null argument throws NullPointerException.
	 */
	public void hideDialog(Dialog loadingDialog) {
		loadingDialog.dismiss();
	}

	/**
	 * Shows the message with a single button that only closes the dialog; the screen behind stays
	 * open.
	 */
	public void ShowErrorDialog(String errorMessage, final Context context) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		// Back presses and outside taps are ignored, so the button is the only way to close it.
		ad.setCancelable(false);
		ad.setMessage(errorMessage);
		// The button label is read through the given context's resources, so it follows that
		// context's locale.
		ad.setButton(context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ad.show();
	}

	/**
	 * Works like ShowErrorDialog, but the button also finishes the screen. The context must be an
	 * Activity: otherwise the cast throws ClassCastException when the button is tapped, not when
	 * the dialog is shown.
	 */
	public void ShowErrorDialogFinish(String errorMessage, final Context context) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		ad.setMessage(errorMessage);
		ad.setButton(context.getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before finish so it is not left attached to a window
				// that is going away.
				dialog.dismiss();
				((Activity) context).finish();
			}
		});
		ad.show();
	}

	/* methods that access the network */
	// get Categories
	public String getCategories(String deviceID, String deviceType,
			String user, String pass) {
		// Sends getCategories with only the four common params. The password is masked as **** in
		// the log, while device ID, device type and user are logged as given.
		Log.i("PARAMETER_getCategories:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****");
		// Example: deviceID "abc", deviceType "2", user "u" and pass "p" give {"method":
		// "getCategories" , "params": {"deviceID": "abc", "deviceType": 2, "user": "u",
		// "pass":"p"} , "id":1}. deviceType has no quotes around its slot, so it must already be a
		// JSON literal such as a number. The other values sit inside quotes and are inserted as
		// they are.
		String body = String
				.format("{\"method\": \"getCategories\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass);
		String response;
		// A new client per call means no cookies or pooled connections carry from one request to
		// the next. execute blocks until the reply arrives, so this must run off the Android main
		// thread, which rejects network calls.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			// "UTF8" is Java's alias for UTF-8. No Content-Type header is set here, so the
			// entity's own default type is sent, unlike in postService and postAdWithModel.
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			// No status code is checked. Whatever body the server sends, for any status, is
			// returned as the response.
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getCategories", response);
		} catch (Exception e) {
			// Any exception lands here, whether from name lookup, connection, I/O or charset. Only
			// its toString is logged, with no stack trace.
			Log.i("EXCEPTION_getCategories", e.toString());
			// The fallback is a result object with no members. A caller that reads result finds it
			// empty instead of getting an exception or null.
			response = "{\"result\":{}}";
		}
		return response;
	}

	// posts the json body to the given url and returns the response, or
	// "ERROR" on failure
	public String postService(String webService, String body) {
		// Unlike the named methods, both the URL and the whole body come from the caller. The body
		// is logged in full, including any password the caller put in it.
		Log.i("PARAMETER_webservice:", webService);
		Log.i("PARAMETER_body:", body);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		// An invalid URL string makes HttpPost throw IllegalArgumentException here, outside the
		// try, so it reaches the caller instead of becoming ERROR.
		HttpPost httpPost = new HttpPost(webService);
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			// Marks the body as JSON. Of the other methods, only postAdWithModel sets this header.
			httpPost.setHeader("Content-Type", "application/json");
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_response", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_response", e.toString());
			// The fallback here is the plain word ERROR, not JSON, so callers must compare against
			// it before parsing.
			response = "ERROR";
		}
		return response;
	}

	/**
	 * Sends getCarsSubCategories. SubCategoryID is added as a quoted string, and its key keeps the
	 * capital S.
	 */
	public String getCarsSubCategories(String deviceID, String deviceType,
			String user, String pass, String SubCategoryID) {
		Log.i("PARAMETER_getCarsSubCategories:", deviceID + ":" + deviceType
				+ ":" + user + ":" + "****" + ":" + SubCategoryID);
		String body = String
				.format("{\"method\": \"getCarsSubCategories\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\" ,\"SubCategoryID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, SubCategoryID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getCarsSubCategories", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getCarsSubCategories", e.toString());
			// Same empty-result fallback as the other named methods, so a failed lookup looks like
			// a category with no sub-categories.
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends getClassifieds with catID and isCar. Both go in quotes, so even true would arrive as
	 * the string "true", not as a JSON boolean.
	 */
	public String getClassifieds(String deviceID, String deviceType,
			String user, String pass, String catID, String isCar) {
		Log.i("PARAMETER_getClassifieds:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****" + ":" + catID + ":" + isCar);
		String body = String
				.format("{\"method\": \"getClassifieds\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\" ,\"catID\":\"%s\" ,\"isCar\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, catID, isCar);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getClassifieds", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getClassifieds", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * The Java name is UpdateClassifieds, but the method name sent is updateClassified, singular.
	 * The server sees only the string in the body.
	 */
	public String UpdateClassifieds(String deviceID, String deviceType,
			String user, String pass, String classID, String updatedDesc) {
		// The full new description is logged, unlike the password.
		Log.i("PARAMETER_UpdateClassifieds:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****" + ":" + classID + ":" + updatedDesc);
		// Only updatedDesc goes through JSONObject.quote, which adds its own surrounding quotes
		// and escapes quotes, backslashes and control characters; that is why its slot has no
		// quotes. For example, the text He said "hi" becomes "He said \"hi\"".
		String body = String
				.format("{\"method\": \"updateClassified\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\" ,\"classID\":\"%s\" ,\"updatedDesc\":%s} , \"id\":1}",
						deviceID, deviceType, user, pass, classID, JSONObject.quote(updatedDesc));
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_UpdateClassifieds", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_UpdateClassifieds", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends the same fields as getClassifieds plus lastID. The log line stops at isCar, so lastID
	 * appears only in the request body.
	 */
	public String getNextClassifieds(String deviceID, String deviceType,
			String user, String pass, String catID, String isCar, String lastID) {
		Log.i("PARAMETER_getNextClassifieds:", deviceID + ":" + deviceType
				+ ":" + user + ":" + "****" + ":" + catID + ":" + isCar);
		String body = String
				.format("{\"method\": \"getNextClassifieds\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\" ,\"catID\":\"%s\" ,\"isCar\":\"%s\", \"lastID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, catID, isCar, lastID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getNextClassifieds", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getNextClassifieds", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends classID and userID for a single classified, both as quoted strings.
	 */
	public String getClassifiedDetails(String deviceID, String deviceType,
			String user, String pass, String classID, String userID) {
		Log.i("PARAMETER_getClassifiedDetails:", deviceID + ":" + deviceType
				+ ":" + user + ":" + "****" + ":" + classID + ":" + userID);
		String body = String
				.format("{\"method\": \"getClassifiedDetails\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\" ,\"classID\":\"%s\" ,\"userID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, classID, userID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getClassifiedDetails", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getClassifiedDetails", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends classID, userID and isFav. isFav goes in quotes, so the caller's text is sent as given
	 * and never turned into a boolean or number.
	 */
	public String setFavourite(String deviceID, String deviceType,
			String user, String pass, String classID, String userID, String isFav) {
		Log.i("PARAMETER_setFavourite:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****" + ":" + classID + ":" + userID + ":" + isFav);
		String body = String
				.format("{\"method\": \"setFavourite\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\" ,\"classID\":\"%s\" ,\"userID\":\"%s\", \"isFav\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, classID, userID, isFav);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_setFavourite", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_setFavourite", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * The method name sent is getFavClassifieds, plural, while the Java name and its log tags say
	 * getFavClassified.
	 */
	public String getFavClassified(String deviceID, String deviceType,
			String user, String pass, String userID) {
		Log.i("PARAMETER_getFavClassified:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****" + ":" + userID);
		String body = String
				.format("{\"method\": \"getFavClassifieds\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\" ,\"userID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, userID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getFavClassifieds", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getFavClassified", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends only the four common params, with the same body shape as getCategories and getOffers
	 * apart from the method name.
	 */
	public String getPostAdInfo(String deviceID, String deviceType,
			String user, String pass) {
		Log.i("PARAMETER_getPostAdInfo:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****");
		String body = String
				.format("{\"method\": \"getPostAdInfo\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getPostAdInfo", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getPostAdInfo", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends getStores with lastID as a quoted string supplied by the caller.
	 */
	public String getStores(String deviceID, String deviceType, String user,
			String pass, String lastID) {
		Log.i("PARAMETER_getStores:", deviceID + ":" + deviceType + ":" + user
				+ ":" + "****" + ":" + lastID);
		String body = String
				.format("{\"method\": \"getStores\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\", \"lastID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, lastID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getStores", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getStores", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * The key is StoreID with a capital S. JSON keys are case-sensitive, so it must stay as the
	 * server expects.
	 */
	public String getStoreCategories(String deviceID, String deviceType,
			String user, String pass, String StoreID) {
		Log.i("PARAMETER_getStoreCategories:", deviceID + ":" + deviceType
				+ ":" + user + ":" + "****" + ":" + StoreID);
		String body = String
				.format("{\"method\": \"getStoreCategories\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\", \"StoreID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, StoreID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getStoreCategories", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getStoreCategories", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends StoreCatID, also capitalised, as a quoted string.
	 */
	public String getStoreSubCategories(String deviceID, String deviceType,
			String user, String pass, String StoreCatID) {
		Log.i("PARAMETER_getStoreSubCategories:", deviceID + ":" + deviceType
				+ ":" + user + ":" + "****" + ":" + StoreCatID);
		String body = String
				.format("{\"method\": \"getStoreSubCategories\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\", \"StoreCatID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, StoreCatID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getStoreSubCategories", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getStoreSubCategories", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Here the key is storeSubCatID in lower camel case, unlike StoreID and StoreCatID above. Each
	 * key is written exactly as it appears.
	 */
	public String getStoreOffers(String deviceID, String deviceType,
			String user, String pass, String storeSubCatID) {
		Log.i("PARAMETER_getStoreOffers:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****" + ":" + storeSubCatID);
		String body = String
				.format("{\"method\": \"getStoreOffers\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\", \"storeSubCatID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, storeSubCatID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getStoreOffers", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getStoreOffers", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Adds offerID, userID, appVersion and appPlatform, all quoted, and logs all of them. Format
	 * arguments must stay in the same order as the slots, or values land under the wrong keys.
	 */
	public String getStoreOfferDetails(String deviceID, String deviceType,
			String user, String pass, String offerID, String userID,
			String appVersion, String appPlatform) {
		Log.i("PARAMETER_getStoreOfferDetails:", deviceID + ":" + deviceType
				+ ":" + user + ":" + "****" + ":" + offerID + ":" + userID + ":"
				+ appVersion + ":" + appPlatform);
		String body = String
				.format("{\"method\": \"getStoreOfferDetails\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\", \"offerID\":\"%s\",\"userID\":\"%s\", \"appVersion\":\"%s\",\"appPlatform\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, offerID, userID,
						appVersion, appPlatform);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getStoreOfferDetails", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getStoreOfferDetails", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends five filter values as quoted strings. The order here is isCar then catID, the reverse
	 * of getClassifieds, so the arguments must follow this method's own slot order.
	 */
	public String getSearchedClassifieds(String deviceID, String deviceType,
			String user, String pass, String isCar, String catID,
			String subCatID, String carCatID, String model) {
		Log.i("PARAMETER_getSearchedClassifieds:", deviceID + ":" + deviceType
				+ ":" + user + ":" + "****" + ":" + isCar + ":" + catID + ":"
				+ subCatID + ":" + carCatID + ":" + model);
		String body = String
				.format("{\"method\": \"getSearchedClassifieds\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\" ,\"isCar\":\"%s\",\"catID\":\"%s\",\"subCatID\":\"%s\",\"carCatID\":\"%s\",\"model\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, isCar, catID,
						subCatID, carCatID, model);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getSearchedClassifieds", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getSearchedClassifieds", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends getOffers with the four common params only.
	 */
	public String getOffers(String deviceID, String deviceType, String user,
			String pass) {
		Log.i("PARAMETER_getOffers:", deviceID + ":" + deviceType + ":" + user
				+ ":" + "****");
		String body = String
				.format("{\"method\": \"getOffers\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_getOffers", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_getOffers", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends mobileNumber and emailID in the body, but the log line holds only the common values,
	 * so neither appears in the log.
	 */
	public String RegisterDevice(String deviceID, String deviceType,
			String user, String pass, String mobileNumber, String emailID) {
		Log.i("PARAMETER_RegisterDevice:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****");
		String body = String
				.format("{\"method\": \"RegisterDevice\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\", \"mobileNumber\":\"%s\", \"emailID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, mobileNumber, emailID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_RegisterDevice", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_RegisterDevice", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * Sends mobileNumber, smscode and userID. As in RegisterDevice, these three are left out of
	 * the log.
	 */
	public String verifyDevice(String deviceID, String deviceType,
			String user, String pass, String mobileNumber, String smscode,
			String userID) {
		Log.i("PARAMETER_verifyDevice:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****");
		String body = String
				.format("{\"method\": \"verifyDevice\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\", \"mobileNumber\":\"%s\", \"smscode\":\"%s\", \"userID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, mobileNumber,
						smscode, userID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_verifyDevice", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_verifyDevice", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * The Java name starts with a capital G, but the method name sent is getMyClassifieds.
	 */
	public String GetMyClassifieds(String deviceID, String deviceType,
			String user, String pass, String userID) {
		Log.i("PARAMETER_GetMyClassifieds:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****" + ":" + userID);
		String body = String
				.format("{\"method\": \"getMyClassifieds\" , \"params\": {\"deviceID\": \"%s\", \"deviceType\": %s, \"user\": \"%s\", \"pass\":\"%s\", \"userID\":\"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, userID);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_GetMyClassifieds", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_GetMyClassifieds", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * The parameter order differs from every other method: deviceTOKEN and appVersion come before
	 * deviceType. Here the deviceType slot is quoted, so a numeric type goes out as a string.
	 */
	public String checkForUpdates(String deviceID, String deviceTOKEN,
			String appVersion, String deviceType, String user, String pass) {
		Log.i("PARAMETER_checkForUpdates:", deviceID + ":" + deviceTOKEN + ":"
				+ appVersion + ":" + deviceType + ":" + user + ":" + "****");
		// Arguments follow the slot order deviceID, deviceTOKEN, appVersion, deviceType, user,
		// pass. Swapping two of them moves each value under the other key without any error.
		String body = String
				.format("{\"method\": \"checkForUpdates\" , \"params\": {\"deviceID\": \"%s\",\"deviceTOKEN\": \"%s\", \"appVersion\": \"%s\",\"deviceType\": \"%s\", \"user\": \"%s\", \"pass\":\"%s\"} , \"id\":1}",
						deviceID, deviceTOKEN, appVersion, deviceType, user,
						pass);
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			StringEntity se = new StringEntity(body, "UTF8");
			httpPost.setEntity(se);
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(),
					"UTF8");
			Log.i("RESPONSE_checkForUpdates", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_checkForUpdates", e.toString());
			response = "{\"result\":{}}";
		}
		return response;
	}

	/**
	 * All ten image strings are always sent, each inside quotes and as given. A caller with fewer
	 * images still has to pass a value for every slot.
	 */
	public String postAdWithModel(String deviceID, String deviceType,
			String user, String pass, String userID, String catID,
			String subCatID, String carCatID, String isCar, String carModel,
			String adDesc, String img1, String img2, String img3, String img4,
			String img5, String img6, String img7, String img8, String img9,
			String img10) {
		// The ad text is logged in full, but the image strings are not.
		Log.i("PARAMETER_postAdWithModel:", deviceID + ":" + deviceType + ":"
				+ user + ":" + "****" + ":" + userID + ":" + catID + ":"
				+ subCatID + ":" + carCatID + ":" + isCar + ":" + carModel
				+ ":" + adDesc);
		// every value goes in as a format argument, so a '%' in the ad text
		// is sent as it is; the ad text goes in as a quoted JSON string
		String body = String
				.format("{\"method\": \"postAdWithModel\" , \"params\": {\"deviceID\": \"%s\",\"deviceType\": \"%s\", \"user\": \"%s\",\"pass\": \"%s\", \"userID\": \"%s\", \"catID\":\"%s\",\"subCatID\": \"%s\",\"carCatID\": \"%s\", \"isCar\": \"%s\",\"carModel\": \"%s\", \"adDesc\": %s, \"img1\":\"%s\",\"img2\": \"%s\",\"img3\": \"%s\", \"img4\": \"%s\",\"img5\": \"%s\", \"img6\": \"%s\", \"img7\":\"%s\",\"img8\": \"%s\",\"img9\": \"%s\", \"img10\": \"%s\"} , \"id\":1}",
						deviceID, deviceType, user, pass, userID, catID,
						subCatID, carCatID, isCar, carModel, JSONObject.quote(adDesc), img1,
						img2, img3, img4, img5, img6, img7, img8, img9, img10);
		// The body is built before the try, so a failure while formatting it reaches the caller
		// instead of the fallback.
		String response;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("https://q8promotions.com/Dealersws/json.ashx");
		try {
			// "UTF-8" is the canonical name of the same charset the other methods call "UTF8".
			// Both the request and the reply are handled in UTF-8.
			StringEntity se = new StringEntity(body, "UTF-8");
			httpPost.setEntity(se);
			// This is the only named method that declares a JSON content type and asks for a JSON
			// reply.
			httpPost.setHeader("Content-Type", "application/json");
			httpPost.setHeader("Accept", "application/json");
			HttpResponse response_http = httpclient.execute(httpPost);
			response = EntityUtils.toString(response_http.getEntity(), "UTF-8");
			Log.i("RESPONSE_postAdWithModel", response);
		} catch (Exception e) {
			Log.i("EXCEPTION_postAdWithModel", e.toString());
			// Same empty-result fallback as the other named methods, so a failed post looks like a
			// reply with no result fields.
			response = "{\"result\":{}}";
		}
		return response;
	}
}

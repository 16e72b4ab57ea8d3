/*
 * A filter screen that collects sort order, gender, style, area, age range, price range and
 * currency, stores them in private SharedPreferences and returns RESULT_OK to its caller. onCreate
 * binds the views, wires the currency buttons and gender radios, and sets default selections. It
 * also starts two HTTP loads whose callbacks fill the style maps and the area spinner.
 * setMoneyType and search share one editor, and nothing in it is persisted until search() commits
 * it.
 */
package com.evlaren.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlaren.http.HttpDocument;
import com.evlaren.util.HashSpinner;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class DetailSearch extends BaseActivity  {

	/**
	 * Name of the preferences file; the constants below are its entry keys, all written by
	 * search() except MONEY_TYPE, which setMoneyType writes.
	 */
	public static final String DETAIL_SEARCH_PREF_KEY = "DETAIL_SEARCH";

	public static final String SORT = "SORT";
	public static final String GENDER = "GENDER";
	public static final String CONCEPT = "CONCEPT";
	public static final String AREA = "AREA";
	public static final String AGE_START = "AGE_START";
	public static final String AGE_END = "AGE_END";
	public static final String PRICE_START = "PRICE_START";
	public static final String PRICE_END = "PRICE_END";
	public static final String MONEY_TYPE = "MONEY_TYPE";

	SharedPreferences pref;
	/**
	 * Created once in onCreate; puts from setMoneyType stay pending here until search() commits.
	 */
	SharedPreferences.Editor editor;

	RadioGroup group1, group2;
	HashSpinner styleSp,areaSp;
	HttpDocument httpDocument;
	LinearLayout titleLinear;
	LinearLayout moneyType;

	/**
	 * After the style load this holds a single empty-key entry, so when no gender is chosen the
	 * style spinner can only yield an empty CONCEPT.
	 */
	LinkedHashMap<String, String> noData = new LinkedHashMap<String, String>();
	/**
	 * Keyed by Style_idx. Rows whose gender is exactly "F" go here; every other row, including one
	 * with an empty gender, goes to mStyleMap.
	 */
	LinkedHashMap<String, String> fStyleMap = new LinkedHashMap<String, String>();
	LinkedHashMap<String, String> mStyleMap = new LinkedHashMap<String, String>();

	// Selected / normal image for each money type button
	int[][] moneyTypeImgResource = { { R.drawable.u_01_f, R.drawable.u_01_n },
			{ R.drawable.u_02_f, R.drawable.u_02_n }, { R.drawable.u_03_f, R.drawable.u_03_n },
			{ R.drawable.u_04_f, R.drawable.u_04_n } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_search);

		pref = getSharedPreferences(DETAIL_SEARCH_PREF_KEY, MODE_PRIVATE);
		editor = pref.edit();
		
		moneyType = (LinearLayout) findViewById(R.id.ds_money_type);
		
		titleLinear = (LinearLayout) findViewById(R.id.ds_style_title);
		styleSp = (HashSpinner) findViewById(R.id.ds_sp1);
		areaSp = (HashSpinner) findViewById(R.id.ds_sp2);
		// Must come after moneyType is bound, because it iterates that layout's children.
		setMoneyTypeEvent();
		
		httpDocument = new HttpDocument(this);
		
		// Both loads are asynchronous, so the spinners stay unfilled until each response's
		// callback runs.
		getStyle();
		getArea();
		
		// Defaults to the first currency button, which queues "￦" under MONEY_TYPE.
		setMoneyType(moneyType.getChildAt(0).getId());
		
		group1 = (RadioGroup) findViewById(R.id.ds_ra_group1);
		((RadioButton) group1.getChildAt(0)).setChecked(true);
		group2 = (RadioGroup) findViewById(R.id.ds_ra_group2);
		((RadioButton) group2.getChildAt(0)).setChecked(true);
		
		findViewById(R.id.ds_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		// OnClickListener fires only on user taps, not on the setChecked calls above. Index 0
		// hides the style controls and resets them to noData. Index 1 shows mStyleMap and index 2
		// shows fStyleMap.
		for (int i = 0; i < group2.getChildCount(); i++) {
			final int index = i;
			group2.getChildAt(index).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(index==0) {
						titleLinear.setVisibility(View.GONE);
						styleSp.setVisibility(View.GONE);
						styleSp.setHashtable(mCtx, noData);
						styleSp.setSelection(0);
					}else if(index==1) {
						titleLinear.setVisibility(View.VISIBLE);
						styleSp.setVisibility(View.VISIBLE);
						styleSp.setHashtable(mCtx, mStyleMap);
					}else if(index==2) {
						titleLinear.setVisibility(View.VISIBLE);
						styleSp.setVisibility(View.VISIBLE);
						styleSp.setHashtable(mCtx, fStyleMap);
					}
				}
			});
		}
	}

	/**
	 * Turns each group's checked position into a code: sort positions 0/1/2 become "1"/"2"/"3",
	 * and gender positions become "", "M" or "F". For example, the second sort button and third
	 * gender button give SORT "2" and GENDER "F". A position outside 0–2 leaves the value null.
	 */
	private void search() {

		String sort = null;
		String gender = null;

		switch (getRadioValue(group1)) {
		case 0:
			sort = "1";
			break;
		case 1:
			sort = "2";
			break;
		case 2:
			sort = "3";
			break;
		}

		switch (getRadioValue(group2)) {
		case 0:
			gender = "";
			break;
		case 1:
			gender = "M";
			break;
		case 2:
			gender = "F";
			break;
		}

		editor.putString(SORT, sort);
		editor.putString(GENDER, gender);
		editor.putString(CONCEPT, styleSp.getSelectedKey());
		editor.putString(AREA, areaSp.getSelectedKey());
		// Age and price fields are stored as raw text with no parsing, so an empty field is saved
		// as an empty string.
		editor.putString(AGE_START, ((EditText) findViewById(R.id.ds_age_s)).getText().toString());
		editor.putString(AGE_END, ((EditText) findViewById(R.id.ds_age_e)).getText().toString());
		editor.putString(PRICE_START, ((EditText) findViewById(R.id.ds_price_s)).getText().toString());
		editor.putString(PRICE_END, ((EditText) findViewById(R.id.ds_price_e)).getText().toString());

		// commit() writes synchronously and also flushes the MONEY_TYPE value queued earlier. The
		// caller gets an empty Intent and reads the filters back from the preferences.
		editor.commit();
		setResult(RESULT_OK, new Intent());
		finish();
	}

	/**
	 * Returns the index of the first checked child. If none is checked it returns 0, the same as
	 * the first button. Every child is cast to RadioButton.
	 */
	private int getRadioValue(RadioGroup group) {
		int ret = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((RadioButton) group.getChildAt(i)).isChecked()) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Each child is cast to ImageView, and a click passes that child's id to setMoneyType.
	 */
	private void setMoneyTypeEvent() {
		for (int i = 0; i < moneyType.getChildCount(); i++) {
			final ImageView iv = (ImageView) moneyType.getChildAt(i);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setMoneyType(v.getId());
				}
			});
		}
	}

	/**
	 * Matches by view id, so every child needs a distinct id. The matching child at position j
	 * gets image [j][0] and queues getMoneyChar(j); all others get [j][1]. Row order in the image
	 * table must follow child order. Tapping the third child, for example, queues "€".
	 */
	private void setMoneyType(int id) {
		for (int j = 0; j < moneyType.getChildCount(); j++) {
			ImageView tmp = (ImageView) moneyType.getChildAt(j);
			if (id == tmp.getId()) {
				tmp.setImageResource(moneyTypeImgResource[j][0]);
				editor.putString(MONEY_TYPE, getMoneyChar(j));
			} else {
				tmp.setImageResource(moneyTypeImgResource[j][1]);
			}
		}
	}

	/**
	 * Positions 0–3 map to the four symbols; any other position gives "".
	 */
	private String getMoneyChar(int positon) {
		String s;
		switch (positon) {
		case 0:
			s = "￦";
			break;
		case 1:
			s = "$";
			break;
		case 2:
			s = "€";
			break;
		case 3:
			s = "￥";
			break;
		default:
			s = "";
			break;
		}
		return s;
	}

	/**
	 * Each StyleData row's Style_idx becomes the key and Style_name the value. A repeated idx
	 * overwrites the name but keeps the key's first insertion slot. The spinner starts on noData
	 * whatever gender is checked.
	 */
	private void getStyle() {
		httpDocument.getDocument(getUrl(R.string.url_style_list), null, null, new HttpDocument.HttpCallBack() {

			@Override
			public void onHttpCallBackListener(Document document) {

				Iterator<Element> rows = document.select("StyleData").iterator();
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

				// noData holds only an empty key, so the no-gender choice leaves CONCEPT empty.
				noData.put("", "");
				
				while (rows.hasNext()) {
					Element row = rows.next();
					if (row.select("gender").text().equals("F")) {
						fStyleMap.put(row.select("Style_idx").text(), row.select("Style_name").text());
					} else {
						mStyleMap.put(row.select("Style_idx").text(), row.select("Style_name").text());
					}
				}
				styleSp.setHashtable(mCtx, noData);
			}
		},true);
	}
	
	/**
	 * Places an empty key labelled "noselect" first, so leaving that choice saves an empty AREA.
	 * Area rows follow in server order.
	 */
	private void getArea() {
		httpDocument.getDocument(getUrl(R.string.url_area_list), null, null, new HttpDocument.HttpCallBack() {

			@Override
			public void onHttpCallBackListener(Document document) {
				Iterator<Element> rows = document.select("AreaData").iterator();
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("",getString(R.string.noselect));
				while (rows.hasNext()) {
					Element row = rows.next();
					map.put(row.select("Area_idx").text(), row.select("Area_name").text());
				}
				
				areaSp.setHashtable(mCtx, map);
			}
		},true);
	}

	/**
	 * Clears the style maps and stops the HTTP thread before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		noData.clear();
		fStyleMap.clear();
		mStyleMap.clear();
		httpDocument.threadStop();
		super.onDestroy();
	}
}

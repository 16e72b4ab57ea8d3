/*
 * Shows a server-ranked list of codies, twelve rows per page, with five numbered page buttons per
 * group plus next and back controls. Each handler first sets page, then calls getData. getData
 * works out the 1-based item range, passes the five buttons to Util.mPageSet (whose result becomes
 * pageGroupNow) and requests the list through HttpDocument. Its callback stores the total count in
 * allCnt and rebuilds the adapter from the returned CodyRows elements. The adapter reads page to
 * number each row's rank. Tapping a row opens CodyView after a login check, and onDestroy stops
 * the request thread and clears the AQuery caches.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.AQueryUtil;
import com.evlaren.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TopCody extends BaseActivity {
    InputMethodManager imm;
    HttpDocument httpDocument;

    ListView listView;
    ArrayAdapter<Element> apAdapter;
    /**
     * Holds the rows of the last successful response; it is cleared and refilled on each reply,
     * and the adapter only ever receives a copy.
     */
    ArrayList<Element> dataList = new ArrayList<Element>();

    EditText srhEt;

    String srhTxt;
    String defaultSrhTxt;

    TextView resultTv;
    Button go1btn;
    Button go2btn;
    Button go3btn;
    Button go4btn;
    Button go5btn;

    LayoutInflater inflater;
    /* 검색조건들 */
    int page = 1;
    /**
     * Items per page; the requested range, every navigation threshold and the displayed rank
     * numbers are all derived from it.
     */
    int perPage = 12;
    final String TYPE_SEARCH = "search";
    final String TYPE_MORE = "more";
    String type = TYPE_SEARCH;
    /**
     * Number of pages in one button group; mOnClick handles five buttons, go_1 to go_5, one for
     * each page of the group.
     */
    int pageGroupPer = 5;
    /**
     * Zero-based index of the button group that holds the current page, set by getData from
     * Util.mPageSet before each request.
     */
    int pageGroupNow = 0;
    int pageMod = 0;
    /**
     * Total item count from the last successful response; while it is 0, the numbered buttons and
     * go_back do nothing.
     */
    int allCnt = 0;

    AQuery listAQ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_cody);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        httpDocument = new HttpDocument(this);
        listView = (ListView) findViewById(R.id.topcody_listview);
        listView.setOnItemClickListener(itemClick);

        go1btn = (Button) findViewById(R.id.go_1);
        go2btn = (Button) findViewById(R.id.go_2);
        go3btn = (Button) findViewById(R.id.go_3);
        go4btn = (Button) findViewById(R.id.go_4);
        go5btn = (Button) findViewById(R.id.go_5);

        listAQ = new AQuery(this);

        // Loads page 1 as soon as the views are found, before the next and back listeners are
        // attached.
        getData(true);
        findViewById(R.id.go_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves to the first page of the next group only if items exist beyond the current
                // group: in group 0 the limit is (0*5+5)*12 = 60, so with allCnt 61 the page
                // becomes 6.
                if (allCnt > ((pageGroupNow * pageGroupPer) + pageGroupPer) * perPage) {
                    page = ((pageGroupNow * pageGroupPer) + pageGroupPer) + 1;
                    getData(true);
                    Toast.makeText(TopCody.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves to the first page of the previous group: from group 1, (5-5) = 0 passes
                // the check and page becomes 1; from group 0 the value is -5, so nothing happens.
                if (allCnt > 0 && ((pageGroupNow * pageGroupPer) - pageGroupPer) >= 0) {
                    page = ((pageGroupNow * pageGroupPer) - pageGroupPer) + 1;
                    getData(true);
                    Toast.makeText(TopCody.this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Button i of group g opens page g*5+i only if that page has at least one item, meaning allCnt
     * exceeds (g*5+i-1)*12. For example, with group 0 and allCnt 30, go_3 passes because 30 > 24
     * and opens page 3, while go_4 is ignored because 30 is not greater than 36.
     */
    public void mOnClick(View v) {
        if (allCnt > 0) {
            switch (v.getId()) {
                case R.id.go_1:
                    if (allCnt > ((pageGroupPer * pageGroupNow) + 0) * perPage) {
                        page = (pageGroupPer * pageGroupNow) + 1;
                        getData(true);
                        Toast.makeText(this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.go_2:
                    if (allCnt > ((pageGroupPer * pageGroupNow) + 1) * perPage) {
                        page = (pageGroupPer * pageGroupNow) + 2;
                        getData(true);
                        Toast.makeText(this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.go_3:
                    if (allCnt > ((pageGroupPer * pageGroupNow) + 2) * perPage) {
                        page = (pageGroupPer * pageGroupNow) + 3;
                        getData(true);
                        Toast.makeText(this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.go_4:
                    if (allCnt > ((pageGroupPer * pageGroupNow) + 3) * perPage) {
                        page = (pageGroupPer * pageGroupNow) + 4;
                        getData(true);
                        Toast.makeText(this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.go_5:
                    if (allCnt > ((pageGroupPer * pageGroupNow) + 4) * perPage) {
                        page = (pageGroupPer * pageGroupNow) + 5;
                        getData(true);
                        Toast.makeText(this, Integer.toString(page) + " 페이지", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void getData(boolean isDialog) {
        // The range is inclusive and 1-based: page 2 asks for items 13 to 24.
        final int from = ((page - 1) * perPage) + 1;
        final int to = (page * perPage);
        // pageGroupNow follows the requested page straight away, even if the request later fails.
        pageGroupNow = Util.mPageSet(go1btn, go2btn, go3btn, go4btn, go5btn, page, pageGroupPer);

        Hashtable<String, String> param = new Hashtable<String, String>();
        param.put("type", "2");
        param.put("from", String.valueOf(from));
        param.put("to", String.valueOf(to));
        httpDocument.getDocument(getUrl(R.string.url_codylist), param, null, new HttpDocument.HttpCallBack() {
            public void onHttpCallBackListener(Document document) {
                // Only the result text "true" replaces the list; any other reply logs DetailMsg1
                // and leaves the current rows and allCnt unchanged.
                if (document.select("result").text().equals("true")) {
                    Iterator<Element> es = document.select("CodyRows").iterator();

                    // A reply without all_cnt sets the total to 0, which blocks most navigation; a
                    // non-numeric value makes parseInt throw.
                    if (document.select("all_cnt").size() == 0) {
                        allCnt = 0;
                    } else {
                        allCnt = Integer.parseInt(document.select("all_cnt").get(0).text());
                    }

                    dataList.clear();
                    while (es.hasNext()) {
                        dataList.add(es.next());
                    }

                    // The adapter receives a shallow copy, so the next dataList.clear() cannot
                    // empty the list the adapter is showing.
                    apAdapter = new CodyAdapter(mCtx, R.layout.cody_list_item, (ArrayList<Element>) dataList.clone());
                    listView.setAdapter(apAdapter);
                } else {
                    Log.d("1", document.select("DetailMsg1").text());
                }

            }
        }, isDialog);
    }


    AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A position equal to the adapter's count lies past the last data row, and it reloads
            // the current page; any other position opens that cody.
            if (apAdapter.getCount() == position) {
                getData(true);
            } else {
                // Nothing opens unless Util.loginCheck returns true for this context.
                if (Util.loginCheck(mCtx)) {
                    Element el = (Element) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(mCtx, CodyView.class);
                    // CodyView receives the row's cody_idx and user_idx as text extras.
                    intent.putExtra("cody_idx", el.select("cody_idx").text())
                            .putExtra("user_idx", el.select("user_idx").text());
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request thread is stopped and pending AQuery callbacks are cancelled first, so no
        // reply arrives during cleanup.
        httpDocument.threadStop();
        /* 캐시메모리 삭제 + 비트맵 캐시 삭제 */
        AjaxCallback.cancel();
        // The AQuery file cache is trimmed toward about 4 MB once it grows past about 5 MB, off
        // the main thread.
        AQUtility.cleanCacheAsync(this, 5000000, 4000000);
        BitmapAjaxCallback.clearCache();
    }

    /**
     * Builds each row from one CodyRows element, reading child tags by name; a missing tag gives
     * empty text.
     */
    class CodyAdapter extends ArrayAdapter<Element> {
        public CodyAdapter(Context context, int textViewResourceId, List<Element> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row view is inflated only when none is recycled; its child views are looked up
            // once and kept in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.top_cody_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.img1 = (ImageView) convertView.findViewById(R.id.tcli_img);
                viewHolder.tv1 = (TextView) convertView.findViewById(R.id.cli_time);
                viewHolder.tv2 = (TextView) convertView.findViewById(R.id.cli_nick);
                viewHolder.tv3 = (TextView) convertView.findViewById(R.id.cli_title);
                viewHolder.tv4 = (TextView) convertView.findViewById(R.id.cli_content);

                viewHolder.tv5 = (TextView) convertView.findViewById(R.id.tcli_hit);
                viewHolder.tv6 = (TextView) convertView.findViewById(R.id.tcli_pick);
                viewHolder.tv7 = (TextView) convertView.findViewById(R.id.tcli_recom_cnt);
                viewHolder.tv8 = (TextView) convertView.findViewById(R.id.cli_type);
                viewHolder.top = (ImageView) convertView.findViewById(R.id.tcli_top1);
                viewHolder.rank = (TextView) convertView.findViewById(R.id.tcli_rank_tv);

                viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Element row = getItem(position);
            // AQuery is rebound to the recycled row, so an image still loading for the row's
            // earlier item goes to the right view.
            AQuery aq = listAQ.recycle(convertView);
            ImageOptions options = new ImageOptions();
            options.round = 15;
            // The thumbnail is drawn with corners rounded to a radius of 15.
            aq.id(viewHolder.img1).image(row.select("cody_image_thum").text(), options);

            AQueryUtil.setText(aq, viewHolder.tv1, row.select("calc_dt").text());
            AQueryUtil.setText(aq, viewHolder.tv2, row.select("nick_name").text());
            // The title is shown with the comment count in brackets, as "name(3)".
            AQueryUtil.setText(aq, viewHolder.tv3, row.select("product_name").text() + "(" + row.select("comment_cnt").text() + ")");
            AQueryUtil.setText(aq, viewHolder.tv4, row.select("concept").text());

            AQueryUtil.setText(aq, viewHolder.tv5, getString(R.string.view) + " " + row.select("view_cnt").text());
            AQueryUtil.setText(aq, viewHolder.tv6, getString(R.string.cody_pick) + " " + row.select("cody_scrap_cnt").text());
            AQueryUtil.setText(aq, viewHolder.tv7, " : " + row.select("recommand_cnt").text());

            // The style colour is expected as three dot-separated numbers, such as "255.0.128",
            // each in the 0-255 range Color.rgb takes. With any other number of parts, tv8 is
            // cleared. A non-numeric part makes parseInt throw.
            String[] color = (row.select("cody_sytle_rgb").text()).split("[.]");
            if (color.length == 3) {
                int intColor = Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2]));
                AQueryUtil.setTextBackColor(aq, viewHolder.tv8, row.select("cody_sytle_name").text(), intColor);
            } else { // a recycled row keeps no earlier row's style
                AQueryUtil.setTextBackColor(aq, viewHolder.tv8, "", Color.TRANSPARENT);
            }

            // Sets the top badge and rank from the position on this page; the block below sets the
            // same two views again, so its result is what shows.
            if (position == 0) {
                AQueryUtil.setVisibleView(aq, viewHolder.top);
                AQueryUtil.setGoneView(aq, viewHolder.rank);
            } else {
                AQueryUtil.setGoneView(aq, viewHolder.top);
                AQueryUtil.setVisibleView(aq, viewHolder.rank);
                AQueryUtil.setText(aq, viewHolder.rank, String.valueOf(position + 1));
            }

            // Uses the absolute index across pages: on page 2, position 0 gives 12 and shows rank
            // 13, so only the first row of page 1 gets the top badge.
            if (((page - 1) * perPage) + (position) == 0) {
                AQueryUtil.setVisibleView(aq, viewHolder.top);
                AQueryUtil.setGoneView(aq, viewHolder.rank);
            } else {
                AQueryUtil.setGoneView(aq, viewHolder.top);
                AQueryUtil.setVisibleView(aq, viewHolder.rank);
                AQueryUtil.setText(aq, viewHolder.rank, String.valueOf(((page - 1) * perPage) + (position + 1)));
            }

            return convertView;
        }
    }

    /**
     * Caches one row's child views, stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        ImageView img1;
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;

        TextView tv5;
        TextView tv6;
        TextView tv7;
        TextView tv8;

        ImageView top;
        TextView rank;
        ProgressBar progress;
    }


}

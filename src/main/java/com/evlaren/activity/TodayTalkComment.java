/*
 * Shows the comment thread of one talk post as a list and lets the user post, report or delete
 * comments through a server that answers in XML-style documents. The talk id comes in through the
 * intent extras and is held in a static field, and every request builds a parameter table and
 * hands it to the shared HttpDocument with a callback. Each successful post or delete calls
 * getComment again, which rebuilds the adapter from the returned Rows elements. The static mine
 * reference lets other code reach the instance on screen, for example to call refreshComment, and
 * the teardown releases the sound, the caches and any pending requests.
 */
package com.evlaren.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.evlaren.dto.LoginInfo;
import com.evlaren.http.HttpDocument;
import com.evlaren.util.AQueryUtil;
import com.evlaren.util.DialogUtil;
import com.evlaren.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TodayTalkComment extends BaseActivity {
    /**
     * Static, so every instance and outside caller shares one talk id; it keeps its last value
     * when a new screen starts without extras.
     */
    public static String talk_idx;
    public static TodayTalkComment mine;
    EditText cmtEt;
    Button photoBtn, insertBtn, refreshBtn;
    Display display;
    ImageView ivHeaderTalkImage, ivUserImage, ivTalkImage, ivHeaderProfile;
    View listViewHeader;
    ListView listView;
    /**
     * Latest Rows elements from the list request; each reload clears and refills it only when the
     * server reports success.
     */
    ArrayList<Element> dataList = new ArrayList<Element>();
    String commentImagePath;
    TextView tvHeaderDate, tvHeaderNickName, tvHeaderContent, tvContent, tvCalcDt;
    LinearLayout leftHeaderLayout;
    int page = 1, perPage = 10;
    AQuery listAQ;
    InputMethodManager imm;
    LayoutInflater inflater;
    HttpDocument httpDocument;
    SoundPool pool;
    int ddok;
    /**
     * A long press either reports someone else's comment or deletes one's own, chosen by the
     * commenter id and the comment index.
     */
    AdapterView.OnItemLongClickListener itemDelClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Adapter adapter = parent.getAdapter();

            final Element el = (Element) adapter.getItem(position);

            String cmtUserIdx = el.select("comment_user_idx").text();
            String talkCmtIdx = el.select("talk_comment_idx").text();

            // Reporting needs a commenter other than the logged-in user and an index other than
            // "0". An own comment falls to the delete branch, and a row with index "0" gets no
            // dialog either way.
            if (!cmtUserIdx.equals(LoginInfo.seq) && !talkCmtIdx.equals("0")) {
                DialogUtil.commentReport(mCtx, R.string.msg_comment_report_select, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The report reason is the 1-based position of the chosen item, so picking
                        // the first entry (which 0) sends "1".
                        final String report_div = String.valueOf(which + 1);
                        DialogUtil.confirm(mCtx, R.string.msg_comment_report_alert, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Hashtable<String, String> params = new Hashtable<String, String>();

                                params.put("report_user_idx", LoginInfo.seq);
                                params.put("comment_idx", el.select("talk_comment_idx").text());
                                params.put("comment_user_idx", el.select("comment_user_idx").text());
                                params.put("comment", el.select("comment_content").text());
                                params.put("report_div", report_div);
                                params.put("comment_div", "talk_comment");


                                // Nothing is refreshed after a report: the list stays as it is and
                                // only a toast shows the outcome.
                                httpDocument.getDocument(getUrl(R.string.url_comment_report), params, null, new HttpDocument.HttpCallBack() {

                                    @Override
                                    public void onHttpCallBackListener(Document document) {

                                        if (document.select("result").text().equals("true")) {
                                            Toast.makeText(mCtx, R.string.msg_comment_report_success, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }, true);
                            }
                        }).show();

                    }

                })

                        .show();
            } else {
                // Rows with comment index "0" are never offered for deletion.
                if (!talkCmtIdx.equals("0")) {
                    DialogUtil.confirm(mCtx, R.string.del_msg, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Hashtable<String, String> params = new Hashtable<String, String>();
                            params.put("talk_comment_idx", el.select("talk_comment_idx").text());
                            params.put("user_idx", LoginInfo.seq);
                            httpDocument.getDocument(getUrl(R.string.url_todaytalkcomment_del), params, null, new HttpDocument.HttpCallBack() {

                                @Override
                                public void onHttpCallBackListener(Document document) {

                                    if (document.select("result").text().equals("true")) {
                                        // Reload without the flag the refresh button passes, so
                                        // the removed comment disappears from the list.
                                        getComment(false);
                                    } else {
                                        Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }, true);
                        }

                    }).show();
                }
            }
            // Returning false reports the long press as not consumed.
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is built so commentImagePath is back in place after recreation.
        restoreInstanceState(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        display = winMgr.getDefaultDisplay();

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A launch without extras leaves talk_idx at whatever the previous screen stored.
            talk_idx = b.getString("talk_idx");
        }

        setContentView(R.layout.today_talk_comment);

        listView = (ListView) this.findViewById(R.id.talk_comment_list_view);
        // Wired before init, whose getComment call fills the list.
        listView.setOnItemLongClickListener(itemDelClick);

        listAQ = new AQuery(this);
        init();
        // Load the sound
        pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // ddok is the sound id that refreshComment later passes to play; the pool allows one
        // stream at a time.
        ddok = pool.load(this, R.raw.chuk, 1);
        // mine points at the instance in front (set again on resume); its onDestroy clears it.
        mine = this;
    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout; it
     * ends by loading the list.
     */
    private void init() {
        httpDocument = new HttpDocument(mCtx);

        insertBtn = (Button) this.findViewById(R.id.c_insert_btn);
        cmtEt = (EditText) this.findViewById(R.id.c_mento_edittext);
        refreshBtn = (Button) this.findViewById(R.id.cmt_refresh);

        refreshBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Manual refresh passes true as the last getDocument argument, the same as the
                // first load in init.
                getComment(true);
            }
        });

        cmtEt.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Only the key-down half of Enter sends, so one press does not post twice.
                    cmtInsert();
                }
                // Returning false lets the EditText handle the Enter key as well.
                return false;
            }
        });

        cmtEt.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Tapping the input field also reloads the comments quietly.
                getComment(false);
            }
        });

        insertBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                cmtInsert();
            }

        });

        // Initial load of the thread for talk_idx.
        getComment(true);
    }

    private void cmtInsert() {
        // Nothing is sent unless Util.nickCheck approves; the input is trimmed, so text made only
        // of spaces gets the empty-content toast.
        if (Util.nickCheck(mCtx)) {
            String content = cmtEt.getText().toString().trim();
            if (content.equals("")) {
                Toast.makeText(mCtx, R.string.content_input_msg, Toast.LENGTH_SHORT).show();
            } else {
                final Hashtable<String, String> params = new Hashtable<String, String>();
                params.put("talk_idx", talk_idx);
                params.put("user_idx", LoginInfo.seq);
                params.put("content", content);

                httpDocument.getDocument(getUrl(R.string.url_todaytalkcomment_save), params, null, new HttpDocument.HttpCallBack() {

                    @Override
                    public void onHttpCallBackListener(Document document) {

                        String result = document.select("result").text();
                        Log.i("1", "cmt insert result : " + result);
                        if (result.equals("true")) {
                            // The field is cleared only on success, so a failed post keeps the
                            // user's text for another try.
                            cmtEt.setText("");
                            getComment(false);
                        } else {
                            Toast.makeText(mCtx, document.select("detailmsg").text(), Toast.LENGTH_SHORT).show();
                        }

                    }

                }, true);
            }
        }
    }

    /**
     * Public entry point for reloading from outside this class, with a short sound to mark the
     * update.
     */
    public void refreshComment() {
        getComment(false);
        // Both volumes 1.0, priority 0, no loop and normal rate 1.0.
        pool.play(ddok, 1.0f, 1.0f, 0, 0, 1.0f);
    }


    /**
     * Asks for rows 1 to 1000 of the talk in one request, so no paging happens here; the flag is
     * only forwarded to getDocument.
     */
    private void getComment(final boolean dialog) {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("talk_idx", talk_idx);
        params.put("from", "1");
        params.put("to", "1000");
        params.put("viewer_idx", LoginInfo.seq);
        httpDocument.getDocument(getUrl(R.string.url_todaytalkcomment_list), params, null, new HttpDocument.HttpCallBack() {
            @Override
            public void onHttpCallBackListener(Document document) {
                Elements elements = document.select("Rows");
                Iterator<Element> rows = elements.iterator();

                // On a failed result dataList keeps its earlier rows and the adapter below is
                // rebuilt from them.
                if (document.select("result").text().equals("true")) {
                    dataList.clear();
                    while (rows.hasNext()) {
                        dataList.add(rows.next());
                    }
                }

                // The adapter gets a shallow copy, so a later clear of dataList does not empty the
                // list being shown.
                listView.setAdapter(new CommentAdapter(mCtx, R.layout.comment_list, (ArrayList<Element>) dataList.clone()));
                // Jumps to the last row so the newest comment is in view; an empty list gives
                // position -1.
                listView.setSelectionFromTop(listView.getAdapter().getCount() - 1, listView.getScrollY());
            }

        }, dialog);
    }

    /**
     * Binds one Element per row and places it on the left or right side of the shared row layout.
     */
    class CommentAdapter extends ArrayAdapter<Element> {
        public CommentAdapter(Context context, int textViewResourceId,
                              List<Element> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Views are inflated once and their children cached in a ViewHolder tag; reused rows
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comment_list, null);

                viewHolder = new ViewHolder();
                viewHolder.l = (LinearLayout) convertView.findViewById(R.id.cmt_left);
                viewHolder.r = (RelativeLayout) convertView.findViewById(R.id.cmt_right);

                viewHolder.lv1 = (TextView) convertView.findViewById(R.id.cmt_l_content);
                viewHolder.lv2 = (TextView) convertView.findViewById(R.id.cmt_l_nickname);
                viewHolder.lv3 = (TextView) convertView.findViewById(R.id.cmt_l_date);
                viewHolder.liv1 = (ImageView) convertView.findViewById(R.id.cmt_l_profile_img);
                viewHolder.liv2 = (ImageView) convertView.findViewById(R.id.cmt_l_img);

                viewHolder.rv1 = (TextView) convertView.findViewById(R.id.cmt_r_content);
                viewHolder.rv2 = (TextView) convertView.findViewById(R.id.cmt_r_nickname);
                viewHolder.rv3 = (TextView) convertView.findViewById(R.id.cmt_r_date);
                viewHolder.riv1 = (ImageView) convertView.findViewById(R.id.cmt_r_profile_img);
                viewHolder.riv2 = (ImageView) convertView.findViewById(R.id.cmt_r_img);
                viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                viewHolder.progress2 = (ProgressBar) convertView.findViewById(R.id.progress2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Element el = getItem(position);

            final String user_idx = el.select("user_idx").text();
            final String cmtUserIdx = el.select("comment_user_idx").text();
            final String cmtUserId = el.select("comment_user_id").text();
            final String nickName = el.select("comment_user_nm").text();
            // Each bound row gets its own listener holding that row's commenter id, user id and
            // nickname.
            OnClickListener profileClick = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Util.moveProfile(mCtx, cmtUserId, cmtUserIdx, nickName);
                }
            };

            // Points the shared AQuery at this row view so the id() calls below reach its
            // children.
            AQuery aq = listAQ.recycle(convertView);

            // A comment whose commenter differs from the row's user_idx goes on the left, a
            // matching one on the right. Both panes exist in every row, so one is always shown and
            // the other set gone, which keeps a recycled row from showing the pane it had before.
            if (!cmtUserIdx.equals(user_idx)) {
                AQueryUtil.setVisibleView(aq, viewHolder.l);
                AQueryUtil.setGoneView(aq, viewHolder.r);

                // The left side never shows an attached image.
                AQueryUtil.setGoneView(aq, viewHolder.liv2);

                ImageOptions options = new ImageOptions();
                // Profile pictures are drawn with corners rounded by 15.
                options.round = 15;
                aq.id(viewHolder.liv1).image(el.select("comment_user_img").text(), options).clicked(profileClick);
                AQueryUtil.setText(aq, viewHolder.lv1, el.select("comment_content").text());
                AQueryUtil.setText(aq, viewHolder.lv2, el.select("comment_user_nm").text());
                AQueryUtil.setText(aq, viewHolder.lv3, el.select("calc_dt").text());
            } else {
                AQueryUtil.setGoneView(aq, viewHolder.l);
                AQueryUtil.setVisibleView(aq, viewHolder.r);

                ImageOptions options = new ImageOptions();
                options.round = 15;
                aq.id(viewHolder.riv1).image(el.select("comment_user_img").text(), options).clicked(profileClick);
                AQueryUtil.setText(aq, viewHolder.rv1, el.select("comment_content").text());
                AQueryUtil.setText(aq, viewHolder.rv2, el.select("comment_user_nm").text());
                AQueryUtil.setText(aq, viewHolder.rv3, el.select("calc_dt").text());
                // An empty talk_image means no attachment; the image view is hidden so a recycled
                // row does not keep the last row's picture.
                if (el.select("talk_image").text().equals("")) {
                    AQueryUtil.setGoneView(aq, viewHolder.riv2);
                } else {
                    OnClickListener imageClick = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mCtx, ViewGallery.class);
                            // The gallery gets a one-item array with the full-size URL and starts
                            // at index 0.
                            intent.putExtra("images", new String[]{el.select("talk_image_full").text()}).putExtra("position", 0);
                            startActivity(intent);
                        }
                    };

                    // The small talk_image is loaded into the row, and a tap opens the full-size
                    // version.
                    AQueryUtil.displayListImgaeFileCache(aq, viewHolder.riv2, el.select("talk_image").text(), imageClick);
                }
            }

            return convertView;
        }
    }

    /**
     * Holds every child view of a comment_list row; both panes are kept because one row may show
     * either side.
     */
    class ViewHolder {
        LinearLayout l;
        RelativeLayout r;
        TextView lv1, lv2, lv3, rv1, rv2, rv3;
        ImageView liv1, liv2, riv1, riv2;
        ProgressBar progress, progress2;
    }

    /**
     * Teardown order: stop the HTTP thread, delete the files directly under EvlaRen on external
     * storage when finishing, cancel AQuery requests, trim the caches, then release the sound pool.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataList.clear();
        httpDocument.threadStop();
        // Only when the screen is closed: a recreated one (e.g. on rotation) restores commentImagePath.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/EvlaRen").listFiles();
        if (files != null && isFinishing()) {
            for (File f : files) {
                f.delete();
            }
        }
        AjaxCallback.cancel();
        // The cache is trimmed only once it is over 5000000 bytes, and then down to 4000000 bytes.
        AQUtility.cleanCacheAsync(this, 5000000, 4000000);
        BitmapAjaxCallback.clearCache();
        pool.release();
        // Cleared only if it still points here, so a newer instance that resumed earlier keeps its
        // reference.
        if (mine == this)
            mine = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("1", "onSaveInstanceState");
        // Saved under the same key restoreInstanceState reads back.
        outState.putString("commentImagePath", commentImagePath);
    }

    /**
     * 화면 회전때 호출되는 메소드
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        Log.i("1", "onRestoreInstanceState");
        if (savedInstanceState != null) {
            commentImagePath = savedInstanceState.getString("commentImagePath");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again here so mine follows whichever instance came back to the front.
        mine = this;
    }
}

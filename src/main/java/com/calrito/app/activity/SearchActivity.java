/*
 * Runs a product search screen: typed text fetches suggestions into words_list, and a search
 * starts from a suggestion, a history or dajiaSou tag, or the sou_click button. Each search first
 * goes through ajaxSouContentPre, which cancels pending result requests, empties the list and
 * resets paging, and then through ajaxSouContent. Pages then come from ajaxSouContent until one is
 * shorter than pageSize, after which ajaxAliSo supplies the rest as the user scrolls. Items
 * collect in itemArray behind the grid adapter; a tapped item's pc_click_url yields an activity id
 * that high() turns into a coupon link. Search history is a JSON list in SharedPreferences, capped
 * at 20 and shown newest first, and five sort views set sort and restart the search.
 */
package com.calrito.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.mywork.PullToRefreshGridViewEx;
import com.handmark.pulltorefresh.library.sys.HeaderGridView;
import com.calrito.app.R;
import com.calrito.app.adapter.ItemsAdapter;
import com.calrito.app.base.BaseActivity;
import com.calrito.app.base.BaseApplication;
import com.calrito.app.bean.DaJiaSou;
import com.calrito.app.bean.High;
import com.calrito.app.bean.Item;
import com.calrito.app.bean.Suggestion;
import com.calrito.app.bean.itemBody;
import com.calrito.app.layout.FlowLayout;
import com.calrito.app.utils.HttpMethods;
import com.calrito.app.utils.KeywordUtil;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

/**
 * Serves as the click listener for the five sort views only; every other view gets its own
 * anonymous listener in onCreate.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.search_edit)
    EditText search_edit;
    @Bind(R.id.search_back)
    View search_back;
    @Bind(R.id.words_list)
    ListView words_list;
    private ArrayAdapter listPopupWindow_adp;//供应下拉列表的适配器
    private String keywords;
    @Bind(R.id.sou_index)
    View sou_index;
    @Bind(R.id.sou_tag)
    View sou_tag;
    @Bind(R.id.sou_dajia_tag)
    FlowLayout sou_dajia_tag;
    @Bind(R.id.sou_his_tag)
    FlowLayout sou_his_tag;
    @Bind(R.id.his_sou_layout)
    View his_sou_layout;
    @Bind(R.id.delete_his_sou)
    View delete_his_sou;
    @Bind(R.id.pull_refresh_grid)
    PullToRefreshGridViewEx pullRefreshGrid;
    private HeaderGridView refreshView = null;
    /**
     * Runs the delayed refresh-complete and finish tasks posted below.
     */
    private WeakHandler handler = new WeakHandler();

    //下拉联想-----begin
    private ArrayList xialaDatas = new ArrayList<String>();
    //下拉联想-----end

    private Gson gson = new Gson();
    @Bind(R.id.sou_click)
    TextView sou_click;
    @Bind(R.id.del_words)
    View del_words;
    private Map<String,String> trackParam;
    @Bind(R.id.loading)
    LinearLayout prgBarLayout;
    @Bind(R.id.no_datas)
    LinearLayout no_datas;
    /**
     * Sent as the last argument of every ajaxAliSo and ajaxHaoQuan request; nothing here changes
     * it.
     */
    private String who = "calrito";
    /**
     * Last page number asked of ajaxSouContent; ajaxSouContentPre sets it to 0, so the first
     * request of a search sends 1.
     */
    private int page = 0;
    /**
     * Page counter of the second source (ajaxAliSo or ajaxHaoQuan); once above 0, onScroll loads
     * further pages from ajaxAliSo instead of ajaxSouContent.
     */
    private int pageHaoQuan = 0;
    /**
     * A first-source page with fewer items than this is taken as the last one, and ajaxAliSo is
     * called at once; the value itself is not sent with the request.
     */
    private int pageSize = 41;
    @Bind(R.id.tv_moren)
    TextView tv_moren;
    @Bind(R.id.tv_zhekou)
    TextView tv_zhekou;
    @Bind(R.id.tv_xiaoliang)
    TextView tv_xiaoliang;
    @Bind(R.id.tv_zuixin)
    TextView tv_zuixin;
    @Bind(R.id.tv_jiage)
    TextView tv_jiage;
    /**
     * Sort key sent with ajaxSouContent: null for tv_moren, or sale, hot, new or price from the
     * other sort views; doSetTextCorlos reads it to pick the highlighted view.
     */
    private String sort;
    /**
     * Category sent with every ajaxSouContent request; nothing here changes it.
     */
    private String cate = "all";
    /**
     * Item count at which onScroll last loaded a page, so that one end-of-list position loads only
     * once; ajaxSouContentPre resets it to 0.
     */
    private int totalFlag = 0;
    /**
     * Result requests of the current search. A new search unsubscribes them, so a late answer to
     * the old query or sort is dropped.
     */
    private CompositeSubscription souRequests = new CompositeSubscription();
    /**
     * Editor on the share preferences file; turnStrFromListToSave writes and commits through it.
     */
    private SharedPreferences.Editor editor;
    /**
     * Search history, oldest first; hisSouSave keeps it free of duplicates and at most 20 long,
     * and saves it as JSON under his_sou_str.
     */
    private ArrayList<String> his_sou_list;
    /**
     * True while edits come from the user. showSouContent sets it false before setting the text,
     * so the watcher skips the suggestion request and bindShowAndHide keeps the result area shown;
     * afterTextChanged then sets it back to true.
     */
    private boolean TextChangedFromNative = true;

    /**
     * Items of the current search from every loaded page, in arrival order; startNative indexes it
     * by the grid item id.
     */
    private ArrayList<itemBody> itemArray = new ArrayList<itemBody>();
    /**
     * Built with an empty list; onCreate hands it itemArray, and the request callbacks add to
     * itemArray and then notify it.
     */
    private ItemsAdapter itemAdpt = new ItemsAdapter(new ArrayList<itemBody>(),SearchActivity.this);

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // History is read before any listener is set, so his_sou_list exists before a tag tap or
        // search can save into it.
        SharedPreferences sharedPreferences= getSharedPreferences("share",MODE_PRIVATE);
        editor = sharedPreferences.edit();
        String his_sou_str = sharedPreferences.getString("his_sou_str", "");
        his_sou_list = turnListFromStr(his_sou_str);
        // The history section stays hidden for an empty list; it is shown here, or later by
        // flowLayoutNotifyDataSetChanged once a search is saved.
        if (his_sou_list.size()>0){
            his_sou_layout.setVisibility(View.VISIBLE);
            initFlowLayoutDatas(sou_his_tag, his_sou_list);
        }
        dajiaSou();
        // The grid inside the pull-to-refresh wrapper; spacing and the adapter are set on it
        // directly.
        refreshView = (HeaderGridView) pullRefreshGrid.getRefreshableView();
        refreshView.setHorizontalSpacing(10);
        refreshView.setVerticalSpacing(10);
        //绑定适配器
        itemAdpt.setArrayList(itemArray);
        refreshView.setAdapter(itemAdpt);
        pullRefreshGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) { //滚动事件，系统会自动传递参数
                // Loads the next page once the first visible item is within the last ten. Example:
                // with 41 items and first visible 32, 31 < 32 holds, so a page loads and totalFlag
                // becomes 41; later scroll events at 41 items do nothing until the new page
                // changes the count. A list of under ten items never triggers.
                if (totalItemCount - 10 >= 0 && totalItemCount - 10 < firstVisibleItem && totalFlag != totalItemCount) {
                    totalFlag = totalItemCount;//防止重复
                    // After ajaxAliSo has started, paging stays with that source for the rest of
                    // this search.
                    if (pageHaoQuan > 0) {
                        ajaxAliSo();
                    } else {
                        ajaxSouContent();
                    }
                }
            }
        });

        pullRefreshGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id, not the raw position, is used as the index into
                // itemArray; negative ids open nothing.
                long position_p = parent.getAdapter().getItemId(position);
                if (position_p >= 0) {
                    startNative(position_p);
                }
            }
        });

        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pulling up only shows the refresh indicator, which is closed after one second;
                // the next page itself comes from onScroll.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The field can be null by the time this runs, since unbind clears it.
                        if (pullRefreshGrid != null) {
                            pullRefreshGrid.onRefreshComplete();
                        }
                    }
                }, 1000);
            }
        });
        listPopupWindow_adp = new ArrayAdapter(
                this, R.layout.listview_item_1,R.id.text1,xialaDatas);
        words_list.setAdapter(listPopupWindow_adp);
        words_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyword is read from the row's text1 view rather than from xialaDatas.
                TextView text1 = (TextView) view.findViewById(R.id.text1);
                keywords = text1.getText().toString();
                showSouContent();
                hisSouSave(keywords);
            }
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility is updated before TextChangedFromNative is reset, so bindShowAndHide
                // can tell whether this change came from showSouContent.
                bindShowAndHide(s);
                // Only user typing asks for suggestions; the text is escaped by KeywordUtil first,
                // and that escaped word is also what suggestion highlights against.
                if (TextChangedFromNative)
                    suggestion(KeywordUtil.escapeExprSpecialWord(s.toString()));
                TextChangedFromNative = true;
            }
        });
        del_words.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher, which hides del_words and shows sou_tag
                // again.
                search_edit.getText().clear();
            }
        });
        sou_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable word = search_edit.getText();
                // An empty field gives a toast and sends no request.
                if (word.length()>0) {

                    // The text is already in the field, so unlike showSouContent nothing is set
                    // and TextChangedFromNative stays true.
                    keywords = word.toString();
                    // ajaxSouContentPre must come first: it cancels the previous search's requests
                    // and resets page to 0, so ajaxSouContent then asks for page 1.
                    ajaxSouContentPre();
                    ajaxSouContent();
                    hisSouSave(keywords);
                }else{
                    Toast.makeText(SearchActivity.this,"请输入关键词后再搜索!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        delete_his_sou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the view and the list in memory, then saves the empty list, so the next
                // onCreate finds no history.
                his_sou_layout.setVisibility(View.GONE);
                his_sou_list.clear();
                sou_his_tag.removeAllViews();
                turnStrFromListToSave("his_sou_str",his_sou_list);
            }
        });

        search_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                // finish is posted 50 ms after the keyboard hide request rather than called at
                // once.
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 50);
            }
        });
        //设置排序的方法
        tv_moren.setOnClickListener(this);
        tv_zhekou.setOnClickListener(this);
        tv_xiaoliang.setOnClickListener(this);
        tv_zuixin.setOnClickListener(this);
        tv_jiage.setOnClickListener(this);

        //让编辑框默认先获取焦点
        search_edit.setFocusableInTouchMode(true);
        search_edit.setFocusable(true);
        search_edit.requestFocus();
    }
    //取出URL中?之后的参数部分
    private static String TruncateUrlPage(String strURL)
    {
        // Returns the text between the first and second '?', or null. Example: "x?a=1&b" gives
        // "a=1&b"; "x" and "x?" give null, the latter because split drops trailing empty pieces,
        // and any one-character string gives null.
        String strAllParam = null;
        String s = strURL.trim();
        String[] arrSplit = null;
        arrSplit = s.split("[?]");
        if (s.length() > 1)
        {
            if (arrSplit.length > 1)
            {
                if (arrSplit[1] != null)
                {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }
    //把URL页面参数转换成map
    public static Map<String,String> URLParamTurnMap(String URL){
        // Each &-separated piece becomes a key mapped to the text after its first '='. Text after
        // a second '=' is lost, a piece without '=' maps to "", empty pieces are skipped, and a
        // repeated key keeps its last value. Example: "p?a=1&b&c=2=3" gives a=1, b="", c=2. Values
        // are not URL-decoded.
        Map<String, String> mapRequest = new HashMap<String, String>();
        String strUrlParam = TruncateUrlPage(URL);
        if (strUrlParam != null)
        {
            String[] arrSplit = strUrlParam.split("[&]");
            for (String s : arrSplit) {
                String[] arrSplitEqual = s.split("[=]");
                if (arrSplitEqual.length > 1)
                {
                    mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                }
                else
                {
                    if (!"".equals(arrSplitEqual[0]))
                    {
                        mapRequest.put(arrSplitEqual[0], "");
                    }
                }
            }
        }
        return mapRequest;
    }
    /**
     * Finds the activity id for the tapped item and passes it with the item's tid to high;
     * position_p must be a valid index into itemArray.
     */
    private void startNative(final long position_p) {
        //交易功能
        String url = itemArray.get((int) position_p).getPc_click_url();
        String tid = itemArray.get((int) position_p).getTid();
        // An item with a blank url or an empty tid gets only a toast.
        if (url != null && !"".equals(url.trim()) && tid != null && !"".equals(tid)) {
            // A url of the form couponid=X carries the id directly; substring(9) drops the nine
            // characters of "couponid=".
            if (url.startsWith("couponid=")) {
                url = url.substring(9);
                high(tid,url);
            }else{
                // Otherwise the id is taken from the query parameter activityId, then from
                // activity_id, and an empty string is sent when neither exists.
                Map<String, String> map_data = URLParamTurnMap(url.trim());
                if (map_data.containsKey("activityId")) {
                    high(tid,map_data.get("activityId"));
                }else if (map_data.containsKey("activity_id")) {
                    high(tid,map_data.get("activity_id"));
                }else {
                    high(tid,"");
                }
            }
        } else {
            Toast.makeText(this, "亲,网络拥堵OX0001...请返回重试!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the coupon link for this tid and activity, and opens the returned coupon_click_url
     * through alibcShowUrl. A failed request shows a toast.
     */
    private void high(String tid, String activity) {
        HttpMethods.getInstance().high(new Subscriber<String>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SearchActivity.this, "亲,网络拥堵OX0001...请返回重试!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(String s) {
                High highInfo = gson.fromJson(s, High.class);
                String url = highInfo.getDatas().getCoupon_click_url();
                alibcShowUrl(url);
            }
        },tid,activity);
    }

    /**
     * Opens AlibcWebActivity with the item's url and tid as extras; in this file it is reached
     * only from login's success callback.
     */
    private void startAlibcWebActivity(long position_p) {
        Intent intent = new Intent(SearchActivity.this, AlibcWebActivity.class);
        //向下传递url和tid
        intent.putExtra("url", itemArray.get((int) position_p).getPc_click_url());
        intent.putExtra("tid", itemArray.get((int) position_p).getTid());
        startActivity(intent);
    }
//---------------------集成授权登陆-----------
    public void login(final long position_p){
        Toast.makeText(this, "首次访问需授权淘宝...", Toast.LENGTH_SHORT).show();
        // On success the session is stored in BaseApplication.user before the item opens.
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                // Both callbacks return early when activityIsNull() is true, so nothing is shown
                // or started then.
                if (SearchActivity.this.activityIsNull()) {
                    return;
                }
                BaseApplication.user = alibcLogin.getSession();
                Toast.makeText(SearchActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                startAlibcWebActivity(position_p);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (SearchActivity.this.activityIsNull()) {
                    return;
                }
                //登录失败 —— code：错误码  msg：错误信息
                Toast.makeText(SearchActivity.this, "授权失败,请重新授权!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void closeKeyboard(){
        // peekDecorView returns null while no window view exists; in that case nothing is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    view.getWindowToken(), 0);
        }
    }

    //-----------------大家搜索----------------

    protected void dajiaSou() {
        // Errors are ignored and leave sou_dajia_tag empty; each returned word becomes a tag that
        // starts a search when tapped.
        HttpMethods.getInstance().dajiaSou(new Subscriber<String>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                DaJiaSou daJiaSou = gson.fromJson(s, DaJiaSou.class);
                ArrayList<String> result = daJiaSou.getResult();
                initFlowLayoutDatas(sou_dajia_tag,result);
            }
        });

    }

    //-------------取得搜索建议----------
    protected void suggestion(final String word) {
        HttpMethods.getInstance().suggestion(new Subscriber<String>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {
                Suggestion suggestion = gson.fromJson(s, Suggestion.class);
                List<String> result = suggestion.getResult();
                // Each answer replaces the whole list; every entry is what
                // KeywordUtil.matcherSearchTitle builds from Color.GRAY, the suggestion and word.
                xialaDatas.clear();
                for (int i = 0; i < result.size(); i++) {
                    xialaDatas.add(KeywordUtil.matcherSearchTitle(Color.GRAY, result.get(i), word));
                }
                listPopupWindow_adp.notifyDataSetChanged();
            }
        },word);
    }

    /**
     * Shows the history section when the list has entries, whichever FlowLayout is passed, and
     * then rebuilds the tags from scratch so none appear twice.
     */
    private void flowLayoutNotifyDataSetChanged(FlowLayout flt,ArrayList<String> new_his_sou_list) {
        if (new_his_sou_list!=null && new_his_sou_list.size()>0) {
            his_sou_layout.setVisibility(View.VISIBLE);
        }
        flt.removeAllViews();
        initFlowLayoutDatas(flt, new_his_sou_list);
    }
    private void initFlowLayoutDatas(FlowLayout flt, ArrayList<String> list) {//动态标签附加数据源
        // Walks the list backwards, so the last entry, which is the newest search in history,
        // becomes the first tag. Each tag searches for its own text and moves that text to the
        // newest place in history.
        for(int i=list.size()-1;i>=0;i--){
            final TextView tv = (TextView) View.inflate(this, R.layout.sou_tag,null);
            final String text = list.get(i);
            tv.setText(text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keywords = text;
                    showSouContent();
                    hisSouSave(text);
                }
            });
            flt.addView(tv);
        }
    }

    private void showSouContent() {
        // Set false before setText so the watcher treats this change as not typed: no suggestion
        // request, and the result area stays in front.
        TextChangedFromNative = false;
        //默认带出来的搜索结果
        search_edit.setText(keywords);
        // Puts the cursor at the end of the new text.
        search_edit.setSelection(keywords.length());
        ajaxSouContentPre();
        ajaxSouContent();
    }

    /**
     * Readies the screen for a fresh search: hides the keyboard, shows loading, drops pending
     * result requests and items, resets both page counters and totalFlag, and switches to the
     * result area. Callers follow it with ajaxSouContent.
     */
    private void ajaxSouContentPre() {
        //点击之后的显示搜索结果-关闭软键盘
        search_edit.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
        if (prgBarLayout.getVisibility() != View.VISIBLE) {
            prgBarLayout.setVisibility(View.VISIBLE);
        }
        if (no_datas.getVisibility() != View.GONE) {
            no_datas.setVisibility(View.GONE);
        }
        // Unsubscribes pending result requests while keeping souRequests usable for new ones; the
        // items are cleared after this, so no late page of the old search is added.
        souRequests.clear();
        itemArray.clear();
        itemAdpt.notifyDataSetChanged();
        // page 0 makes the next ajaxSouContent ask for page 1, and pageHaoQuan 0 sends onScroll
        // back to ajaxSouContent.
        page = 0;
        pageHaoQuan = 0;
        totalFlag = 0;
        if (words_list.getVisibility() != View.GONE) {
            words_list.setVisibility(View.GONE);
        }
        if (sou_tag.getVisibility() != View.GONE) {
            sou_tag.setVisibility(View.GONE);
        }
        if (sou_index.getVisibility() != View.VISIBLE) {
            sou_index.setVisibility(View.VISIBLE);
        }
    }
    private void ajaxSouContent() {
        // Incremented before the request, so page holds the page just asked for. Example: right
        // after ajaxSouContentPre it becomes 1.
        page++;
        souRequests.add(HttpMethods.getInstance().ajaxSouContent(new Subscriber<String>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The failed page is the next one asked for, and the loading view gives way.
                page--;
                prgBarLayout.setVisibility(View.GONE);
                Toast.makeText(SearchActivity.this, "服务器异常，请尝试刷新.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(String s) {
                Item item = gson.fromJson(s, Item.class);
                ArrayList<itemBody> itms = item.getResult();
                if (itms.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.GONE) {
                        no_datas.setVisibility(View.GONE);
                    }
                    itemArray.addAll(itms);
                    itemAdpt.notifyDataSetChanged();
                    // A page shorter than pageSize ends the first source. Example: with 41 and a
                    // page of 30 items, the 30 are shown and ajaxAliSo asks for its page 1 at
                    // once.
                    if (itms.size() < pageSize) {
                        ajaxAliSo();
                    }
                } else {
                    // An empty page, even the first one, moves straight to ajaxAliSo; the loading
                    // view stays until that answer arrives.
                    ajaxAliSo();
                }
            }
        },page,sort, keywords, cate));
    }

    /**
     * Second source, paged by pageHaoQuan; it is called from ajaxSouContent, and from onScroll
     * once pageHaoQuan is above 0.
     */
    private void ajaxAliSo() {
        pageHaoQuan++;
        souRequests.add(HttpMethods.getInstance().ajaxAliSo(new Subscriber<String>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                secondSourceFailed();
            }

            @Override
            public void onNext(String s) {
                Item item = gson.fromJson(s, Item.class);
                ArrayList<itemBody> itms = item.getResult();
                if (itms.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.GONE) {
                        no_datas.setVisibility(View.GONE);
                    }
                    itemArray.addAll(itms);
                    itemAdpt.notifyDataSetChanged();
                } else if (itemArray.size() < 1) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.VISIBLE) {
                        no_datas.setVisibility(View.VISIBLE);
                    }
                }
            }
        },pageHaoQuan, keywords, who));
    }

    /**
     * Same handling as ajaxAliSo, with the same pageHaoQuan counter and who value, but through
     * HttpMethods.ajaxHaoQuan.
     */
    private void ajaxHaoQuan() {
        pageHaoQuan++;
        souRequests.add(HttpMethods.getInstance().ajaxHaoQuan(new Subscriber<String>(){
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                secondSourceFailed();
            }

            @Override
            public void onNext(String s) {
                Item item = gson.fromJson(s, Item.class);
                ArrayList<itemBody> itms = item.getResult();
                if (itms.size() > 0) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.GONE) {
                        no_datas.setVisibility(View.GONE);
                    }
                    itemArray.addAll(itms);
                    itemAdpt.notifyDataSetChanged();
                } else if (itemArray.size() < 1) {
                    if (prgBarLayout.getVisibility() != View.GONE) {
                        prgBarLayout.setVisibility(View.GONE);
                    }
                    if (no_datas.getVisibility() != View.VISIBLE) {
                        no_datas.setVisibility(View.VISIBLE);
                    }
                }
            }
        },pageHaoQuan, keywords, who));
    }

    //--------------------历史搜索相关排序------------------
    private ArrayList<String> turnListFromStr(String his_sou_str) {
        // Parses the stored JSON array of strings; when Gson yields null, an empty list is used,
        // so callers can add to it.
        ArrayList<String> arrayList = gson.fromJson(his_sou_str,
                new TypeToken<ArrayList<String>>(){}.getType());
        if (arrayList==null) {
            arrayList = new ArrayList<String>();
        }
        return arrayList;
    }
    private void turnStrFromListToSave(String key, ArrayList<String> list) {
        Gson gson = new Gson();
        // Serializes the list as a JSON array and commits it under key at once.
        String str = gson.toJson(list);
        editor.putString(key, str);
        editor.commit();
    }

    private void hisSouSave(String s) {
        //搜索关键词去重且保存到历史搜索记录的数据源
        if (his_sou_list.contains(s)) {
            his_sou_list.remove(s);
            his_sou_list.add(s);
        } else {
            his_sou_list.add(s);
        }
        // Keeps at most 20 entries by dropping the oldest: 20 entries plus a new one make 21, and
        // index 0 goes.
        if (his_sou_list.size()>20) {
            his_sou_list.remove(0);
        }
        turnStrFromListToSave("his_sou_str", his_sou_list);
        flowLayoutNotifyDataSetChanged(sou_his_tag,his_sou_list);
    }

    private void bindShowAndHide(CharSequence s) {
        // Non-empty text shows del_words and the bg_baoyou background on sou_click; empty text
        // hides del_words while keeping its space, and uses the gray background.
        if (s.length() > 0) {
            if (del_words.getVisibility()!=View.VISIBLE) {
                del_words.setVisibility(View.VISIBLE);
            }
            sou_click.setBackgroundResource(R.drawable.bg_baoyou);
        } else {
            if (del_words.getVisibility()!=View.INVISIBLE) {
                del_words.setVisibility(View.INVISIBLE);
            }
            sou_click.setBackgroundResource(R.drawable.bg_radius_gray_9);
        }
        if (TextChangedFromNative) {//判断是否是原生的输入
            // Typed text shows the suggestion list, and an empty field shows sou_tag; text set by
            // showSouContent instead keeps the result area sou_index in front.
            if (s.length() > 0) {
                if (words_list.getVisibility()!=View.VISIBLE) {
                    words_list.setVisibility(View.VISIBLE);
                }
                if (sou_tag.getVisibility()!=View.GONE) {
                    sou_tag.setVisibility(View.GONE);
                }
                if (sou_index.getVisibility()!=View.GONE) {
                    sou_index.setVisibility(View.GONE);
                }
            } else {
                if (sou_tag.getVisibility()!=View.VISIBLE) {
                    sou_tag.setVisibility(View.VISIBLE);
                }
                if (words_list.getVisibility()!=View.GONE) {
                    words_list.setVisibility(View.GONE);
                }
                if (sou_index.getVisibility()!=View.GONE) {
                    sou_index.setVisibility(View.GONE);
                }
            }
        } else {
            if (sou_index.getVisibility()!=View.VISIBLE) {
                sou_index.setVisibility(View.VISIBLE);
            }
            if (words_list.getVisibility()!=View.GONE) {
                words_list.setVisibility(View.GONE);
            }
            if (sou_tag.getVisibility()!=View.GONE) {
                sou_tag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each sort view sets sort, recolors the five views and restarts the search from page 1
        // with the current keywords.
        switch (v.getId()){
            case R.id.tv_jiage:
                sort = "price";
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            case R.id.tv_moren:
                sort = null;
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            case R.id.tv_xiaoliang:
                sort = "hot";
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            case R.id.tv_zhekou:
                sort = "sale";
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
            case R.id.tv_zuixin:
                sort = "new";
                doSetTextCorlos();
                ajaxSouContentPre();
                ajaxSouContent();
                break;
			default:
                break;
        }
    }

    private void doSetTextCorlos() {
        // Highlights the view matching sort: null is tv_moren, sale is tv_zhekou, hot is
        // tv_xiaoliang, new is tv_zuixin, price is tv_jiage. Any other value leaves every color
        // unchanged.
        if (sort == null) {
            setTextCorlos(R.color.xuanzhong, R.color.colorNormal, R.color.colorNormal ,R.color.colorNormal, R.color.colorNormal);
        } else if ("sale".equals(sort)) {
            setTextCorlos(R.color.colorNormal, R.color.xuanzhong, R.color.colorNormal ,R.color.colorNormal, R.color.colorNormal);
        } else if ("hot".equals(sort)) {
            setTextCorlos(R.color.colorNormal, R.color.colorNormal, R.color.xuanzhong ,R.color.colorNormal, R.color.colorNormal);
        } else if ("new".equals(sort)) {
            setTextCorlos(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal ,R.color.xuanzhong, R.color.colorNormal);
        } else if ("price".equals(sort)) {
            setTextCorlos(R.color.colorNormal, R.color.colorNormal, R.color.colorNormal ,R.color.colorNormal, R.color.xuanzhong);
        }
    }

    private void setTextCorlos(int colos1,int colos2, int colos3, int colos4, int colos5) {
        // The five color resource ids go to tv_moren, tv_zhekou, tv_xiaoliang, tv_zuixin and
        // tv_jiage, in that order.
        tv_moren.setTextColor(getResources().getColor(colos1));
        tv_zhekou.setTextColor(getResources().getColor(colos2));
        tv_xiaoliang.setTextColor(getResources().getColor(colos3));
        tv_zuixin.setTextColor(getResources().getColor(colos4));
        tv_jiage.setTextColor(getResources().getColor(colos5));
    }

    /**
     * A failed ajaxAliSo or ajaxHaoQuan page: the same views as an empty answer, and the failed
     * page is the next one asked for.
     */
    private void secondSourceFailed() {
        pageHaoQuan--;
        // no_datas is shown only when the search has no items; otherwise the loaded items stay
        // visible and only the toast appears.
        if (itemArray.size() < 1) {
            prgBarLayout.setVisibility(View.GONE);
            no_datas.setVisibility(View.VISIBLE);
        }
        Toast.makeText(SearchActivity.this, "服务器异常，请尝试刷新.", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // Answers that arrive after the views are unbound are dropped.
        souRequests.unsubscribe();
        super.onDestroy();
    }
}

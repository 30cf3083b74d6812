/*
 * Shows the user's team in three levels. One summary request fills a total count and, for each
 * level, a member count and up to six avatars. Each level can then open a paged list. Every
 * network reply comes back through callback, which picks a binder by the integer tag the request
 * was sent with: 0 for the summary and 1 to 3 for a level's list page. For each level, the more
 * button opens the list and reloads it from page 1, and the collapse button either loads the next
 * page or hides the list, depending on the tag the list binder left on it.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.adapter.TeamListAdapter;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.bean.TeamData;
import com.norronor.redpay.utils.ImageLoaderUtil;
import com.norronor.redpay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listeners and requests are given this, so BaseActivity has to supply the click and
 * request-callback hooks that onClick and callback override here.
 */
public class TeamActivity extends BaseActivity{

    private TextView mTotalCount;
    private TextView mFirstLevelCount;
    /**
     * The six avatar slots of each level are filled in order from that level's head URL array in
     * the summary reply.
     */
    private ImageView mFirstLevelUser1;
    private ImageView mFirstLevelUser2;
    private ImageView mFirstLevelUser3;
    private ImageView mFirstLevelUser4;
    private ImageView mFirstLevelUser5;
    private ImageView mFirstLevelUser6;
    private ImageView mFirstLevelMore;
    private RecyclerView mFirstLevelRecycler;
    private TeamListAdapter mFirstLevelAdapter;
    /**
     * Each level's collapse text view also serves as the next-page button; its view tag (1 or 0,
     * set by the list binder) decides which role a tap takes.
     */
    private TextView mFirstLevelCollapse;
    private TextView mSecondLevelCount;
    private ImageView mSecondLevelUser1;
    private ImageView mSecondLevelUser2;
    private ImageView mSecondLevelUser3;
    private ImageView mSecondLevelUser4;
    private ImageView mSecondLevelUser5;
    private ImageView mSecondLevelUser6;
    private ImageView mSecondLevelMore;
    private RecyclerView mSecondLevelRecycler;
    private TeamListAdapter mSecondLevelAdapter;
    private TextView mSecondLevelCollapse;
    private TextView mThirdLevelCount;
    private ImageView mThirdLevelUser1;
    private ImageView mThirdLevelUser2;
    private ImageView mThirdLevelUser3;
    private ImageView mThirdLevelUser4;
    private ImageView mThirdLevelUser5;
    private ImageView mThirdLevelUser6;
    private ImageView mThirdLevelMore;
    private RecyclerView mThirdLevelRecycler;
    private TeamListAdapter mThirdLevelAdapter;
    private TextView mThirdLevelCollapse;
    /**
     * Page counters for the three lists, starting at 1. They are reset on expand, raised before a
     * next-page request, and read by the request methods when they build the page parameter.
     */
    private int mFirstPage;
    private int mSecondPage;
    private int mThirdPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);

        mTotalCount = (TextView) findViewById(R.id.total_count);
        mFirstLevelCount = (TextView) findViewById(R.id.first_level_count);
        mFirstLevelUser1 = (ImageView) findViewById(R.id.first_level_user_1);
        mFirstLevelUser2 = (ImageView) findViewById(R.id.first_level_user_2);
        mFirstLevelUser3 = (ImageView) findViewById(R.id.first_level_user_3);
        mFirstLevelUser4 = (ImageView) findViewById(R.id.first_level_user_4);
        mFirstLevelUser5 = (ImageView) findViewById(R.id.first_level_user_5);
        mFirstLevelUser6 = (ImageView) findViewById(R.id.first_level_user_6);
        mFirstLevelMore = (ImageView) findViewById(R.id.action_first_level_more);
        mFirstLevelMore.setOnClickListener(this);
        mFirstLevelRecycler = (RecyclerView) findViewById(R.id.first_level_recycler);
        // Each list gets its own vertical LinearLayoutManager and adapter, and nested scrolling is
        // turned off for it; the second and third levels repeat these steps on their own views.
        mFirstLevelRecycler.setLayoutManager(new LinearLayoutManager(this));
        mFirstLevelRecycler.setNestedScrollingEnabled(false);
        mFirstLevelAdapter = new TeamListAdapter(this);
        mFirstLevelRecycler.setAdapter(mFirstLevelAdapter);
        mFirstLevelCollapse = (TextView) findViewById(R.id.action_first_level_collapse);
        mFirstLevelCollapse.setOnClickListener(this);

        mSecondLevelCount = (TextView) findViewById(R.id.second_level_count);
        mSecondLevelUser1 = (ImageView) findViewById(R.id.second_level_user_1);
        mSecondLevelUser2 = (ImageView) findViewById(R.id.second_level_user_2);
        mSecondLevelUser3 = (ImageView) findViewById(R.id.second_level_user_3);
        mSecondLevelUser4 = (ImageView) findViewById(R.id.second_level_user_4);
        mSecondLevelUser5 = (ImageView) findViewById(R.id.second_level_user_5);
        mSecondLevelUser6 = (ImageView) findViewById(R.id.second_level_user_6);
        mSecondLevelMore = (ImageView) findViewById(R.id.action_second_level_more);
        mSecondLevelMore.setOnClickListener(this);
        mSecondLevelRecycler = (RecyclerView) findViewById(R.id.second_level_recycler);
        mSecondLevelRecycler.setLayoutManager(new LinearLayoutManager(this));
        mSecondLevelRecycler.setNestedScrollingEnabled(false);
        mSecondLevelAdapter = new TeamListAdapter(this);
        mSecondLevelRecycler.setAdapter(mSecondLevelAdapter);
        mSecondLevelCollapse = (TextView) findViewById(R.id.action_second_level_collapse);
        mSecondLevelCollapse.setOnClickListener(this);

        mThirdLevelCount = (TextView) findViewById(R.id.third_level_count);
        mThirdLevelUser1 = (ImageView) findViewById(R.id.third_level_user_1);
        mThirdLevelUser2 = (ImageView) findViewById(R.id.third_level_user_2);
        mThirdLevelUser3 = (ImageView) findViewById(R.id.third_level_user_3);
        mThirdLevelUser4 = (ImageView) findViewById(R.id.third_level_user_4);
        mThirdLevelUser5 = (ImageView) findViewById(R.id.third_level_user_5);
        mThirdLevelUser6 = (ImageView) findViewById(R.id.third_level_user_6);
        mThirdLevelMore = (ImageView) findViewById(R.id.action_third_level_more);
        mThirdLevelMore.setOnClickListener(this);
        mThirdLevelRecycler = (RecyclerView) findViewById(R.id.third_level_recycler);
        mThirdLevelRecycler.setLayoutManager(new LinearLayoutManager(this));
        mThirdLevelRecycler.setNestedScrollingEnabled(false);
        mThirdLevelAdapter = new TeamListAdapter(this);
        mThirdLevelRecycler.setAdapter(mThirdLevelAdapter);
        mThirdLevelCollapse = (TextView) findViewById(R.id.action_third_level_collapse);
        mThirdLevelCollapse.setOnClickListener(this);

        // The summary is fetched only after all views are looked up, because its binders write
        // straight into these fields.
        netWorkRequest();
    }

    @Override
    protected void netWorkRequest() {
        super.netWorkRequest();
        RequestParams params = new RequestParams("selectTeamHome.do");
        // Tag 0 sends the reply to bindTeamData through callback.
        HttpRequestManager.sendRequestTask(this, params, 0, this);
    }

    @Override
    public void callback(ResponseData data, int tag) {
        // The base-class handling runs first, then the reply is routed by the tag it was requested
        // with; unknown tags are ignored.
        super.callback(data, tag);
        switch (tag) {
        case 0:
            if (data.isErrorCaught()) {
                Utils.showToast(data.getErrorMessage());
            } else {
                bindTeamData(data.getJsonResult());
            }
            break;
        // If a page request fails, the counter steps back. For example, if page 3 fails,
        // mFirstPage drops from 3 to 2; the collapse tag is still 1 from page 2, so the next tap
        // raises it to 3 again. Math.max keeps a failed page 1 at 1.
        case 1:
            if (data.isErrorCaught()) {
                Utils.showToast(data.getErrorMessage());
                mFirstPage = Math.max(1, mFirstPage - 1); // 这一页没取到，再点时重取
            } else {
                bindFirstTeamListData(data.getJsonResult());
            }
            break;
        // Cases 2 and 3 repeat case 1 for the second and third levels, each with its own page
        // counter and binder.
        case 2:
            if (data.isErrorCaught()) {
                Utils.showToast(data.getErrorMessage());
                mSecondPage = Math.max(1, mSecondPage - 1); // 这一页没取到，再点时重取
            } else {
                bindSecondTeamListData(data.getJsonResult());
            }
            break;
        case 3:
            if (data.isErrorCaught()) {
                Utils.showToast(data.getErrorMessage());
                mThirdPage = Math.max(1, mThirdPage - 1); // 这一页没取到，再点时重取
            } else {
                bindThirdTeamListData(data.getJsonResult());
            }
            break;
        default:
            break;
        }
    }

    private void bindTeamData(JSONObject jsonResult) {
        // optInt gives 0 when allCount is missing or not numeric, so the text then shows a total
        // of 0.
        int allCount = jsonResult.optInt("allCount");
        mTotalCount.setText("团队总人数：" + allCount);
        bindFirstTeamData(jsonResult);
        bindSecondTeamData(jsonResult);
        bindThirdTeamData(jsonResult);
    }

    private void bindFirstTeamData(JSONObject jsonResult) {
        // count1 decides only whether the more button shows. The avatars follow the array length,
        // which need not match the count.
        int count1 = jsonResult.optInt("count1");
        List<String> headUrl1 = new ArrayList<String>();
        // optJSONArray returns null for a missing key, which leaves the list empty and hides all
        // six slots.
        JSONArray headUrlArray1 = jsonResult.optJSONArray("headUrl1");
        if (headUrlArray1 != null) {
            for (int i = 0; i < headUrlArray1.length(); i++) {
                headUrl1.add(headUrlArray1.optString(i));
            }
        }
        mFirstLevelCount.setText(count1 + "人");
        if (count1 > 0) {
            mFirstLevelMore.setVisibility(View.VISIBLE);
        } else {
            mFirstLevelMore.setVisibility(View.INVISIBLE);
        }
        // Slots are filled by index. With 4 URLs, slots 1 to 4 load their images with the default
        // drawable passed in, and slots 5 and 6 turn INVISIBLE, keeping their space in the layout.
        // URLs after the sixth are ignored.
        if (headUrl1.size() > 0) {
            ImageLoaderUtil.displayImage(headUrl1.get(0), mFirstLevelUser1, R.drawable.img_good_default);
        } else {
            mFirstLevelUser1.setVisibility(View.INVISIBLE);
        }
        if (headUrl1.size() > 1) {
            ImageLoaderUtil.displayImage(headUrl1.get(1), mFirstLevelUser2, R.drawable.img_good_default);
        } else {
            mFirstLevelUser2.setVisibility(View.INVISIBLE);
        }
        if (headUrl1.size() > 2) {
            ImageLoaderUtil.displayImage(headUrl1.get(2), mFirstLevelUser3, R.drawable.img_good_default);
        } else {
            mFirstLevelUser3.setVisibility(View.INVISIBLE);
        }
        if (headUrl1.size() > 3) {
            ImageLoaderUtil.displayImage(headUrl1.get(3), mFirstLevelUser4, R.drawable.img_good_default);
        } else {
            mFirstLevelUser4.setVisibility(View.INVISIBLE);
        }
        if (headUrl1.size() > 4) {
            ImageLoaderUtil.displayImage(headUrl1.get(4), mFirstLevelUser5, R.drawable.img_good_default);
        } else {
            mFirstLevelUser5.setVisibility(View.INVISIBLE);
        }
        if (headUrl1.size() > 5) {
            ImageLoaderUtil.displayImage(headUrl1.get(5), mFirstLevelUser6, R.drawable.img_good_default);
        } else {
            mFirstLevelUser6.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same steps as bindFirstTeamData, reading count2 and headUrl2 into the second-level views.
     */
    private void bindSecondTeamData(JSONObject jsonResult) {
        int count2 = jsonResult.optInt("count2");
        List<String> headUrl2 = new ArrayList<String>();
        JSONArray headUrlArray2 = jsonResult.optJSONArray("headUrl2");
        if (headUrlArray2 != null) {
            for (int i = 0; i < headUrlArray2.length(); i++) {
                headUrl2.add(headUrlArray2.optString(i));
            }
        }
        mSecondLevelCount.setText(count2 + "人");
        if (count2 > 0) {
            mSecondLevelMore.setVisibility(View.VISIBLE);
        } else {
            mSecondLevelMore.setVisibility(View.INVISIBLE);
        }
        if (headUrl2.size() > 0) {
            ImageLoaderUtil.displayImage(headUrl2.get(0), mSecondLevelUser1, R.drawable.img_good_default);
        } else {
            mSecondLevelUser1.setVisibility(View.INVISIBLE);
        }
        if (headUrl2.size() > 1) {
            ImageLoaderUtil.displayImage(headUrl2.get(1), mSecondLevelUser2, R.drawable.img_good_default);
        } else {
            mSecondLevelUser2.setVisibility(View.INVISIBLE);
        }
        if (headUrl2.size() > 2) {
            ImageLoaderUtil.displayImage(headUrl2.get(2), mSecondLevelUser3, R.drawable.img_good_default);
        } else {
            mSecondLevelUser3.setVisibility(View.INVISIBLE);
        }
        if (headUrl2.size() > 3) {
            ImageLoaderUtil.displayImage(headUrl2.get(3), mSecondLevelUser4, R.drawable.img_good_default);
        } else {
            mSecondLevelUser4.setVisibility(View.INVISIBLE);
        }
        if (headUrl2.size() > 4) {
            ImageLoaderUtil.displayImage(headUrl2.get(4), mSecondLevelUser5, R.drawable.img_good_default);
        } else {
            mSecondLevelUser5.setVisibility(View.INVISIBLE);
        }
        if (headUrl2.size() > 5) {
            ImageLoaderUtil.displayImage(headUrl2.get(5), mSecondLevelUser6, R.drawable.img_good_default);
        } else {
            mSecondLevelUser6.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same steps as bindFirstTeamData, reading count3 and headUrl3 into the third-level views.
     */
    private void bindThirdTeamData(JSONObject jsonResult) {
        int count3 = jsonResult.optInt("count3");
        List<String> headUrl3 = new ArrayList<String>();
        JSONArray headUrlArray3 = jsonResult.optJSONArray("headUrl3");
        if (headUrlArray3 != null) {
            for (int i = 0; i < headUrlArray3.length(); i++) {
                headUrl3.add(headUrlArray3.optString(i));
            }
        }
        mThirdLevelCount.setText(count3 + "人");
        if (count3 > 0) {
            mThirdLevelMore.setVisibility(View.VISIBLE);
        } else {
            mThirdLevelMore.setVisibility(View.INVISIBLE);
        }
        if (headUrl3.size() > 0) {
            ImageLoaderUtil.displayImage(headUrl3.get(0), mThirdLevelUser1, R.drawable.img_good_default);
        } else {
            mThirdLevelUser1.setVisibility(View.INVISIBLE);
        }
        if (headUrl3.size() > 1) {
            ImageLoaderUtil.displayImage(headUrl3.get(1), mThirdLevelUser2, R.drawable.img_good_default);
        } else {
            mThirdLevelUser2.setVisibility(View.INVISIBLE);
        }
        if (headUrl3.size() > 2) {
            ImageLoaderUtil.displayImage(headUrl3.get(2), mThirdLevelUser3, R.drawable.img_good_default);
        } else {
            mThirdLevelUser3.setVisibility(View.INVISIBLE);
        }
        if (headUrl3.size() > 3) {
            ImageLoaderUtil.displayImage(headUrl3.get(3), mThirdLevelUser4, R.drawable.img_good_default);
        } else {
            mThirdLevelUser4.setVisibility(View.INVISIBLE);
        }
        if (headUrl3.size() > 4) {
            ImageLoaderUtil.displayImage(headUrl3.get(4), mThirdLevelUser5, R.drawable.img_good_default);
        } else {
            mThirdLevelUser5.setVisibility(View.INVISIBLE);
        }
        if (headUrl3.size() > 5) {
            ImageLoaderUtil.displayImage(headUrl3.get(5), mThirdLevelUser6, R.drawable.img_good_default);
        } else {
            mThirdLevelUser6.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are routed by view id. Each level has the same more/collapse pair, handled by the
        // same steps on its own views and counter.
        switch (v.getId()) {
        case R.id.action_first_level_more:
            // This acts only while the list is GONE, so tapping more on an open list sends no
            // second page-1 request.
            if (mFirstLevelRecycler.getVisibility() == View.GONE) {
                mFirstLevelRecycler.setVisibility(View.VISIBLE);
                mFirstLevelCollapse.setVisibility(View.VISIBLE);
                mFirstPage = 1;
                // The adapter is emptied and paging restarts at 1, so reopening after a collapse
                // reloads from the start instead of keeping the earlier pages.
                mFirstLevelAdapter.emptyList();
                requestFirstTeamData();
            }
            break;
        case R.id.action_first_level_collapse:
            // The tag is null until a first page has been bound, and the null check comes first so
            // the Integer is never unboxed from null. A tag of 1 means the last page was full, so
            // the tap fetches the next page; anything else hides the list and this button.
            if (mFirstLevelCollapse.getTag() != null && ((int) mFirstLevelCollapse.getTag() == 1)) {
                // The counter is raised before the request because requestFirstTeamData reads
                // mFirstPage to build its page parameter.
                mFirstPage++;
                requestFirstTeamData();
            } else {
                mFirstLevelRecycler.setVisibility(View.GONE);
                mFirstLevelCollapse.setVisibility(View.GONE);
            }
            break;

        case R.id.action_second_level_more:
            // Second level: same expand steps as the first.
            if (mSecondLevelRecycler.getVisibility() == View.GONE) {
                mSecondLevelRecycler.setVisibility(View.VISIBLE);
                mSecondLevelCollapse.setVisibility(View.VISIBLE);
                mSecondPage = 1;
                mSecondLevelAdapter.emptyList();
                requestSecondTeamData();
            }
            break;
        case R.id.action_second_level_collapse:
            // Second level: same next-page or hide choice, driven by its own tag.
            if (mSecondLevelCollapse.getTag() != null && ((int) mSecondLevelCollapse.getTag() == 1)) {
                mSecondPage++;
                requestSecondTeamData();
            } else {
                mSecondLevelRecycler.setVisibility(View.GONE);
                mSecondLevelCollapse.setVisibility(View.GONE);
            }
            break;

        case R.id.action_third_level_more:
            // Third level: same expand steps as the first.
            if (mThirdLevelRecycler.getVisibility() == View.GONE) {
                mThirdLevelRecycler.setVisibility(View.VISIBLE);
                mThirdLevelCollapse.setVisibility(View.VISIBLE);
                mThirdPage = 1;
                mThirdLevelAdapter.emptyList();
                requestThirdTeamData();
            }
            break;
        case R.id.action_third_level_collapse:
            // Third level: same next-page or hide choice, driven by its own tag.
            if (mThirdLevelCollapse.getTag() != null && ((int) mThirdLevelCollapse.getTag() == 1)) {
                mThirdPage++;
                requestThirdTeamData();
            } else {
                mThirdLevelRecycler.setVisibility(View.GONE);
                mThirdLevelCollapse.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    private void requestFirstTeamData() {
        // All three list requests use selectPageTeam.do. They differ only by the level parameter
        // and by the tag (1, 2 or 3) that callback uses to pick the binder.
        RequestParams params = new RequestParams("selectPageTeam.do");
        params.put("page", String.valueOf(mFirstPage));
        params.put("level", "1");
        // Tag 1 routes the reply to bindFirstTeamListData, or steps mFirstPage back if the request
        // fails.
        HttpRequestManager.sendRequestTask(this, params, 1, this);
    }

    private void bindFirstTeamListData(JSONObject jsonResult) {
        List<TeamData> teamList = new ArrayList<TeamData>();
        // Each element of invitation becomes one TeamData; a missing array gives an empty page.
        JSONArray invitationArray = jsonResult.optJSONArray("invitation");
        if (invitationArray != null) {
            for (int i = 0; i < invitationArray.length(); i++) {
                teamList.add(new TeamData(invitationArray.optJSONObject(i)));
            }
        }
        // The page is handed to the adapter before the button is switched, so the rows appear
        // whichever role the button takes.
        mFirstLevelAdapter.addList(teamList);
        // A page of exactly 10 counts as full. With 23 members, pages 1 and 2 return 10 and set
        // tag 1 with the next-page text, while page 3 returns 3 and sets tag 0 with the collapse
        // text. When the total is a multiple of 10, one more tap fetches an empty page, which then
        // switches the button to collapse.
        if (teamList.size() == 10) {
            mFirstLevelCollapse.setTag(1);
            mFirstLevelCollapse.setText("下一页");
        } else {
            mFirstLevelCollapse.setTag(0);
            mFirstLevelCollapse.setText("收起");
        }
    }

    /**
     * Same request as the first level, with level 2, the second counter and tag 2.
     */
    private void requestSecondTeamData() {
        RequestParams params = new RequestParams("selectPageTeam.do");
        params.put("page", String.valueOf(mSecondPage));
        params.put("level", "2");
        HttpRequestManager.sendRequestTask(this, params, 2, this);
    }

    /**
     * Same binding as bindFirstTeamListData, feeding the second-level adapter and button.
     */
    private void bindSecondTeamListData(JSONObject jsonResult) {
        List<TeamData> teamList = new ArrayList<TeamData>();
        JSONArray invitationArray = jsonResult.optJSONArray("invitation");
        if (invitationArray != null) {
            for (int i = 0; i < invitationArray.length(); i++) {
                teamList.add(new TeamData(invitationArray.optJSONObject(i)));
            }
        }
        mSecondLevelAdapter.addList(teamList);
        if (teamList.size() == 10) {
            mSecondLevelCollapse.setTag(1);
            mSecondLevelCollapse.setText("下一页");
        } else {
            mSecondLevelCollapse.setTag(0);
            mSecondLevelCollapse.setText("收起");
        }
    }

    /**
     * Same request as the first level, with level 3, the third counter and tag 3.
     */
    private void requestThirdTeamData() {
        RequestParams params = new RequestParams("selectPageTeam.do");
        params.put("page", String.valueOf(mThirdPage));
        params.put("level", "3");
        HttpRequestManager.sendRequestTask(this, params, 3, this);
    }

    /**
     * Same binding as bindFirstTeamListData, feeding the third-level adapter and button.
     */
    private void bindThirdTeamListData(JSONObject jsonResult) {
        List<TeamData> teamList = new ArrayList<TeamData>();
        JSONArray invitationArray = jsonResult.optJSONArray("invitation");
        if (invitationArray != null) {
            for (int i = 0; i < invitationArray.length(); i++) {
                teamList.add(new TeamData(invitationArray.optJSONObject(i)));
            }
        }
        mThirdLevelAdapter.addList(teamList);
        if (teamList.size() == 10) {
            mThirdLevelCollapse.setTag(1);
            mThirdLevelCollapse.setText("下一页");
        } else {
            mThirdLevelCollapse.setTag(0);
            mThirdLevelCollapse.setText("收起");
        }
    }

}

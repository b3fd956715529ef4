package com.gardera.daxin.ui_im.activity.group;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.hjq.base.BasePagerAdapter;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.ui_im.adapter.MyGroupTabAdapter;
import com.gardera.daxin.ui_im.fragment.MyCreateJoinGroupFragment;

/**
 * "My groups", opened from the contact tab: two pages, the groups the user created and the groups
 * the user joined. A tap on a group opens its chat (MyCreateJoinGroupFragment does that).
 */
public final class MyGroupsActivity extends AppActivity
        implements MyGroupTabAdapter.OnTabListener, ViewPager.OnPageChangeListener {

    /** Group types of MyCreateJoinGroupFragment: 1 created by me, 2 joined. */
    private static final int GROUP_TYPE_CREATED = 1;
    private static final int GROUP_TYPE_JOINED = 2;

    private RecyclerView mTabView;
    private ViewPager mViewPager;
    private MyGroupTabAdapter mTabAdapter;
    private BasePagerAdapter<MyCreateJoinGroupFragment> mPagerAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyGroupsActivity.class);
        // A context that is not an Activity can only start an activity in a new task. An Activity
        // keeps this screen in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_groups;
    }

    @Override
    protected void initView() {
        mTabView = findViewById(R.id.rv_my_groups_tab);
        mViewPager = findViewById(R.id.vp_my_groups);

        // Page i and tab i are the same list: 0 created, 1 joined.
        mPagerAdapter = new BasePagerAdapter<>(this);
        mPagerAdapter.addFragment(MyCreateJoinGroupFragment.newInstance(GROUP_TYPE_CREATED),
                getString(R.string.s_contact_my_group_create));
        mPagerAdapter.addFragment(MyCreateJoinGroupFragment.newInstance(GROUP_TYPE_JOINED),
                getString(R.string.s_contact_my_group_join));
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(this);

        mTabAdapter = new MyGroupTabAdapter(this);
        mTabView.setAdapter(mTabAdapter);
    }

    @Override
    protected void initData() {
        // Tabs are built from the pager's titles, so their order and count always match the pages.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            mTabAdapter.addItem(String.valueOf(mPagerAdapter.getPageTitle(i)));
        }
        mTabAdapter.setOnTabListener(this);
    }

    @Override
    public boolean onTabSelected(RecyclerView recyclerView, int position) {
        // The page change comes back through onPageSelected, which moves the tab highlight.
        mViewPager.setCurrentItem(position);
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page listener is added in initView before mTabAdapter is created, hence the check.
        if (mTabAdapter != null) {
            mTabAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are taken off, so neither the pager nor the tab adapter calls back into
        // this finished screen.
        mViewPager.removeOnPageChangeListener(this);
        mTabAdapter.setOnTabListener(null);
    }
}

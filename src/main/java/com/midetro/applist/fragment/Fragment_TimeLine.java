/*
 * Shows a paged timeline list backed by the local Realm store. Pages come from API_TimeLine, and
 * onSuccess appends each item to the database. The adapter is built on, or refreshed over, the
 * RealmResults of all stored StTimeLine rows, so the list shows the database rather than only the
 * last response. Pull-to-refresh, a reload requested through Application.instance.bReloadTimeLine,
 * or the bReload argument clears the stored timeline and starts again from page 1. Scrolling near
 * the end requests the next page. m_Page, m_bReloaded and m_bHasNext coordinate paging between
 * onScroll, onRefresh and the two callbacks.
 */
package com.midetro.applist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.activity.Activity_TimeLineDetail;
import com.midetro.applist.adapter.Adapter_TimeLine;
import com.midetro.applist.api.API_TimeLine;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.struct.StTimeLine;

import io.realm.RealmResults;

import java.util.ArrayList;

public class Fragment_TimeLine extends Fragment_Base
        implements SwipeRefreshLayout.OnRefreshListener,
                AdapterView.OnItemClickListener,
                HTTPConnection.ResponseCallback,
                AbsListView.OnScrollListener
{
    private Adapter_TimeLine m_Adapter;

    private SwipeRefreshLayout  m_SwipeRefresh;
    private ListView            m_ListView;
    private ProgressBar         m_Progressbar;
    private String              m_strModuleID;
    /**
     * m_Page is the page last requested. m_bReloaded is true while a scroll-triggered request is
     * outstanding, which blocks further scroll loads. m_bHasNext turns false once a page comes
     * back empty.
     */
    private int                 m_Page        = 1;
    private boolean             m_bReloaded   = false;
    private boolean             m_bHasNext    = true;

    /**
     * Passing the values through setArguments lets them survive recreation of the fragment;
     * onCreateView reads them back.
     */
    public static Fragment_TimeLine newInstance(String moduleid, String title, boolean bReload)
    {
        Fragment_TimeLine fragment = new Fragment_TimeLine();
        Bundle args = new Bundle();
        args.putString("moduleid", moduleid);
        args.putString("title", title);
        args.putBoolean("bReload", bReload);
        fragment.setArguments(args);
        return fragment;
    }

    public Fragment_TimeLine()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);

        m_strModuleID   = getArguments().getString("moduleid");
        boolean bReload = getArguments().getBoolean("bReload");

        m_ListView          = (ListView) view.findViewById(R.id.listview);
        m_Progressbar       = (ProgressBar) view.findViewById(R.id.progress_bar);
        m_SwipeRefresh      = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        m_ListView.setOnItemClickListener(this);
        m_ListView.setOnScrollListener(this);

        m_bHasNext          = true;
        m_bReloaded         = false;

        // With bReload the stored timeline is wiped and page 1 is fetched, and the adapter is
        // created later in onSuccess. Otherwise the list shows what the database already holds,
        // and no request is made until the user refreshes or scrolls.
        if(bReload)
            onRefresh();
        else
        {
            // データベースに保存済みのタイムラインを表示する
            RealmResults<StTimeLine> stList = (RealmResults<StTimeLine>) DBManager.getInstance().getList(StTimeLine.class);
            m_Adapter = new Adapter_TimeLine(getActivity(), R.layout.adapter_timeline, stList);
            m_ListView.setAdapter(m_Adapter);

            m_Progressbar.setVisibility(ProgressBar.GONE);
        }

        m_SwipeRefresh.setOnRefreshListener(this);

        return view;
    }

    /**
     * Requests page m_Page of module m_strModuleID; the answer arrives in onSuccess or onFailed.
     */
    private void getTimeLine()
    {
        API_TimeLine api_TimeLine = new API_TimeLine(this);
        api_TimeLine.getList(m_Page, m_strModuleID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), Activity_TimeLineDetail.class);
        // Rows exist only after an adapter is attached, so m_Adapter is set whenever a row can be
        // clicked.
        intent.putExtra("timelineid", m_Adapter.getItem(position).realmGet$timelineId());
        getActivity().startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The flag is cleared before reloading so the next resume does not reload again. Without a
        // reload the adapter is only told to redraw, which picks up changes to the stored rows.
        if(true == Application.instance.bReloadTimeLine)
        {
            Application.instance.bReloadTimeLine = false;

            // 画面更新の場合は最初から取得しなおす
            onRefresh();
        }
        else
        {
            if (m_Adapter != null)
            {
                m_Adapter.notifyDataSetChanged();
                m_ListView.invalidate();
            }
        }
    }

    @Override
    public void onRefresh()
    {
        m_Page        = 1;
        m_bHasNext    = true;
        m_bReloaded   = false;
        // Replacing the StTimeLine table with an empty list deletes all stored rows, so the live
        // RealmResults behind the adapter empties before page 1 arrives.
        DBManager.getInstance().setDataList(new ArrayList<StTimeLine>(), StTimeLine.class);
        if (m_Adapter != null)
            m_Adapter.notifyDataSetChanged();
        getTimeLine();
    }

    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api)
    {
        m_SwipeRefresh.setRefreshing(false);
        m_Progressbar.setVisibility(ProgressBar.GONE);
        m_bReloaded = false;
        API_TimeLine.Response response = (API_TimeLine.Response) _api.getResponse();

        // An sCount of 0 marks the end of the timeline. It stops scroll loads until a refresh or a
        // failure sets m_bHasNext again.
        if(0 == response.stListResponse.sCount)
            m_bHasNext = false;
        else
        {
            for (StTimeLine stTmp : response.stListResponse.stList)
                DBManager.getInstance().add(stTmp);

            // findAll returns every stored StTimeLine, so the adapter gets the whole accumulated
            // list, not just this page.
            RealmResults<StTimeLine> stList = (RealmResults<StTimeLine>) DBManager.getInstance().getList(StTimeLine.class);

            if (null == m_Adapter)
            {
                m_Adapter = new Adapter_TimeLine(getActivity(), R.layout.adapter_timeline, stList);
                m_ListView.setAdapter(m_Adapter);
            }
            else
            {
                // An IllegalStateException from the refresh is only logged, and the list stays as
                // it was.
                try
                {
                    m_Adapter.notifyDataSetChanged();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api)
    {
        // On failure paging stays enabled and a failed next page is stepped back, so the same page
        // number is asked for again on the next matching scroll.
        if (m_bReloaded)
            m_Page--;
        m_bReloaded = false;
        m_bHasNext  = true;
        m_Progressbar.setVisibility(ProgressBar.GONE);
        m_SwipeRefresh.setRefreshing(false);
    }

    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Loads the next page once the last visible row is within three rows of the end, for
        // example 20 items with rows 10 to 16 visible.
        if(0 != totalItemCount && (totalItemCount - 3) <= (firstVisibleItem + visibleItemCount) &&
                m_bHasNext && true != m_bReloaded)
        {
            m_bReloaded = true;

            // The page advances before the request; onFailed steps it back.
            m_Page++;
            getTimeLine();
        }
    }
}

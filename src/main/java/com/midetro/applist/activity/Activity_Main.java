/*
 * Builds the main screen from the menu rows in the local Realm store: the menu list shows them,
 * and the initial module's timeline fragment fills the content area. A tapped menu item gets its
 * click time recorded and hides the menu. It then either swaps in a timeline fragment, starts
 * another screen, opens a web view, or asks API_Module for free text or links. That reply comes
 * back to onSuccess, which fills text_free or the links list. showContent keeps exactly one of the
 * three content views visible.
 */
package com.midetro.applist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.adapter.Adapter_Menu;
import com.midetro.applist.api.API_Module;
import com.midetro.applist.api.HTTPConnection;
import com.midetro.applist.fragment.Fragment_TimeLine;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StMenu;
import com.midetro.applist.struct.StMenu_LastModified;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Main screen: shows the initial module's timeline, and the menu, whose items open their modules.
 */
public class Activity_Main extends Activity_Base implements View.OnClickListener, AdapterView.OnItemClickListener, HTTPConnection.ResponseCallback {

    private ListView m_MenuList;
    private ListView m_LinksList;
    private Adapter_Menu m_MenuAdapter;
    /**
     * Replaced by each links reply and kept in the same order as the titles given to the links
     * adapter, so a tapped position indexes the matching link; it is empty until a links reply
     * arrives.
     */
    private ArrayList<API_Module.Response.StLinks> m_stLinks = new ArrayList<>();

// Public Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.image_menu).setOnClickListener(this);

        // A caller can pass issetDialog together with dialogMessage to show a one-off message when
        // this screen opens.
        if (getIntent().getBooleanExtra("issetDialog", false)) {
            new AlertDialog.Builder(this).setMessage(getIntent().getStringExtra("dialogMessage")).setPositiveButton("OK", null).show();
        }

        m_MenuList = (ListView) findViewById(R.id.listview_menu);
        // The cast assumes getList hands back live RealmResults for the menu model; the same query
        // is walked again below to find the title.
        m_MenuAdapter = new Adapter_Menu(this, R.layout.adapter_menu, (RealmResults<StMenu>) DBManager.getInstance().getList(StMenu.class));
        m_MenuList.setAdapter(m_MenuAdapter);
        m_MenuList.setOnItemClickListener(this);
        m_LinksList = (ListView) findViewById(R.id.listview_links);
        // Both lists report to this activity, and onItemClick tells them apart by comparing the
        // parent view.
        m_LinksList.setOnItemClickListener(this);

        // The initial module's first page was stored by the splash screen.
        String strModuleID = ResourceManager.getInstance().getPreferenceData().strInitialModule;
        String strTitle = "";
        for (StMenu stMenu : (RealmResults<StMenu>) DBManager.getInstance().getList(StMenu.class)) {
            // compareTo equal to 0 means the ids are equal; if no row matches, strTitle stays ""
            // and the timeline shows with an empty title.
            if (stMenu.realmGet$moduleId().compareTo(strModuleID) == 0) {
                strTitle = stMenu.realmGet$menuTitle();
                break;
            }
        }
        // This first timeline is created with false, while a timeline picked from the menu is
        // created with true.
        showTimeLine(Fragment_TimeLine.newInstance(strModuleID, strTitle, false), strTitle);

        // Opened from a push: show its timeline entry once.
        ResourceManager.StPreferenceData stPref = ResourceManager.getInstance().getPreferenceData();
        // Both the extra and a non-empty stored timeline id are needed; Integer.parseInt throws if
        // the stored id is not a number.
        if (getIntent().getBooleanExtra("pushlaunch", false) && stPref.strPushTimeLineID != null && stPref.strPushTimeLineID.length() != 0) {
            Intent intent = new Intent(this, Activity_TimeLineDetail.class);
            intent.putExtra("timelineid", Integer.parseInt(stPref.strPushTimeLineID));
            intent.putExtra("strPushID", stPref.strPushID);
            startActivity(intent);
            // Clearing both stored ids and committing makes the detail open only once: a later
            // start with pushlaunch finds an empty id and skips this block.
            stPref.strPushID = "";
            stPref.strPushTimeLineID = "";
            ResourceManager.getInstance().commitPreferenceData();
        }
    }

// for View.OnClickListener
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_menu) {
            // Redrawing before the menu is shown lets the rows pick up click times written since
            // the last showing.
            m_MenuAdapter.notifyDataSetChanged();
            m_MenuList.setVisibility(m_MenuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

// for AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == m_LinksList) {
            // Returns before the menu handling below, since m_MenuAdapter positions do not apply
            // to this list.
            openWebView(m_stLinks.get(position).url);
            return;
        }

        StMenu stMenu = m_MenuAdapter.getItem(position);
        // Written before notifyDataSetChanged so the redraw already sees the new click time for
        // this item.
        setClickTime(stMenu.realmGet$sid());
        m_MenuAdapter.notifyDataSetChanged();
        m_MenuList.setVisibility(View.GONE);

        // Any module type not matched below only closes the menu and leaves the current content in
        // place.
        String strType = stMenu.realmGet$moduleType();
        Intent intent = new Intent();
        if (strType.compareTo("timeline") == 0) {
            showTimeLine(Fragment_TimeLine.newInstance(stMenu.realmGet$moduleId(), stMenu.realmGet$menuTitle(), true), stMenu.realmGet$menuTitle());
        } else if (strType.compareTo("free") == 0 || strType.compareTo("links") == 0) {
            ((TextView) findViewById(R.id.text_title)).setText(stMenu.realmGet$menuTitle());
            // This activity is the callback, so the reply arrives in onSuccess; the title is set
            // before the reply, so it changes even if the request fails.
            API_Module api_module = new API_Module(this);
            if (strType.compareTo("free") == 0) {
                api_module.getFree(stMenu.realmGet$moduleId());
            } else {
                api_module.getLinks(stMenu.realmGet$moduleId());
            }
        } else if (strType.compareTo("browser") == 0) {
            openWebView(stMenu.realmGet$url());
        } else if (strType.compareTo("setting") == 0) {
            intent.setClass(this, Activity_Setting.class);
            intent.putExtra("title", stMenu.realmGet$menuTitle());
            startActivity(intent);
        } else if (strType.compareTo("profile") == 0) {
            intent.setClass(this, Activity_Profile.class);
            startActivity(intent);
        } else if (strType.compareTo("parent") == 0) {
            intent.setClass(this, Activity_ParentMember.class);
            intent.putExtra("title", stMenu.realmGet$menuTitle());
            startActivity(intent);
        }
    }

// for HTTPConnection.ResponseCallback
    @Override
    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
        // API_Module has parsed the reply in onConnectionEnd, which comes first.
        API_Module.Response response = ((API_Module) _api).getResponse();
        // A free reply is recognised by a non-null stFree.body; any other successful reply is
        // taken as a links reply.
        if (response.stFree.body != null) {
            TextView text_free = (TextView) findViewById(R.id.text_free);
            text_free.setText(Html.fromHtml(response.stFree.body));
            showContent(R.id.text_free);
        } else {
            // Assigned before the adapter is built so that list positions and m_stLinks stay in
            // step.
            m_stLinks = response.stLinks;
            ArrayList<String> titles = new ArrayList<>();
            for (API_Module.Response.StLinks stLink : m_stLinks) {
                titles.add(stLink.menuTitle);
            }
            m_LinksList.setAdapter(new ArrayAdapter<>(this, R.layout.adapter_links, R.id.text_title, titles));
            showContent(R.id.listview_links);
        }
    }

    /**
     * A failed free or links request shows nothing: the title has already changed but the previous
     * content view stays.
     */
    @Override
    public void onFailed(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
    }

    @Override
    public void onConnectionEnd(HTTPConnection.StResponseData _stData, HTTPConnection _api) {
    }

// Private methods
    private void showTimeLine(Fragment_TimeLine fragment, String strTitle) {
        ((TextView) findViewById(R.id.text_title)).setText(strTitle);
        // replace removes any timeline fragment already in layout_container, so picking another
        // timeline never stacks fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commit();
        showContent(R.id.layout_container);
    }

    // Shows one of the content views and hides the others.
    private void showContent(int sViewID) {
        // An id outside these three hides all of them.
        for (int sID : new int[] {R.id.layout_container, R.id.text_free, R.id.listview_links}) {
            findViewById(sID).setVisibility(sID == sViewID ? View.VISIBLE : View.GONE);
        }
    }

    private void openWebView(String strURL) {
        Intent intent = new Intent(this, Activity_WebView.class);
        intent.putExtra("url", strURL);
        startActivity(intent);
    }

    // Keeps when the menu item was last opened, so Adapter_Menu stops marking it "New".
    private void setClickTime(int sMenuID) {
        // Written in the device's default time zone in this fixed pattern, the form Adapter_Menu
        // compares against.
        String strNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // A linear scan for the record with this menu id; a match is updated inside startUpdate
        // and endUpdate, and the method returns.
        for (StMenu_LastModified stData : (RealmResults<StMenu_LastModified>) DBManager.getInstance().getList(StMenu_LastModified.class)) {
            if (stData.realmGet$id() == sMenuID) {
                DBManager.getInstance().startUpdate();
                stData.realmSet$clickTime(strNow);
                DBManager.getInstance().endUpdate();
                return;
            }
        }
        // Only reached when no record exists yet, so writes made here keep at most one record per
        // menu id.
        StMenu_LastModified stData = new StMenu_LastModified();
        stData.realmSet$id(sMenuID);
        stData.realmSet$clickTime(strNow);
        DBManager.getInstance().add(stData);
    }
}

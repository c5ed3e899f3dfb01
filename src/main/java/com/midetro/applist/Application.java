package com.midetro.applist;

import com.midetro.applist.api.API_Profile;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StProfileList;
import com.igaworks.impl.CommonFrameworkImpl;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's state shared between screens: the profile answers being edited, the question list and
 * the timeline reload request.
 */
public class Application extends android.app.Application
{
    public static Application instance;

    public ArrayList<API_Profile.Response.StQuestions> answers = new ArrayList<>();
    public ArrayList<StProfileList> profileList = new ArrayList<>();
    public boolean bReloadTimeLine = false;

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;

        ResourceManager.initialize(this);
        // The install's id, made on the first start and sent by every API.
        if (ResourceManager.getInstance().getPreferenceData().strUUID.length() == 0)
        {
            ResourceManager.getInstance().getPreferenceData().strUUID = UUID.randomUUID().toString();
            ResourceManager.getInstance().commitPreferenceData();
        }

        CommonFrameworkImpl.setContext(getApplicationContext());
    }
}

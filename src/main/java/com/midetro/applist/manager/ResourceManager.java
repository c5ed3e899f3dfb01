/*
 * Keeps the app's saved settings in one StPreferenceData object held by a lazily created
 * singleton, and copies it to and from the package-named SharedPreferences file. initialize
 * supplies the context and loads the stored values. Callers then change fields on the object from
 * getPreferenceData and call commitPreferenceData to write every field back. Without a context,
 * loading and saving are skipped, so changes stay in memory only.
 */
package com.midetro.applist.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class ResourceManager
{
    private static ResourceManager instance = null;
    private Context m_Context;

    private StPreferenceData m_stPrefData;         // シェアードプリファレンスにセーブするデータ

    public ResourceManager()
    {
    }

    public static ResourceManager getInstance()
    {
        if (instance == null)
            instance = new ResourceManager();

        return instance;
    }

    public static void initialize(Context _Context)
    {
        getInstance().m_Context = _Context;
        getInstance().LoadPreferenceData();
    }

    /**
     * Dropping the instance discards unsaved field changes. The next getInstance starts with no
     * context until initialize runs again.
     */
    public static void Release()
    {
        instance = null;
    }

    // ***************************************************************************
    // ***                        セーブする情報はここから                     ***
    // ***************************************************************************

    public static class StPreferenceData
    {
        public String strUUID;                      //ユーザ識別ID
        public String strDeviceToken;
        public String strCurrentVersion;
        public String strInitialModule;
        public boolean bFirstLaunch;
        public String  strPushID;
        public String  strPushTimeLineID;
        public String  strMigrationPass;
    }

    // 各情報の読み込み
    public void LoadPreferenceData()
    {
        if (m_Context != null)
        {
            if (m_stPrefData == null)
                m_stPrefData = new StPreferenceData();

            // The file is named after the package and opened in private mode, and each key name
            // matches its field name.
            SharedPreferences csPref = m_Context.getSharedPreferences(m_Context.getPackageName(), Context.MODE_PRIVATE);
            m_stPrefData.strUUID             = csPref.getString("strUUID", "");
            m_stPrefData.strDeviceToken      = csPref.getString("strDeviceToken", "");
            m_stPrefData.strCurrentVersion   = csPref.getString("strCurrentVersion", "");
            m_stPrefData.strInitialModule    = csPref.getString("strInitialModule", "");
            // bFirstLaunch defaults to true when it was never saved, and missing strings load as
            // empty strings rather than null.
            m_stPrefData.bFirstLaunch        = csPref.getBoolean("bFirstLaunch", true);
            m_stPrefData.strPushID           = csPref.getString("strPushID", "");
            m_stPrefData.strPushTimeLineID   = csPref.getString("strPushTimeLineID", "");
            m_stPrefData.strMigrationPass   = csPref.getString("strMigrationPass", "");
        }
    }

    // 各情報の取得
    public StPreferenceData getPreferenceData()
    {
        // The object is created here even without a context, so the caller gets a non-null object;
        // it holds nulls and false until a load succeeds.
        if (m_stPrefData == null)
        {
            m_stPrefData = new StPreferenceData();
            LoadPreferenceData();
        }

        return m_stPrefData;
    }

    // 各情報の保存
    public void commitPreferenceData()
    {
        if (m_Context != null)
        {
            if (m_stPrefData == null)
                m_stPrefData = new StPreferenceData();

            SharedPreferences csPref = m_Context.getSharedPreferences(m_Context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor csPreEditor = csPref.edit();
            csPreEditor.putString("strUUID",             m_stPrefData.strUUID);
            csPreEditor.putString("strDeviceToken",      m_stPrefData.strDeviceToken);
            csPreEditor.putString("strCurrentVersion",   m_stPrefData.strCurrentVersion);
            csPreEditor.putString("strInitialModule",    m_stPrefData.strInitialModule);
            csPreEditor.putBoolean("bFirstLaunch",       m_stPrefData.bFirstLaunch);
            csPreEditor.putString("strPushID",           m_stPrefData.strPushID);
            csPreEditor.putString("strPushTimeLineID",   m_stPrefData.strPushTimeLineID);
            csPreEditor.putString("strMigrationPass",    m_stPrefData.strMigrationPass);
            // commit writes synchronously, and every field is written each time, so the in-memory
            // object must be current in all fields before any save.
            csPreEditor.commit();
        }
    }
}

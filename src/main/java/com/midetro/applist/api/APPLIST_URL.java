/*
 * Holds the backend address and the endpoint URLs that the request classes pass to RequestExecute
 * and compare in onSuccess and checkURL.
 */
package com.midetro.applist.api;

public class APPLIST_URL
{
    public static final String DOMAIN             = "https://api.backend.example";

    public static final boolean bSTUB = false;
    /**
     * A relative path, not prefixed with DOMAIN.
     */
    public static final String WEB_MAIN          = "/appli/v269/www/";
    public static final String WEB_PRIVACYPORICY = DOMAIN + "/pp/index.php";

    //////////////////////////////////////////////////////////////
    /**
     * API一覧
     */
    //////////////////////////////////////////////////////////////
    public static final String DIRECTORY_BIZ = DOMAIN + "/native/api/20161206/";
    public static final String DIRECTORY_STUB = DOMAIN + "/native/stub/";
    /**
     * Every API_ constant except API_UPLOADIMAGE is built on this, so changing it moves all of
     * them at once; the values are fixed when the class loads.
     */
    public static final String DIRECTORY     = DIRECTORY_BIZ;

    /**
     * The request classes compare these constants by exact string, so two endpoints must never
     * share a value, or onSuccess would always take the first matching branch.
     */
    public static final String API_GETUSERPROFILE = DIRECTORY + "GetUserProfile.php";
    public static final String API_REGISTUSERPROFILE = DIRECTORY + "RegistUserProfile.php";
    public static final String API_REGISTALLOWPUSH = DIRECTORY + "RegistAllowPush.php";
    public static final String API_PARENTMEMBER = DIRECTORY + "ParentMember.php";

    public static final String API_MODULEFREE = DIRECTORY + "ModuleFree.php";
    public static final String API_GETMENU =  DIRECTORY + "GetMenu.php";
    public static final String API_GETSERVERSTATUS = DIRECTORY + "ServerStatus.php";
    public static final String API_CHECKVERSION = DIRECTORY + "CheckVersion.php";
    public static final String API_APPINFO = DIRECTORY + "AppInfo.php";
    public static final String API_GETPROFILELIST = DIRECTORY + "GetProfileList.php";
    public static final String API_GETTIMELINE = DIRECTORY + "ModuleTimelineList.php";
    public static final String API_GETTIMELINE_DETAIL = DIRECTORY + "ModuleTimelineDetail.php";
    public static final String API_REGISTFAVORITE = DIRECTORY + "RegistIine.php";
    public static final String API_REDISTRATIONTOKEN = DIRECTORY + "RegistDevice.php";
    public static final String API_REDISTOPENPUSH = DIRECTORY + "RegistOpenPushNotify.php";
    public static final String API_REGISTMOVINGDEVICE = DIRECTORY + "RegistMovingDevice.php";
    public static final String API_RESTOREMOVINGDEVICE = DIRECTORY + "RestoreMovingDevice.php";

    public static final String API_MODULELINKS = DIRECTORY + "ModuleLinks.php";

    /**
     * Sits directly under DOMAIN, outside the versioned API directory, so changing DIRECTORY does
     * not affect it.
     */
    public static final String API_UPLOADIMAGE = DOMAIN + "/dbac/RegistProfileImg.php";
}

/*
 * Calls each API wrapper against the test back end and checks both the parsed responses and what
 * they leave in the store or preferences. Every test in the class shares one Recorder. ok() and
 * failed() wait for the current request, require the callbacks "end" then "success" or "failed",
 * and clear the list for the next request. The class also drives HTTPConnection against a local
 * HttpServer to check that answers arrive in request order. It checks that the CustomJsonObject
 * getters turn bad input into empty defaults.
 */
package com.midetro.applist.api;

import static com.midetro.applist.TestSupport.uuid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.midetro.applist.TestSupport;
import com.midetro.applist.TestSupport.Recorder;
import com.midetro.applist.custom.CustomJsonArray;
import com.midetro.applist.custom.CustomJsonObject;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StMenu;
import com.midetro.applist.struct.StProfileList;
import com.midetro.applist.struct.StTimeLineDetail;
import com.midetro.applist.struct.StUserProfile;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiTest
{
    private Backend backend;
    /**
     * One Recorder receives the callbacks of every API object in a test, so its call list must be
     * cleared after each request.
     */
    private final Recorder rec = new Recorder();

    @Before
    public void setUp() throws Exception
    {
        backend = TestSupport.backend();
    }

    /** Waits for onConnectionEnd then onSuccess; returns the body. */
    private String ok()
    {
        rec.await();
        // The callback order is part of the rule: onConnectionEnd must come before onSuccess.
        assertEquals(Arrays.asList("end", "success"), rec.calls);
        rec.calls.clear();
        // The raw body of the latest response, which tests parse themselves where no wrapper field
        // exists.
        return rec.data.m_strResult;
    }

    /** Waits for onConnectionEnd then onFailed. */
    private void failed()
    {
        rec.await();
        assertEquals(Arrays.asList("end", "failed"), rec.calls);
        rec.calls.clear();
    }

    /** Version check (with and without an update), app info with the initial module kept, server status. */
    @Test
    public void appInfoChecksVersionLoadsInfoAndServerStatus()
    {
        API_AppInfo api = new API_AppInfo(rec);
        api.checkVersion();
        ok();
        assertFalse(api.getResponse().stCheckVersion.isNeededUpdate);
        backend.setNewestVersion("9.0.0");
        try
        {
            api.checkVersion();
            ok();
        }
        finally
        {
            backend.setNewestVersion("4.0.3");
        }
        // These checks run after the version is set back, reading the response parsed during the
        // 9.0.0 call.
        assertTrue(api.getResponse().stCheckVersion.isNeededUpdate);
        assertEquals("https://play.google.com/store/apps/details?id=com.aplist", api.getResponse().stCheckVersion.redirectUrl);
        assertEquals("新しいバージョン(9.0.0)があります。アップデートしてください。", api.getResponse().stCheckVersion.dialogMessage);

        api.getInfo();
        ok();
        assertEquals("アプリをご利用いただきありがとうございます。", api.getResponse().dialogMessage);
        assertTrue(api.getResponse().issetDialog);
        Context app = RuntimeEnvironment.getApplication();
        // getInfo must also write the initial module into the package-named preferences, not only
        // into its response.
        assertEquals("101", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("strInitialModule", null));

        api.getServerStatus();
        // The server status call has no parsed field, so its raw body is compared.
        assertEquals("{\"status\":\"ok\"}", ok());
    }

    /** The menu goes to the store: the server's items, then the fixed privacy-policy entry. */
    @Test
    public void menuStoresServerItemsAndPrivacyPolicy()
    {
        new API_Menu(rec).getList();
        ok();
        List<?> menu = DBManager.getInstance().getList(StMenu.class);
        // Nine rows: the server's items followed by the fixed privacy-policy entry, which has sid
        // 999 and sits last.
        assertEquals(9, menu.size());
        StMenu first = (StMenu) menu.get(0);
        assertEquals(1, first.realmGet$sid());
        assertEquals("お知らせ", first.realmGet$title());
        assertEquals("timeline", first.realmGet$moduleType());
        assertEquals("101", first.realmGet$moduleId());
        assertEquals(backend.url() + "/images/red.png", first.realmGet$icon());
        StMenu last = (StMenu) menu.get(8);
        assertEquals(999, last.realmGet$sid());
        assertEquals("個人情報保護方針", last.realmGet$title());
        assertEquals("browser", last.realmGet$moduleType());
    }

    /** Timeline pages (first and past the end), an entry's detail, and a like that a second call takes back. */
    @Test
    public void timelineListsDetailAndTogglesLike()
    {
        API_TimeLine api = new API_TimeLine(rec);
        api.getList(1, "101");
        ok();
        assertEquals(5, api.getResponse().stListResponse.sCount);
        assertEquals(5, api.getResponse().stListResponse.stList.size());
        assertEquals(1012, api.getResponse().stListResponse.stList.get(0).realmGet$timelineId());
        assertEquals("新年のごあいさつ", api.getResponse().stListResponse.stList.get(0).realmGet$title());
        // Page 4 lies beyond the five entries, so both sCount and the list must be empty rather
        // than repeating a page.
        api.getList(4, "101");
        ok();
        assertEquals(0, api.getResponse().stListResponse.sCount);
        assertTrue(api.getResponse().stListResponse.stList.isEmpty());

        api.getDetail(2003);
        ok();
        StTimeLineDetail detail = api.getResponse().stTimeLineDetail;
        assertEquals(2003, detail.realmGet$timelineId());
        assertEquals("秋のイベント", detail.realmGet$title());
        assertEquals("<p>秋のイベントを開催します。</p>", detail.realmGet$body());
        assertEquals("2017-09-01 12:00:00", detail.realmGet$lastModified());
        assertEquals(backend.url() + "/images/red.png", detail.realmGet$imageUrl());
        assertFalse(detail.realmGet$hasFavorite());
        // The count is read from the response, so the like checks hold for any starting number.
        int count = detail.realmGet$favoriteCount();

        api.registFavorite(2003);
        ok();
        assertEquals(2003, api.getResponse().timelineId);
        assertEquals(count + 1, api.getResponse().favoriteCount);
        // A second registFavorite on the same entry takes the like back, so the count returns to
        // its starting value.
        api.registFavorite(2003);
        ok();
        assertEquals(count, api.getResponse().favoriteCount);
    }

    /**
     * Sets the shown answer text and adds one answer entry per id; with no ids only the display
     * text changes.
     */
    private static void answer(API_Profile.Response.StQuestions q, String display, int... ids)
    {
        q.display = display;
        for (int id : ids)
        {
            API_Profile.Response.StQuestions.StAnswers a = new API_Profile.Response.StQuestions.StAnswers();
            a.answerId = id;
            q.stAnswerses.add(a);
        }
    }

    /**
     * Joins answer ids with single spaces; for ids 21 and 24 the builder holds " 21 24" and trim
     * gives "21 24".
     */
    private static String ids(API_Profile.Response.StQuestions q)
    {
        StringBuilder s = new StringBuilder();
        for (API_Profile.Response.StQuestions.StAnswers a : q.stAnswerses)
        {
            s.append(' ').append(a.answerId);
        }
        return s.toString().trim();
    }

    /** Question list; the new member's profile; a registered profile and answers read back; the push flag. */
    @Test
    public void profileListGetRegistAndPush()
    {
        API_Profile api = new API_Profile(rec);
        api.getProfileList();
        ok();
        List<StProfileList> list = api.getResponse().stProfileLists;
        assertEquals(5, list.size());
        String types = "";
        for (StProfileList q : list)
        {
            types += q.questionType + " ";
        }
        // Each type is followed by a space, hence the trailing space in the expected string.
        assertEquals("single multi char text date ", types);
        assertEquals(4, list.get(1).answerses.size());
        assertEquals(12, list.get(0).answerses.get(1).answerId);
        assertEquals("西日本", list.get(0).answerses.get(1).answerTitle);

        api.getProfile();
        ok();
        StUserProfile profile = (StUserProfile) DBManager.getInstance().getData(StUserProfile.class);
        String memberId = profile.realmGet$memberId();
        assertTrue(memberId.startsWith("M1"));
        assertEquals("ゲスト様", profile.realmGet$nickname());
        assertEquals("0000-00-00", profile.realmGet$birthday());
        List<API_Profile.Response.StQuestions> answers = api.getResponse().stQuestionses;
        assertEquals(5, answers.size());

        profile.realmSet$nickname("太郎");
        profile.realmSet$birthday("2000-01-02");
        profile.realmSet$sex(1);
        answer(answers.get(0), "西日本", 12);
        answer(answers.get(1), "スポーツ、旅行", 21, 24);
        // A free-text answer with no ids; after saving it reads back as a single answer with id 0.
        answer(answers.get(2), "ラーメン");
        // The question list from the response is sent with the answers edited in place above.
        api.registProfile(profile, "", false, api.getResponse().stQuestionses);
        ok();
        assertEquals("プロフィールを保存しました。", api.getResponse().stRegistProfile.dialogMessage);

        // A fresh API_Profile reads the profile back, so the values checked come from the server's
        // reply, not from the object that sent them.
        API_Profile again = new API_Profile(rec);
        again.getProfile();
        ok();
        profile = (StUserProfile) DBManager.getInstance().getData(StUserProfile.class);
        assertEquals(memberId, profile.realmGet$memberId());
        assertEquals("太郎", profile.realmGet$nickname());
        assertEquals("2000-01-02", profile.realmGet$birthday());
        assertEquals(1, profile.realmGet$sex());
        answers = again.getResponse().stQuestionses;
        assertEquals("西日本", answers.get(0).display);
        assertEquals("12", ids(answers.get(0)));
        assertEquals("スポーツ、旅行", answers.get(1).display);
        assertEquals("21 24", ids(answers.get(1)));
        assertEquals("ラーメン", answers.get(2).display);
        assertEquals("0", ids(answers.get(2)));

        api.pushInfo(true, false);
        ok();
        API_Profile push = new API_Profile(rec);
        // A separate object reads the push flag, which must be off after the calls above.
        push.pushInfo(false, false);
        ok();
        assertFalse(push.getResponse().stAllowPush.bAllow);
    }

    /** Parent member: an empty id's message, a registered id read back; device move: register, then restore from another uuid. */
    @Test
    public void parentMemberAndMigration()
    {
        API_ParentMember parent = new API_ParentMember(rec);
        // An empty id still ends in onSuccess; the refusal arrives as a dialog message in the
        // response.
        parent.registCode("");
        ok();
        assertTrue(parent.getResponse().issetDialog);
        assertEquals("保護者IDを入力してください。", parent.getResponse().dialogMessage);
        parent.registCode("P123");
        ok();
        assertEquals("保護者ID「P123」を登録しました。", parent.getResponse().dialogMessage);
        parent.getCode();
        ok();
        assertEquals("P123", parent.getResponse().parentId);

        new API_Profile(rec).getProfile();
        ok();
        String memberId = ((StUserProfile) DBManager.getInstance().getData(StUserProfile.class)).realmGet$memberId();
        new API_Migration(rec).registMovingDevice("pw1");
        String reply = ok();
        assertEquals("引き継ぎ情報を登録しました。会員ID: " + memberId, new CustomJsonObject(reply).getString("dialogMessage"));
        // A new random UUID makes the restore come from what looks like another device, while the
        // member id captured earlier identifies the account.
        ResourceManager.getInstance().getPreferenceData().strUUID = UUID.randomUUID().toString();
        new API_Migration(rec).restoreMovingDevice("pw1", memberId);
        reply = ok();
        assertEquals("データを引き継ぎました。会員ID: " + memberId, new CustomJsonObject(reply).getString("dialogMessage"));
    }

    /** A free module's page and a links module's list, parsed by the time onConnectionEnd is passed on. */
    @Test
    public void moduleFreeAndLinks()
    {
        API_Module api = new API_Module(rec);
        api.getFree("201");
        ok();
        assertEquals("ご案内", api.getResponse().stFree.title);
        assertEquals("<h2>ご案内</h2><p>このアプリでは最新のお知らせをお届けします。</p>", api.getResponse().stFree.body);
        api.getLinks("301");
        ok();
        List<API_Module.Response.StLinks> links = api.getResponse().stLinks;
        assertEquals(3, links.size());
        assertEquals("ホームページ", links.get(0).menuTitle);
        assertEquals(backend.url() + "/pages/home.html", links.get(0).url);
        assertEquals(backend.url() + "/pages/faq.html", links.get(2).url);
    }

    /** Device token and push-open reach the back end; an uploaded picture is then served at the replied URL. */
    @Test
    public void deviceTokenOpenPushAndUpload() throws Exception
    {
        API_RegistDeviceToken api = new API_RegistDeviceToken(rec);
        api.registDeviceToken("tok");
        ok();
        assertEquals("tok", backend.deviceToken(uuid()));
        api.openPush("p1");
        ok();
        assertTrue(backend.openedPushIds().contains("p1"));

        // A 300-byte pattern of ii * 7 cut to a byte; for example index 37 gives 259, stored as 3.
        byte[] jpeg = new byte[300];
        for (int ii = 0; ii < jpeg.length; ii++)
        {
            jpeg[ii] = (byte) (ii * 7);
        }
        new API_UploadImage(rec).upload(uuid(), Base64.encodeToString(jpeg, Base64.DEFAULT));
        // The upload reply's "image" field holds the URL where the picture is served.
        String url = new CustomJsonObject(ok()).getString("image");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream())
        {
            // The bytes served must equal the bytes sent, so the Base64 text was decoded without
            // loss.
            assertArrayEquals(jpeg, in.readAllBytes());
        }
    }

    /** A refused connection and a non-2xx reply both reach onFailed after onConnectionEnd. */
    @Test
    public void failuresReachOnFailed() throws Exception
    {
        // The finally block points the applist.server property back at the back end, so later
        // requests in this test reach it again.
        TestSupport.refuseConnections();
        try
        {
            new API_Menu(rec).getList();
            failed();
            new API_RegistDeviceToken(rec).openPush("push");
            failed();
        }
        finally
        {
            System.setProperty("applist.server", backend.url());
        }
        // A failed request leaves no body in the recorder.
        assertNull(rec.data.m_strResult);
        // The failed menu request must store nothing.
        assertTrue(DBManager.getInstance().getList(StMenu.class).isEmpty());

        API_TimeLine api = new API_TimeLine(rec);
        // 9999 stands for the non-2xx case: the back end rejects it, and the detail stays unset.
        api.getDetail(9999);
        failed();
        assertNull(api.getResponse().stTimeLineDetail);
    }

    /** Two requests made back to back are answered in the order they were made, though the first is slower. */
    @Test
    public void requestsAreAnsweredInOrder() throws Exception
    {
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached thread pool lets the slow and fast requests be handled at the same time, so the
        // fast one can finish first on the server side.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange ->
        {
            if (exchange.getRequestURI().getPath().equals("/slow"))
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            // A length of -1 sends headers with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        List<String> answered = new ArrayList<>();
        try
        {
            for (String path : new String[] {"/slow", "/fast"})
            {
                HTTPConnection connection = new HTTPConnection();
                // Each connection gets its own Recorder subclass, and only onSuccess records the
                // path.
                connection.setOnResponseCallBack(new Recorder()
                {
                    @Override
                    public void onSuccess(HTTPConnection.StResponseData _stData, HTTPConnection _api)
                    {
                        answered.add(path);
                    }
                });
                connection.RequestExecute("http://127.0.0.1:" + server.getAddress().getPort() + path, new HTTPConnection.StRequestData());
            }
            TestSupport.waitFor(() -> answered.size() == 2);
        }
        finally
        {
            server.stop(0);
        }
        // Although /fast is answered about 500 ms sooner, the callbacks must come in request
        // order.
        assertEquals(Arrays.asList("/slow", "/fast"), answered);
    }

    /** The JSON wrappers read bad text, missing keys, nulls and wrong types as "" / 0 / false / empty. */
    @Test
    public void customJsonNeverThrows()
    {
        // The cast picks the String constructor, so null text is tested as well as text that is
        // not JSON.
        for (CustomJsonObject bad : new CustomJsonObject[] {new CustomJsonObject("not json"), new CustomJsonObject((String) null)})
        {
            assertEquals("", bad.getString("a"));
            assertEquals(0, bad.getInt("a"));
            assertFalse(bad.getBoolean("a"));
            assertEquals(0, bad.getJSONArray("a").length());
        }
        CustomJsonObject obj = new CustomJsonObject("{\"n\":null,\"s\":\"x\",\"i\":3,\"o\":{},\"list\":[1,{\"k\":\"v\"}]}");
        assertEquals("", obj.getString("n"));
        assertEquals("", obj.getString("missing"));
        assertEquals(0, obj.getInt("n"));
        // A string value such as "x" reads as 0, an int reads as false from getBoolean, and an
        // object read as an array is empty.
        assertEquals(0, obj.getInt("s"));
        assertFalse(obj.getBoolean("n"));
        assertFalse(obj.getBoolean("i"));
        assertEquals(0, obj.getJSONArray("n").length());
        assertEquals(0, obj.getJSONArray("o").length());
        CustomJsonArray list = obj.getJSONArray("list");
        assertEquals(2, list.length());
        // Element 0 is the number 1, not an object, so getJSONObject yields one whose keys read as
        // "".
        assertEquals("", list.getJSONObject(0).getString("k"));
        assertEquals("v", list.getJSONObject(1).getString("k"));
    }
}

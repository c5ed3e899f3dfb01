/*
 * Builds the profile, push-permission and profile-question requests for the backend and parses
 * their JSON replies. Each public request method registers this object as the HTTPConnection
 * callback, fills an StRequestData, records the endpoint in m_strAPI and calls RequestExecute.
 * When a reply arrives, onSuccess uses m_strAPI to pick the matching parser. That parser writes
 * into the shared m_Response (and, for the user profile, into the database) before the caller's
 * own callback runs. Because m_strAPI keeps only the latest endpoint, one instance should have a
 * single request in flight at a time.
 */
package com.midetro.applist.api;

import com.midetro.applist.custom.CustomJsonArray;
import com.midetro.applist.custom.CustomJsonObject;
import com.midetro.applist.manager.DBManager;
import com.midetro.applist.manager.ResourceManager;
import com.midetro.applist.struct.StProfileList;
import com.midetro.applist.struct.StUserProfile;
import com.igaworks.gson.JsonArray;
import com.igaworks.gson.JsonObject;

import java.util.ArrayList;

public class API_Profile extends HTTPConnection implements HTTPConnection.ResponseCallback
{
    /**
     * Endpoint of the most recent request; it is empty until a request method runs, and it is the
     * only thing onSuccess and checkURL use to tell replies apart.
     */
    private String    m_strAPI = "";
    /**
     * Created once and never replaced in this class, so the parsed lists keep growing across
     * successive replies on the same instance.
     */
    private Response  m_Response = new Response();
    /**
     * The caller's listener; every HTTPConnection event is forwarded to it, after any parsing.
     */
    private ResponseCallback m_CallBack;

    public API_Profile(ResponseCallback _ResponseCallBack)
    {
        super();

        m_CallBack = _ResponseCallBack;
    }

    /**
     * Exact string match against the last requested endpoint, so a shared listener can tell which
     * request finished. For example, after getProfile(), checkURL(APPLIST_URL.API_GETUSERPROFILE)
     * is true and any other endpoint gives false. A null argument makes compareTo throw.
     */
    public boolean checkURL(String _url)
    {
        if ( m_strAPI.compareTo(_url) == 0 )
        {
            return true;
        }

        return false;
    }

    @Override
    public Response getResponse()
    {
        return m_Response;
    }

    /**
     * Holder for every reply this class parses; the constructor fills all four fields, so readers
     * need no null check on them.
     */
    public static class Response
    {
        public StAllowPush   stAllowPush;
        public StRegistProfile stRegistProfile;
        public ArrayList<StProfileList> stProfileLists;
        public ArrayList<StQuestions> stQuestionses;

        public static class StAllowPush
        {
            public boolean bAllow;
        }

        public static class StRegistProfile
        {
            public String dialogMessage;
        }

        public static class StQuestions
        {
            public int questionId;
            public ArrayList<StAnswers> stAnswerses;
            public String display;

            /**
             * Starting with an empty list lets registProfile iterate the answers without a null
             * check.
             */
            public StQuestions()
            {
                stAnswerses = new ArrayList<>();
            }

            public static class StAnswers
            {
                public int answerId;
            }
        }

        public Response()
        {
            stAllowPush = new StAllowPush();
            stRegistProfile = new StRegistProfile();
            stProfileLists = new ArrayList<>();
            stQuestionses = new ArrayList<>();
        }
    }

    /**
     * Asks for the profile of the user identified by the UUID saved in preferences; parseJson
     * handles the reply.
     */
    public void getProfile()
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("appId", "YOUR_APP_ID");
        stRequestParams.AddRequestParams("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);

        m_strAPI = APPLIST_URL.API_GETUSERPROFILE;

        RequestExecute(m_strAPI, stRequestParams);
    }

    /**
     * Posts the profile fields plus the chosen answers as indexed form keys. For two questions
     * where the first has answers 5 and 7, the keys run questions[0][questionId],
     * questions[0][answers][0][answerText], questions[0][answers][0][answerId]=5,
     * questions[0][answers][1][answerId]=7, and then questions[1][...]. stQuestionses must not be
     * null.
     */
    public void registProfile(StUserProfile stProfile, String image, boolean bDelete, ArrayList<Response.StQuestions> stQuestionses)
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "POST";
        stRequestParams.AddPostEntiry("appId", "YOUR_APP_ID");
        stRequestParams.AddPostEntiry("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddPostEntiry("parentMemberId", stProfile.realmGet$parentMemberId());
        stRequestParams.AddPostEntiry("enablePush", Boolean.toString(stProfile.realmGet$enablePush()));
        stRequestParams.AddPostEntiry("nickname", stProfile.realmGet$nickname());
        stRequestParams.AddPostEntiry("image", image);
        stRequestParams.AddPostEntiry("sex", stProfile.realmGet$sex());
        stRequestParams.AddPostEntiry("birthday", stProfile.realmGet$birthday());
        stRequestParams.AddPostEntiry("os", "android");

        // removeImage is sent only when true; otherwise the key is absent from the form.
        if ( bDelete == true )
        {
            stRequestParams.AddPostEntiry("removeImage", Boolean.toString(bDelete));
        }
        
        // index and sAnswerIndex restart for each request and each question, and they give the
        // bracketed positions in the keys.
        int index=0;
        for (Response.StQuestions stQuestions : stQuestionses)
        {
            stRequestParams.AddPostEntiry("questions[" + index + "][questionId]", stQuestions.questionId);
            stRequestParams.AddPostEntiry("questions[" + index + "][answers][0][answerText]", stQuestions.display);
            int sAnswerIndex=0;
            for (Response.StQuestions.StAnswers stAnswer : stQuestions.stAnswerses)
            {
                stRequestParams.AddPostEntiry("questions[" + index + "][answers][" + sAnswerIndex + "][answerId]", stAnswer.answerId);
                sAnswerIndex++;
            }
            index++;
        }

        m_strAPI = APPLIST_URL.API_REGISTUSERPROFILE;

        RequestExecute(m_strAPI, stRequestParams);
    }

    /**
     * With bRegist true it posts action regist and the allow flag. With false it posts action get
     * and no flag, so the server only reports the current setting. Either way the reply lands in
     * stAllowPush.bAllow.
     */
    public void pushInfo(boolean bRegist, boolean bAllow)
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "POST";
        stRequestParams.AddPostEntiry("appId", "YOUR_APP_ID");
        stRequestParams.AddPostEntiry("uuid", ResourceManager.getInstance().getPreferenceData().strUUID);
        stRequestParams.AddPostEntiry("action", bRegist == true ? "regist" : "get");

        if ( bRegist == true )
        {
            stRequestParams.AddPostEntiry("allow", Boolean.toString(bAllow));
        }

        m_strAPI = APPLIST_URL.API_REGISTALLOWPUSH;

        RequestExecute(m_strAPI, stRequestParams);
    }

    /**
     * Unlike the other requests, only appId is sent, so the question list does not depend on the
     * user.
     */
    public void getProfileList()
    {
        setOnResponseCallBack(this);

        StRequestData stRequestParams = new StRequestData();
        stRequestParams.m_strProtocol = "GET";
        stRequestParams.AddRequestParams("appId", "YOUR_APP_ID");

        m_strAPI = APPLIST_URL.API_GETPROFILELIST;

        RequestExecute(m_strAPI, stRequestParams);
    }

    /**
     * Parsing runs before the caller's callback, so the listener can read getResponse() already
     * filled. An endpoint with no parser here is simply forwarded.
     */
    @Override
    public void onSuccess(StResponseData _stData, HTTPConnection _api)
    {
        if ( m_strAPI.compareTo(APPLIST_URL.API_GETUSERPROFILE) == 0 )
        {
            parseJson(_stData.m_strResult);
        }
        else if ( m_strAPI.compareTo(APPLIST_URL.API_REGISTALLOWPUSH) == 0 )
        {
            parseJson_AllowPush(_stData.m_strResult);
        }
        else if ( m_strAPI.compareTo(APPLIST_URL.API_REGISTUSERPROFILE) == 0 )
        {
            parseJson_RegistProfile(_stData.m_strResult);
        }
        else if ( m_strAPI.compareTo(APPLIST_URL.API_GETPROFILELIST) == 0 )
        {
            parseJson_ProfileList(_stData.m_strResult);
        }

        m_CallBack.onSuccess(_stData, _api);
    }

    @Override
    public void onFailed(StResponseData _stData, HTTPConnection _api)
    {
        m_CallBack.onFailed(_stData, _api);
    }

    @Override
    public void onConnectionEnd(StResponseData _stData, HTTPConnection _api)
    {
        m_CallBack.onConnectionEnd(_stData, _api);
    }

    /**
     * A null or empty body returns early, leaving both the database and m_Response untouched.
     */
    private void parseJson(String strResult)
    {
        if (strResult == null || strResult.length() == 0)
        {
            return;
        }

        StUserProfile stData = new StUserProfile();

        CustomJsonObject root = new CustomJsonObject(strResult);
        stData.realmSet$nickname(root.getString("nickname"));

        // An empty nickname is replaced by the guest label before saving.
        if ( stData.realmGet$nickname().length() == 0 )
        {
            // nicknameの未値は「ゲスト」が入る
            stData.realmSet$nickname("ゲスト様");
        }

        stData.realmSet$memberId(root.getString("memberId"));
        stData.realmSet$enablePush(root.getBoolean("enablePush"));
        stData.realmSet$image(root.getString("image"));
        stData.realmSet$sex(root.getInt("sex"));
        stData.realmSet$birthday(root.getString("birthday"));
        stData.realmSet$parentMemberId(root.getString("parentMemberId"));
        stData.realmSet$point(root.getInt("point"));

        // The profile is saved before the questions are read, so it stays stored even if reading
        // the question part then throws.
        DBManager.getInstance().setData(stData, StUserProfile.class);

        // Each question and its answer IDs are appended to m_Response.stQuestionses, and earlier
        // entries stay.
        CustomJsonArray questions = root.getJSONArray("questions");

        for (int ii = 0; ii < questions.length(); ii++)
        {
            Response.StQuestions stQuestions = new Response.StQuestions();

            CustomJsonObject question = questions.getJSONObject(ii);

            stQuestions.questionId = question.getInt("questionId");
            stQuestions.display = question.getString("display");

            CustomJsonArray answers = question.getJSONArray("answers");

            for (int jj = 0; jj < answers.length(); jj++)
            {
                Response.StQuestions.StAnswers stAnswers = new Response.StQuestions.StAnswers();

                CustomJsonObject answer = answers.getJSONObject(jj);

                stAnswers.answerId = answer.getInt("answerId");

                stQuestions.stAnswerses.add(stAnswers);
            }

            m_Response.stQuestionses.add(stQuestions);
        }

    }

    private void parseJson_AllowPush(String strResult)
    {
        if (strResult == null || strResult.length() == 0)
        {
            return;
        }

        CustomJsonObject root = new CustomJsonObject(strResult);

        m_Response.stAllowPush.bAllow = root.getBoolean("allow");
    }

    private void parseJson_RegistProfile(String strResult)
    {
        if (strResult == null || strResult.length() == 0)
        {
            return;
        }

        CustomJsonObject root = new CustomJsonObject(strResult);

        m_Response.stRegistProfile.dialogMessage = root.getString("dialogMessage");
    }

    private void parseJson_ProfileList(String strResult)
    {
        if (strResult == null || strResult.length() == 0)
        {
            return;
        }

        CustomJsonObject root = new CustomJsonObject(strResult);

        CustomJsonArray datas = root.getJSONArray("data");

        for (int ii = 0; ii < datas.length(); ii++)
        {
            CustomJsonObject obj = datas.getJSONObject(ii);

            StProfileList stData = new StProfileList();
            stData.questionId = obj.getInt("questionId");
            stData.questionTitle = obj.getString("questionTitle");
            stData.questionType = obj.getString("questionType");

            // The server's answerText value is stored in the answerTitle field.
            CustomJsonArray answers = obj.getJSONArray("answers");

            for (int jj = 0; jj < answers.length(); jj++)
            {
                CustomJsonObject obj_answer = answers.getJSONObject(jj);

                StProfileList.StAnswers stAnswer = new StProfileList.StAnswers();
                stAnswer.answerId = obj_answer.getInt("answerId");
                stAnswer.answerTitle = obj_answer.getString("answerText");

                stData.answerses.add(stAnswer);
            }

            // Entries are appended, so a repeated getProfileList on this instance adds the list
            // again after the earlier copy.
            m_Response.stProfileLists.add(stData);
        }
    }

    private String convertAnswer2Json(ArrayList<Response.StQuestions> stQuestionses)
    {
        String strResult = "";

        if ( stQuestionses == null || stQuestionses.size() == 0 )
        {
            return strResult;
        }

        JsonObject root = new JsonObject();

        int Index=0;

        for ( Response.StQuestions stQuestions : stQuestionses )
        {
            if ( stQuestions.stAnswerses.size() == 0 )
            {
                continue;
            }

            JsonObject Json_question = new JsonObject();

            JsonArray Json_answers = new JsonArray();
            for ( Response.StQuestions.StAnswers stAnswer : stQuestions.stAnswerses )
            {
                JsonObject Json_Answer = new JsonObject();
                Json_Answer.addProperty("answerId", "" + stAnswer.answerId);
                Json_answers.add(Json_Answer);
            }

            Json_question.addProperty("questionId", "" + stQuestions.questionId);
            Json_question.add("answers", Json_answers);

            root.add("" + Index, Json_question);
            Index++;
        }

        strResult = root.toString();

        return strResult;
    }
}

/*
 * Shows one profile question, picked by index from the application-wide profile list, and lets the
 * user answer it. onCreate chooses the input from the question type: a checkable list for "multi"
 * and "single", or one of two edit fields for "char" and "text". Each input is pre-filled from the
 * entry in Application.instance.answers that has the same questionId. onItemClick flips the check
 * flags on the question's own answer objects. onPause turns those flags, or the typed text, back
 * into that answers entry, including its display string. Both the question and the answers entries
 * are objects held by Application.instance, so edits made here outlast the screen without being
 * passed back through an intent.
 */
package com.midetro.applist.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aplist.R;
import com.midetro.applist.Application;
import com.midetro.applist.adapter.Adapter_ProfileDetail;
import com.midetro.applist.api.API_Profile;
import com.midetro.applist.struct.StProfileList;

public class Activity_ProfileDetail extends Activity_Base implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The question being shown, taken by reference from Application.instance.profileList. Its
     * answers' bCheck flags are the live selection state.
     */
    private StProfileList m_ProfileList;
    private ListView m_ListView;
    private Adapter_ProfileDetail m_Adapter;

// Public Overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiledetail);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   // Edit を閉じる
        TextView text_title = (TextView) findViewById(R.id.text_title);
        // Without the "position" extra the index is 0, so the first question in the list is shown.
        int sPosition = getIntent().getIntExtra("position", 0);
        m_ProfileList = Application.instance.profileList.get(sPosition);
        text_title.setText(m_ProfileList.questionTitle);
        findViewById(R.id.image_menu).setVisibility(View.GONE);
        findViewById(R.id.image_back).setVisibility(View.VISIBLE);
        findViewById(R.id.image_back).setOnClickListener(this);
        // compareTo(...) == 0 is a string equality test. A type that matches none of the four
        // values gets no input set up by this method.
        if (m_ProfileList.questionType.compareTo("multi") == 0 || m_ProfileList.questionType.compareTo("single") == 0) {      // question type が multi か single
            // Check
            for (API_Profile.Response.StQuestions stAnswers : Application.instance.answers) {
                if (stAnswers.questionId == m_ProfileList.questionId) {      // 必要なものか
                    for (StProfileList.StAnswers answer : m_ProfileList.answerses) {
                        for (API_Profile.Response.StQuestions.StAnswers data : stAnswers.stAnswerses) {
                            if (data.answerId == answer.answerId) {
                                answer.bCheck = true;
                            }
                        }
                    }
                }
            }
            m_ListView = (ListView) findViewById(R.id.listview);
            m_ListView.setVisibility(View.VISIBLE);
            // The adapter is given the question's own answer list, so the items onItemClick gets
            // by position are the same objects onPause reads.
            m_Adapter = new Adapter_ProfileDetail(this, R.layout.adapter_questiondetail, m_ProfileList.answerses);
            m_ListView.setAdapter(m_Adapter);
            m_ListView.setOnItemClickListener(this);
        } else if (m_ProfileList.questionType.compareTo("char") == 0) {
            findViewById(R.id.text_char).setVisibility(View.VISIBLE);
            for (API_Profile.Response.StQuestions stAnswers : Application.instance.answers) {
                EditText text;
                text = (EditText) findViewById(R.id.text_char);
                // The field shows the answer held for this question, typed in this session or saved.
                if (stAnswers.questionId == m_ProfileList.questionId) {      // 必要なものか
                    text.setText(stAnswers.display);
                }
            }
        } else if (m_ProfileList.questionType.compareTo("text") == 0) {
            // Same lookup as the char branch, but it fills the text_text field instead.
            findViewById(R.id.text_text).setVisibility(View.VISIBLE);
            for (API_Profile.Response.StQuestions stAnswers : Application.instance.answers) {
                EditText text;
                text = (EditText) findViewById(R.id.text_text);
                if (stAnswers.questionId == m_ProfileList.questionId) {      // 必要なものか
                    text.setText(stAnswers.display);
                }
            }
        }
    }

// for View.OnClickListener
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

// for AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's answer object. Its bCheck is changed in place and the adapter is told
        // to redraw.
        StProfileList.StAnswers item = m_Adapter.getItem(position);
        if (m_ProfileList.questionType.compareTo("multi") == 0) {
            // For multi, only the clicked answer toggles and the others keep their state.
            item.bCheck = !item.bCheck ? true : false;  // 選択状態を変更
            m_Adapter.notifyDataSetChanged();
        } else if (m_ProfileList.questionType.compareTo("single") == 0) {
            // The old flag is kept before every flag is cleared, so tapping the checked answer
            // leaves none selected. Example: A is checked; tapping B clears all and sets B, while
            // tapping A again clears all and leaves A false.
            boolean bCheck = item.bCheck;
            for (StProfileList.StAnswers stAnswer : m_ProfileList.answerses) {
                stAnswer.bCheck = false;
            }
            item.bCheck = !bCheck ? true : false;  // 選択状態を変更
            m_Adapter.notifyDataSetChanged();
        }
    }

// Public Methods
    @Override
    public void onPause() {
        // Writes the answer back on every pause, including after the back button's finish. Nothing
        // is stored if answers holds no entry with this questionId.
        super.onPause();
        if (m_ProfileList.questionType.compareTo("char") == 0) {
            EditText text = (EditText) findViewById(R.id.text_char);
            for (API_Profile.Response.StQuestions stAnswers : Application.instance.answers) {
                // Only the first entry with a matching questionId is updated.
                if (m_ProfileList.questionId == stAnswers.questionId) {      // 必要なものか
                    stAnswers.display = text.getText().toString();
                    break;
                }
            }
        } else if (m_ProfileList.questionType.compareTo("text") == 0) {
            EditText text = (EditText) findViewById(R.id.text_text);
            for (API_Profile.Response.StQuestions stAnswers : Application.instance.answers) {
                if (m_ProfileList.questionId == stAnswers.questionId) {      // 必要なものか
                    stAnswers.display = text.getText().toString();
                    break;
                }
            }
        } else if (m_ProfileList.questionType.compareTo("multi") == 0 || m_ProfileList.questionType.compareTo("single") == 0) {
            for (API_Profile.Response.StQuestions stAnswers : Application.instance.answers) {
                if (stAnswers.questionId == m_ProfileList.questionId) {      // 必要なものか
                    // The saved selection is rebuilt from scratch. Old ids are cleared, then one
                    // entry is added per checked answer, in list order.
                    stAnswers.stAnswerses.clear();
                    String strDisplay = "";
                    for (StProfileList.StAnswers stAnswer : m_ProfileList.answerses) {      // 回答を確認する
                        if (stAnswer.bCheck == true) {
                            API_Profile.Response.StQuestions.StAnswers data = new API_Profile.Response.StQuestions.StAnswers();
                            data.answerId = stAnswer.answerId;
                            // The titles are joined with "、" and no leading separator. Example:
                            // with "A" and "C" checked the display is "A、C". With nothing checked,
                            // both display and stAnswerses end up empty.
                            if (strDisplay.length() != 0) {
                                strDisplay += "、";
                            }
                            strDisplay += stAnswer.answerTitle;
                            stAnswers.stAnswerses.add(data);
                        }
                    }
                    stAnswers.display = strDisplay;
                    break;
                }
            }
        }
    }

}

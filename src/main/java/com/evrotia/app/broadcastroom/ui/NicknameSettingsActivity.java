/*
 * Lets the user choose a display nickname and keeps a history of past nicknames. onCreate loads
 * the history from NicknameStore into the list that NicknameAdapter shows, then attaches
 * listeners. Tapping a history row copies its nickname into the input, and a TextWatcher trims
 * input whose weighted length is over 10. Submit records the nickname in the store and in the
 * "app_prefs" preferences, and clear empties both the store and the shown list. The store is
 * opened in onCreate and closed in onDestroy.
 */
package com.evrotia.app.broadcastroom.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evrotia.app.broadcastroom.R;
import com.evrotia.app.broadcastroom.adapter.NicknameAdapter;
import com.evrotia.app.broadcastroom.data.NicknameStore;
import com.evrotia.app.broadcastroom.model.UserInfo;

import java.util.ArrayList;

public class NicknameSettingsActivity extends Activity {

    private Button backButton;
    private EditText nicknameInput;
    private Button submitButton;
    private Button clearHistoryButton;
    private ListView historyList;
    private NicknameStore historyStore;
    /**
     * The adapter is built on this same list object, and loadAll writes into it, so a change shows
     * only after notifyDataSetChanged.
     */
    private ArrayList<UserInfo> history = new ArrayList<UserInfo>();
    private NicknameAdapter historyAdapter;
    private TextWatcher nicknameWatcher;
    private SharedPreferences prefs;
    /**
     * One editor is taken in onCreate and reused for every submit.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_nickname);
        backButton = (Button) findViewById(R.id.nickname_settings_back);
        nicknameInput = (EditText) findViewById(R.id.nickname_input);
        submitButton = (Button) findViewById(R.id.nickname_submit);
        historyList = (ListView) findViewById(R.id.nickname_history);
        clearHistoryButton = (Button) findViewById(R.id.nickname_clear_history);
        prefs = this.getSharedPreferences("app_prefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        historyStore = new NicknameStore(this);
        historyStore.loadAll(history);
        historyAdapter = new NicknameAdapter(this, history);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tmpName = history.get(position).nickname;
                nicknameInput.setText(tmpName);
                nicknameInput.setSelection(tmpName.length());
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NicknameSettingsActivity.this.finish();
            }
        });
        nicknameWatcher = new TextWatcher() {

            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor position after the edit marks where trimming starts, and characters
                // are cut backwards from there, so the newest typed or pasted text goes first.
                selectionStart = nicknameInput.getSelectionStart();
                selectionEnd = nicknameInput.getSelectionEnd();

                // The watcher is removed while s is edited, because each delete would otherwise
                // call afterTextChanged again from inside itself. It is added back once the text
                // fits.
                nicknameInput.removeTextChangedListener(nicknameWatcher);

                // Each pass drops the character before the cursor and moves the cursor back one.
                // Example: 20 ASCII letters weigh 10 and pass, but a 21st letter makes 10.5, which
                // rounds to 11, so that letter is removed.
                while (byteLength(s.toString()) > 10L) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }
                nicknameInput.setSelection(selectionStart);
                nicknameInput.addTextChangedListener(nicknameWatcher);
            }

            /**
             * 计算字符长度，英文、数字、符号为1/2个字符长度，汉字为1个长度，
             * 如果有小数则元素+1
             */
            private long byteLength(String str) {

                double length = 0.0;
                for (int i = 0; i < str.length(); i++) {
                    int tmp = str.charAt(i);
                    // Chars with codes 1 to 126 weigh half and every other char, including codes 0
                    // and 127, weighs one. Math.round rounds halves up: 3 ASCII chars plus 1
                    // Chinese char give 2.5, which becomes 3.
                    if (tmp > 0 && tmp < 127) {
                        length += 0.5;
                    } else {
                        length++;
                    }
                }
                return Math.round(length);
            }
        };
        nicknameInput.addTextChangedListener(nicknameWatcher);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String nickname = nicknameInput.getText().toString();
                // Blank or whitespace-only input and the literal "3G网友" are ignored without
                // feedback, and nothing is stored or saved.
                if (!"".equals(nickname.trim()) && !"3G网友".equals(nickname)) {
                    historyStore.insert(new UserInfo(nickname));
                    // After the insert, the list is reloaded from the store instead of having the
                    // new entry added to it directly.
                    historyStore.loadAll(history);
                    nicknameInput.setText("");
                    historyAdapter.notifyDataSetChanged();

                    prefsEditor.putString("nickname", nickname);
                    // commit writes synchronously, under the "nickname" key.
                    prefsEditor.commit();
                    Toast.makeText(NicknameSettingsActivity.this, "昵称设置成功！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                historyStore.clearAll();
                history.clear();
                historyAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyStore != null) {
            historyStore.close();
        }
    }
}

/*
 * Shows the sign-up form and checks that an ID and matching passwords were entered. It submits ID,
 * password and birth year as a form-encoded POST through SignupRequest. On HTTP 200 it opens
 * LoginActivity and finishes. On any other status it stays, shows a toast and keeps what the user
 * entered.
 */
package com.dev.ipmat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dev.ipmat.Network.MyNetworkRequest;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_main);
        InitializeLayout();
    }

    public void InitializeLayout() {
        //네비게이션 제스쳐 설정
        DrawerSetter ds = new DrawerSetter(this);
        ds.setAuto();

        ImageView loginLogo = findViewById(R.id.login_logo);
        loginLogo.setImageResource(R.mipmap.ic_launcher_dm_icon_light);

        Spinner spin = findViewById(R.id.birthYearInput);
        List<String> years = new ArrayList<String>();
        // Upper bound is exclusive, so the list runs from 1950 through 2018, 69 entries.
        for (int i = 1950; i < 2019; i++) {
            years.add(Integer.toString(i));
        }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.activity_sign_up_spinner, R.id.spinnerTemp,
                years);
        spin.setAdapter(adapter);
        // getPosition matches "2000" by equals, so the spinner opens at index 50 (2000 − 1950).
        spin.setSelection(adapter.getPosition("2000"));

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //회원가입 버튼
        AppCompatButton signUpButton = findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //인풋에 입력된 값들을 가져옴
                EditText idInput = findViewById(R.id.idInput);
                EditText pwInput = findViewById(R.id.pwInput);
                EditText pwConfirmInput = findViewById(R.id.pwConfirmInput);
                Spinner birthYearInput = findViewById(R.id.birthYearInput);

                //value들을 String, int로 변환
                String id = idInput.getText().toString();
                String pw = pwInput.getText().toString();
                String pwConfirm = pwConfirmInput.getText().toString();
                // The selected item is one of the year strings added above, so it parses directly,
                // e.g. "2000" becomes 2000.
                int birthYear = Integer.parseInt((String) birthYearInput.getSelectedItem());

                //모든 값이 올바르게 입력되었는지 확인
                if ((!id.equals("") && !pw.equals("")) && (pw.equals(pwConfirm))) {
                    String url = MainActivity.signUpAPI;
                    System.out.println(MainActivity.signUpAPI);
                    new SignupRequest(url,"POST",id,pw,birthYear).execute();
                } else {
                    if (id.equals("")) {
                        idInput.requestFocus();
                        Toast.makeText(getApplicationContext(), "아이디를 입력해주세요!", Toast.LENGTH_SHORT).show();
                    } else if (pw.equals("")) {
                        pwInput.requestFocus();
                        Toast.makeText(getApplicationContext(), "비밀번호를 입력해주세요!", Toast.LENGTH_SHORT).show();
                    } else if (!pw.equals(pwConfirm)) {
                        // A mismatch moves focus to the first password field, not to the
                        // confirmation field.
                        pwInput.requestFocus();
                        Toast.makeText(getApplicationContext(), "비밀번호를 한 번더 확인해주세요!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }

    /**
     * Inner class, so onPostExecute can start activities and finish this screen directly.
     */
    public class SignupRequest extends MyNetworkRequest {
        public String id;
        public String pw;
        public int birthYear;

        public SignupRequest(String url, String method, String id, String pw, int birthYear) {
            // ID and password go through Uri.encode so characters such as & or = cannot split the
            // body, e.g. the ID a&b is sent as id=a%26b. The year is numeric and appended as is.
            super(url, method, "id="+Uri.encode(id)+"&pw="+Uri.encode(pw)+"&birthYear="+birthYear);
            this.id = id;
            this.pw = pw;
            this.birthYear = birthYear;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // status is inherited from MyNetworkRequest; any value other than 200 is reported as a
            // failed sign-up, with the ID in the message.
            if (status == 200) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
                // The toast uses the application context, so it still appears after this activity
                // finishes.
                Toast.makeText(getApplicationContext(), id + " 라는 ID로 가입이 되셨습니다.\n이제 맛있게 입맛을 다셔보세요!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), id + "아이디가 중복되었으려나요?\n가입이 되지 않네요.\n다른 정보로 가입해보세요.", Toast.LENGTH_LONG).show();
            }
        }
    }

}

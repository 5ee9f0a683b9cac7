package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.meltetro.lairunfish.base.MyApplication;
import com.meltetro.lairunfish.ui.login.LoginActivity;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startShowsSavedAccountAndRememberBox() {
        SharePreferenceUtilDaoFactory sp = SharePreferenceUtilDaoFactory.getInstance(RuntimeEnvironment.getApplication());
        sp.put("ACCOUT", "13800000001");
        sp.put("PASSWORD", "secret1");
        sp.put("is_remember_the_password", true);

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("13800000001", ((EditText) a.findViewById(R.id.et_account)).getText().toString());
        assertEquals("secret1", ((EditText) a.findViewById(R.id.et_password)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.cb_remember_the_password)).isChecked());
        assertEquals("软件版本：v1.0", ((TextView) a.findViewById(R.id.tv_versions)).getText().toString());
    }
}

/*
 * Checks that a first start with no saved login leads from MainActivity to LoginActivity, and that
 * its user and password fields exist.
 */
package com.dorratra.hybsc;

import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWithoutStoredLoginShowsLoginScreen() {
		MainActivity main = AppDriver.start();
		LoginActivity login = AppDriver.next(main, LoginActivity.class);
		assertNotNull((EditText) login.findViewById(R.id.login_mid_user_txt));
		assertNotNull((EditText) login.findViewById(R.id.login_mid_pwd_txt));
	}
}

package com.brimerex.haogames.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimerex.ghzg.haogames.HaoGamesActivity;
import com.brimerex.haogames.sdk.bean.TokenBean;
import com.brimerex.haogames.sdk.bean.VisitorBean;
import com.brimerex.haogames.sdk.callback.OnAccountCallback;
import com.brimerex.haogames.sdk.callback.OnActionCallback;
import com.brimerex.haogames.sdk.core.HaoGamesClient;
import com.brimerex.haogames.sdk.core.PrefsStore;
import com.brimerex.haogames.sdk.dialog.AccountLoginDialog;
import com.brimerex.haogames.sdk.dialog.ModifyPasswordDialog;
import com.brimerex.haogames.sdk.dialog.RegisterDialog;
import com.brimerex.haogames.sdk.dialog.ReminderDialog;
import com.brimerex.haogames.sdk.dialog.SingleInputDialog;
import com.brimerex.haogames.sdk.dialog.VerificationEmailDialog;
import com.brimerex.haogames.sdk.provider.UserProvider;
import com.brimerex.haogames.sdk.provider.VisitorProvider;
import com.brimerex.haogames.sdk.utils.Constants;
import com.brimerex.haogames.sdk.utils.ToastUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.SdkBackend;

public class AccountTest extends GameTestBase {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> savedAccounts() {
        List<String> names = new ArrayList<>();
        for (VisitorBean v : VisitorProvider.getVisitors()) {
            names.add(v.account);
        }
        return names;
    }

    private static AccountLoginDialog loginDialog() throws Exception {
        HaoGamesActivity.Login();
        return awaitShown(AccountLoginDialog.class);
    }

    @Test
    public void loginByAccountFromTheDialog() throws Exception {
        String email = unique("login");
        SdkBackend.Account account = backend.addAccount(email, email, ToastUtils.encryptPassword("secret1"));
        AccountLoginDialog dialog = loginDialog();
        type(dialog, R.id.et_account, email);
        type(dialog, R.id.et_password, "secret1");
        click(dialog, R.id.btn_login);

        String result = awaitScript("SDKmanger.loginReult(");
        assertTrue(result, result.contains("\"openid\":\"" + account.openid + "\""));
        assertFalse(dialog.isShowing());
        assertEquals(account.openid, PrefsStore.getInstance().getString(Constants.openIdKey));
        assertNotNull(PrefsStore.getInstance().getObject(Constants.tokenKey, TokenBean.class).access_token);
        assertEquals(email, VisitorProvider.getVisitors().get(0).account);
        waitFor(() -> UserProvider.getUser() != null);
        assertEquals(email, UserProvider.getUser().email);
        assertNull(shown(SingleInputDialog.class));
        // HaoButton takes the platform button style, as a Button does.
        assertNotNull(dialog.findViewById(R.id.btn_login).getBackground());
    }

    @Test
    public void loginWhenLoggedInSendsTheUserInfo() throws Exception {
        String email = unique("again");
        SdkBackend.Account account = loggedIn(email, "secret1");
        HaoGamesActivity.Login();

        String result = awaitScript("SDKmanger.loginReult(");
        assertTrue(result, result.contains("\"email\":\"" + email + "\""));
        assertTrue(result, result.contains("\"openid\":\"" + account.openid + "\""));
        assertNull(shown(AccountLoginDialog.class));
    }

    @Test
    public void loginDialogRefusesANonEmailAccountAndAWrongPassword() throws Exception {
        String email = unique("wrong");
        backend.addAccount(email, email, ToastUtils.encryptPassword("secret1"));
        AccountLoginDialog dialog = loginDialog();
        type(dialog, R.id.et_account, "player01");
        type(dialog, R.id.et_password, "secret1");
        click(dialog, R.id.btn_login);
        awaitToast(string(R.string.keep_email_rule));
        assertTrue(dialog.isShowing());

        dialog = loginDialog();
        type(dialog, R.id.et_account, email);
        type(dialog, R.id.et_password, "secret2");
        click(dialog, R.id.btn_login);
        awaitToast("Incorrect account or password");
        assertTrue(dialog.isShowing());
        assertFalse(UserProvider.isLoggedIn());
    }

    @Test
    public void registerFromTheLoginDialog() throws Exception {
        String email = unique("register");
        AccountLoginDialog login = loginDialog();
        click(login, R.id.text_register);
        RegisterDialog register = awaitShown(RegisterDialog.class);
        type(register, R.id.et_account, email);
        type(register, R.id.et_password, "secret1");
        click(register, R.id.btn_register);

        String result = awaitScript("SDKmanger.loginReult(");
        assertTrue(result, result.contains("\"email\":\"" + email + "\""));
        assertEquals(ToastUtils.encryptPassword("secret1"), backend.account(email).password);
        assertTrue(UserProvider.isLoggedIn());
        assertFalse(register.isShowing());
        assertFalse(login.isShowing());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        // The '+' reaches the server only when the GET query is URL-encoded.
        String email = unique("forgot+");
        backend.addAccount(email, email, ToastUtils.encryptPassword("secret1"));
        for (String typed : new String[]{"forgot.mail.example", email}) {
            click(loginDialog(), R.id.text_forget);
            type(awaitShown(VerificationEmailDialog.class), R.id.et_email, typed);
            click(shown(VerificationEmailDialog.class), R.id.tv_send);
        }
        awaitToast(string(R.string.keep_email_rule));
        VerificationEmailDialog verify = shown(VerificationEmailDialog.class);
        click(verify, R.id.tv_send);
        TextView send = verify.findViewById(R.id.tv_send);
        waitFor(() -> "60s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        assertTrue(verify.isShowing());
        type(verify, R.id.et_code, backend.lastCode(email));
        click(verify, R.id.btn_confirm);

        ModifyPasswordDialog modify = awaitShown(ModifyPasswordDialog.class);
        assertFalse(verify.isShowing());
        type(modify, R.id.et_pwd_first, "newpass1");
        type(modify, R.id.et_pwd_second, "newpass2");
        click(modify, R.id.btn_confirm);
        awaitToast(string(R.string.keep_the_same_password));

        long clicked = System.currentTimeMillis();
        // The same button takes a second click only after ThrottleClickListener's 300 ms.
        waitFor(() -> System.currentTimeMillis() - clicked > 300);
        type(modify, R.id.et_pwd_second, "newpass1");
        click(modify, R.id.btn_confirm);
        awaitToast(string(R.string.modify_password_success_tips));
        assertEquals(ToastUtils.encryptPassword("newpass1"), backend.account(email).password);
        assertFalse(modify.isShowing());
    }

    @Test
    public void savedAccountsArePickedAndDeleted() throws Exception {
        String first = unique("saved");
        String second = unique("saved");
        loggedIn(first, "secret1");
        HaoGamesActivity.clearCount();
        loggedIn(second, "secret2");
        HaoGamesActivity.clearCount();
        AccountLoginDialog dialog = loginDialog();
        assertEquals(second, text(dialog, R.id.et_account));
        assertEquals("secret2", text(dialog, R.id.et_password));

        click(dialog, R.id.iv_account_expand);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(first, text(row, R.id.text_account));
        String time = ToastUtils.formatTime(VisitorProvider.getVisitors().get(1).timestamp, "yyyy-MM-dd HH:mm:ss");
        assertEquals(string(R.string.last_login_time, time), text(row, R.id.text_last_time));

        click(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete));
        click(awaitShown(ReminderDialog.class), R.id.btn_right);
        assertEquals(Arrays.asList(first), savedAccounts());
        assertTrue(popup.isShowing());
        click(list.getAdapter().getView(0, null, list));
        assertFalse(popup.isShowing());
        assertEquals(first, text(dialog, R.id.et_account));
        assertEquals("secret1", text(dialog, R.id.et_password));

        dialog = loginDialog();
        click(dialog, R.id.iv_account_expand);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        list = popup.getContentView().findViewById(R.id.listView);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete));
        click(awaitShown(ReminderDialog.class), R.id.btn_right);
        assertTrue(savedAccounts().isEmpty());
        assertFalse(popup.isShowing());
        assertEquals("", text(dialog, R.id.et_account));
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_account_expand).getVisibility());
    }

    @Test
    public void savedAccountsAreOrderedNewestFirst() throws Exception {
        // 32 accounts, saved out of order: a list that long is sorted by merging runs.
        List<String> newestFirst = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            VisitorBean visitor = new VisitorBean("a" + i, "salt" + i);
            visitor.timestamp = 1000 + i * 15 % 32;
            VisitorProvider.saveVisitor(visitor);
            // 15 * 15 % 32 == 1, so the account saved with time 1000 + 31 - i is a((31 - i) * 15 % 32).
            newestFirst.add("a" + (31 - i) * 15 % 32);
        }
        assertEquals(newestFirst, savedAccounts());

        VisitorProvider.saveVisitor(new VisitorBean("a1", "fresh"));
        assertEquals("a1", savedAccounts().get(0));
        assertEquals("fresh", VisitorProvider.getVisitors().get(0).salt);
    }

    @Test
    public void visitorLogsInAndAgainFromTheLoginDialog() throws Exception {
        final String[] result = new String[1];
        HaoGamesClient.getInstance().visitorLogin(new OnActionCallback() {
            @Override
            public void onSuccess(String response) {
                result[0] = response;
            }
        });
        waitFor(() -> result[0] != null && !VisitorProvider.getVisitors().isEmpty() && UserProvider.isLoggedIn());
        VisitorBean visitor = VisitorProvider.getVisitors().get(0);
        SdkBackend.Account account = backend.account(visitor.account);
        assertEquals(account.password, visitor.salt);

        HaoGamesActivity.clearCount();
        AccountLoginDialog dialog = loginDialog();
        assertEquals(visitor.account, text(dialog, R.id.et_account));
        click(dialog, R.id.btn_login);
        String login = awaitScript("SDKmanger.loginReult(");
        assertTrue(login, login.contains("\"openid\":\"" + account.openid + "\""));
        assertEquals(visitor.salt, backend.last("guser/login_v0320").params.get("password"));
    }

    @Test
    public void mobileRegisterAndLogin() throws Exception {
        final String mobile = String.valueOf(System.nanoTime() % 1000000000L);
        final List<String> results = new ArrayList<>();
        OnActionCallback callback = new OnActionCallback() {
            @Override
            public void onSuccess(String response) {
                results.add(response);
            }
        };
        HaoGamesClient.getInstance().mobileRegister(mobile, backend.smsCode(mobile), callback);
        waitFor(() -> results.size() == 1);
        assertTrue(results.get(0), results.get(0).contains("\"mobile\":\"" + mobile + "\""));
        String openid = backend.account(mobile).openid;
        assertEquals(openid, UserProvider.getUser().openid);

        HaoGamesActivity.clearCount();
        HaoGamesClient.getInstance().mobileLogin(mobile, backend.smsCode(mobile), callback);
        waitFor(() -> results.size() == 2 && UserProvider.isLoggedIn());
        assertEquals(openid, UserProvider.getUser().openid);
    }

    @Test
    public void logoutAndSwitchAccount() throws Exception {
        final int[] logouts = new int[1];
        HaoGamesClient.getInstance().registerAccountCallback(new OnAccountCallback() {
            @Override
            public void onLogout() {
                logouts[0]++;
            }
        });
        for (boolean change : new boolean[]{false, true}) {
            loggedIn(unique("logout"), "secret1");
            logouts[0] = 0;
            if (change) {
                HaoGamesActivity.changeCount();
                awaitScript("SDKmanger.changeCount()");
            } else {
                HaoGamesActivity.clearCount();
            }
            assertNull(UserProvider.getUser());
            assertNull(PrefsStore.getInstance().getString(Constants.tokenKey));
            assertNull(PrefsStore.getInstance().getString(Constants.openIdKey));
            assertTrue(logouts[0] > 0);
        }
    }

    @Test
    public void loginWithoutEmailBindsOne() throws Exception {
        String name = unique("noemail");
        String email = unique("bound");
        backend.addAccount(name, null, ToastUtils.encryptPassword("secret1"));
        AccountLoginDialog dialog = loginDialog();
        type(dialog, R.id.et_account, name);
        type(dialog, R.id.et_password, "secret1");
        click(dialog, R.id.btn_login);

        SingleInputDialog bind = awaitShown(SingleInputDialog.class);
        type(bind, R.id.et_input, email);
        click(bind, R.id.bt_submit);
        waitFor(() -> !bind.isShowing());
        assertEquals(email, UserProvider.getUser().email);
        assertEquals(email, backend.account(name).email);
    }
}

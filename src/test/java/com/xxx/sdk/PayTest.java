/*
 * Runs the SDK's pay flow against the stub server: a logged-in user's order opens a pay screen, a
 * pay type is chosen, and the result screen's button reports to the game's pay listener. Each test
 * builds the started pay activity from its intent, returns the result a wallet or H5 page would
 * give, and reads the outcome from shown views and the "pay ..." events the game's listener
 * recorded. Coin payments are also checked against the balance on the server and in DataManager.
 */
package com.xxx.sdk;

import static com.xxx.sdk.TestSupport.shown;
import static com.xxx.sdk.TestSupport.tap;
import static com.xxx.sdk.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.activities.UserCenterActivity;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.PayOrder;
import com.xxx.sdk.pay.activities.PayActivity;
import com.xxx.sdk.pay.activities.PayForWebActivity;
import com.xxx.sdk.pay.activities.SimplePayActivity;
import com.xxx.sdk.pay.widgets.PayListDialog;
import com.xxx.sdk.pay.wxapi.WXPayEntryActivity;
import com.xxx.sdk.service.DataManager;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private StubServer server;
    private TestSupport t;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        t = new TestSupport();
        // The uid is used to give coins and to read the server-side balance.
        uid = server.addUser("payer", null, "pw", "周九");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The price is in hundredths of the shown amount: 1999 is shown as ¥19.99. Every field the pay
     * checks need is filled, so a test can blank exactly one.
     */
    private static PayOrder order(int price) {
        PayOrder order = new PayOrder();
        order.setProductID("p1");
        order.setProductName("元宝");
        order.setProductDesc("60个元宝");
        order.setPrice(price);
        order.setRoleID("r1");
        return order;
    }

    private void loginWithCoins(int coins) throws Exception {
        // Coins are granted only for a positive count, so 0 leaves the balance alone; init and
        // login follow in that order.
        if (coins > 0) {
            server.giveCoins(uid, coins);
        }
        t.init();
        t.login("payer", "pw");
    }

    /** The next pay screen the SDK started from the game: it must be this one; built from its intent as the system would. */
    private <T extends Activity> T started(Class<T> screen) {
        // Drains the game's started-activity queue, skipping intents with no component or outside
        // the pay package; the first pay intent must name the expected class. Reading consumes
        // intents, so a later call sees only newer ones.
        for (Intent i = shadowOf(t.game).getNextStartedActivity(); i != null; i = shadowOf(t.game).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.xxx.sdk.pay.")) {
                assertEquals(screen.getName(), i.getComponent().getClassName());
                // setup() takes the built screen through create, start and resume, as a real
                // launch would.
                return Robolectric.buildActivity(screen, i).setup().get();
            }
        }
        // Reached only when the queue runs out without a pay screen.
        throw new AssertionError("no pay screen started");
    }

    private SimplePayActivity pay(int price) {
        XPlatform.getInstance().pay(t.game, order(price), t.payListener());
        return started(SimplePayActivity.class);
    }

    /** Waits until the screen starts an activity for result with the request code. */
    private static ShadowActivity.IntentForResult startedForResult(Activity screen, int requestCode) throws Exception {
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        TestSupport.waitUntil(() -> {
            // Each poll drains the screen's queue, and intents with other request codes are
            // dropped rather than kept for later calls.
            for (ShadowActivity.IntentForResult i = shadowOf(screen).getNextStartedActivityForResult(); i != null;
                 i = shadowOf(screen).getNextStartedActivityForResult()) {
                if (i.requestCode == requestCode) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Selects a pay type on the simple pay screen through its list dialog. */
    private static void choose(SimplePayActivity screen, int position) {
        // x_pay_type2 opens the PayListDialog fragment; clicking a row selects that type,
        // following the list's order.
        tap(screen, "R.id.x_pay_type2");
        PayListDialog dialog = (PayListDialog) screen.getFragmentManager().findFragmentByTag("PayListDialog");
        ListView list = (ListView) dialog.getView().findViewById(ResourceUtils.getResourceID(screen, "R.id.x_paylist"));
        // The row is clicked with no view and its position as id; idling then runs the selection's
        // update of the shown type name.
        list.performItemClick(null, position, position);
        TestSupport.idle();
    }

    @Test
    public void payNeedsALoginAndAFullOrder() throws Exception {
        t.init();
        // Paying before login shows the login tip and starts the login screen.
        XPlatform.getInstance().pay(t.game, order(600), t.payListener());
        TestSupport.idle();
        assertEquals(ResourceUtils.getString(t.game, "R.string.x_pay_login_tip"), ShadowToast.getTextOfLatestToast());
        assertNotNull(t.startedLogin());

        t.login("payer", "pw");
        // Each order lacks one field (empty name, null id, empty description), and each yields one
        // "pay failed 1" event, three after init and login.
        PayOrder noName = order(600);
        noName.setProductName("");
        XPlatform.getInstance().pay(t.game, noName, t.payListener());
        PayOrder noId = order(600);
        noId.setProductID(null);
        XPlatform.getInstance().pay(t.game, noId, t.payListener());
        PayOrder noDesc = order(600);
        noDesc.setProductDesc("");
        XPlatform.getInstance().pay(t.game, noDesc, t.payListener());
        assertEquals("[init ok, login ok " + uid + ", pay failed 1, pay failed 1, pay failed 1]", t.events.toString());
    }

    @Test
    public void payScreenShowsPriceAndTypesAndKeepsTheLastChoice() throws Exception {
        loginWithCoins(0);
        SimplePayActivity screen = pay(1999);
        // 1999 hundredths shows as ¥19.99, and the first type is preselected.
        assertEquals("¥19.99", text(screen, "R.id.x_pay_price"));
        assertEquals("微信支付", text(screen, "R.id.x_curr_pay_type_name"));
        choose(screen, 1);
        assertEquals("支付宝", text(screen, "R.id.x_curr_pay_type_name"));
        // Backing out reports a pay event; waiting for it ensures the first flow has ended before
        // the second begins.
        screen.onBackPressed();
        t.waitFor("pay");

        SimplePayActivity again = pay(1999);
        // The new screen opens on the type chosen last time.
        assertEquals("支付宝", text(again, "R.id.x_curr_pay_type_name"));
    }

    @Test
    public void weixinH5OrderIsCheckedWithTheServerOnReturn() throws Exception {
        loginWithCoins(0);
        // Both rounds return RESULT_OK from the page, so only the server's order state decides the
        // outcome: unpaid fails, paid succeeds.
        for (boolean paid : new boolean[]{false, true}) {
            SimplePayActivity screen = pay(600);
            tap(screen, "R.id.x_paybtn2");
            ShadowActivity shadow = shadowOf(screen);
            // The default type starts the H5 page for result with request code 548620, and its URL
            // must carry the order id the server issued last.
            ShadowActivity.IntentForResult page = startedForResult(screen, 548620);
            assertTrue(page.intent.getDataString(), page.intent.getDataString().contains("orderId=" + server.lastOrderId()));
            if (paid) {
                server.markPaid(server.lastOrderId());
            }
            shadow.receiveResult(page.intent, Activity.RESULT_OK, null);
            TestSupport.waitUntil(() -> shown(screen, "R.id.x_pay_result"));
            assertEquals(paid, shown(screen, "R.id.x_result_suc"));
            assertEquals(!paid, shown(screen, "R.id.x_result_fail"));
            tap(screen, "R.id.x_pay_result_btn");
            assertEquals(paid ? "pay ok" : "pay failed 1", t.waitFor("pay"));
        }
    }

    @Test
    public void alipayCancelledFailedOrPaidByTheWallet() throws Exception {
        loginWithCoins(0);
        // Each case pairs the answer queued through PayTask.answerNext with the event expected;
        // null queues nothing and ends as "pay failed 2".
        String[][] cases = {{null, "pay failed 2"}, {"4000", "pay failed 1"}, {"9000", "pay ok"}};
        for (String[] c : cases) {
            SimplePayActivity screen = pay(600);
            choose(screen, 1);
            if (c[0] != null) {
                PayTask.answerNext(c[0]);
            }
            tap(screen, "R.id.x_paybtn2");
            TestSupport.waitUntil(() -> shown(screen, "R.id.x_pay_result"));
            tap(screen, "R.id.x_pay_result_btn");
            assertEquals(c[1], t.waitFor("pay"));
        }
    }

    @Test
    public void coinsPayFromTheBalance() throws Exception {
        loginWithCoins(10);
        // 10 coins against a price of 2000, which needs 20 coins, shows the not-enough view with
        // the pay-another-way button.
        SimplePayActivity poor = pay(2000);
        choose(poor, 2);
        tap(poor, "R.id.x_paybtn2");
        assertTrue(shown(poor, "R.id.x_pay_coin_view"));
        assertEquals("10", text(poor, "R.id.x_payorder_leftcoin"));
        assertEquals("20", text(poor, "R.id.x_req_coin2"));
        assertTrue(shown(poor, "R.id.x_coin_pay_notenough"));
        assertEquals(ResourceUtils.getString(poor, "R.string.x_pay_coin_other"), text(poor, "R.id.x_coin_pay_btn"));
        // That button returns to the main pay view; backing out then cancels with "pay failed 2".
        tap(poor, "R.id.x_coin_pay_btn");
        assertTrue(shown(poor, "R.id.x_pay_main2"));
        poor.onBackPressed();
        assertEquals("pay failed 2", t.waitFor("pay"));

        // No choose call here: the coin type picked on the previous screen is kept, and price 600
        // needs 6 of the 10 coins.
        SimplePayActivity rich = pay(600);
        tap(rich, "R.id.x_paybtn2");
        assertTrue(shown(rich, "R.id.x_coin_pay_enough"));
        assertEquals("6", text(rich, "R.id.x_req_coin1"));
        tap(rich, "R.id.x_coin_pay_btn");
        // After success the coin view hides, and both the server and DataManager show 10 - 6 = 4
        // coins left.
        TestSupport.waitUntil(() -> shown(rich, "R.id.x_result_suc"));
        assertFalse(shown(rich, "R.id.x_pay_coin_view"));
        tap(rich, "R.id.x_pay_result_btn");
        assertEquals("pay ok", t.waitFor("pay"));
        assertEquals(4, server.coinsOf(uid));
        assertEquals(4, DataManager.getInstance().getCoinNum());
    }

    @Test
    public void gridPayScreenPaysWithCoins() throws Exception {
        loginWithCoins(10);
        // The simple screen's intent is retargeted to PayActivity, so the grid screen gets the
        // same order.
        Intent intent = pay(600).getIntent().setClass(t.game, PayActivity.class);
        PayActivity screen = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        GridView grid = ResourceUtils.getView(screen, "R.id.x_paygridview");
        // The grid cell at position 2 is built through the adapter and clicked, leading the pay
        // button to the coin view; 6 coins of 10 leave 4.
        grid.getAdapter().getView(2, null, grid).performClick();
        TestSupport.idle();
        tap(screen, "R.id.x_paybtn");
        tap(screen, "R.id.x_coin_pay_btn");
        TestSupport.waitUntil(() -> shown(screen, "R.id.x_result_suc"));
        assertFalse(shown(screen, "R.id.x_pay_coin_view"));
        tap(screen, "R.id.x_pay_result_btn");
        assertEquals("pay ok", t.waitFor("pay"));
        assertEquals(4, DataManager.getInstance().getCoinNum());
    }

    @Test
    public void recreatedPayScreenStillAnswers() throws Exception {
        loginWithCoins(0);
        // The list dialog is open when the activity is recreated, and the fragment manager must
        // restore it.
        ActivityController<SimplePayActivity> controller = Robolectric.buildActivity(SimplePayActivity.class, pay(600).getIntent()).setup();
        tap(controller.get(), "R.id.x_pay_type2");
        controller.recreate();
        assertNotNull(controller.get().getFragmentManager().findFragmentByTag("PayListDialog"));

        // the H5 page returns to a screen that lost the order of its first life
        SimplePayActivity screen = controller.get();
        // The result is fed to the recreated instance directly; lacking the first life's order, it
        // must end as "pay failed 1".
        screen.onActivityResult(548620, Activity.RESULT_OK, null);
        TestSupport.waitUntil(() -> shown(screen, "R.id.x_result_fail"));
        tap(screen, "R.id.x_pay_result_btn");
        assertEquals("pay failed 1", t.waitFor("pay"));
    }

    @Test
    public void backBeforePayingCancels() throws Exception {
        loginWithCoins(0);
        SimplePayActivity screen = pay(600);
        // The pay screen's back button finishes it and reports "pay failed 2".
        tap(screen, "R.id.x_pay_back2");
        assertEquals("pay failed 2", t.waitFor("pay"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void userWithoutRealNameVerifiesBeforeThePayScreen() throws Exception {
        // A user added with an empty last field is sent to the real-name panel at login; closing
        // it still completes login.
        server.addUser("nameless", null, "pw", "");
        t.init();
        LoginActivity login = t.openLogin();
        TestSupport.type(login, "R.id.x_login_username", "nameless");
        TestSupport.type(login, "R.id.x_login_userpwd", "pw");
        tap(login, "R.id.x_login_go");
        TestSupport.waitUntil(() -> shown(login, "R.id.x_realname_auth"));
        tap(login, "R.id.x_realname_close");
        t.waitFor("login ok");

        XPlatform.getInstance().pay(t.game, order(600), t.payListener());
        // Paying then starts the login activity on its real-name panel, built from the captured
        // intent.
        LoginActivity realName = t.startLogin(t.startedLogin());
        assertTrue(shown(realName, "R.id.x_realname_auth"));
        TestSupport.type(realName, "R.id.x_realname_name", "吴十");
        TestSupport.type(realName, "R.id.x_realname_identify", "110101199001011234");
        tap(realName, "R.id.x_realname_go");
        TestSupport.waitUntil(realName::isFinishing);
        // Once name and id are submitted and the panel finishes, the pay screen is started.
        assertNotNull(started(SimplePayActivity.class));
    }

    @Test
    public void webPayFromTheUserCentreUsesTheOrdersType() throws Exception {
        loginWithCoins(0);
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(t.game, UserCenterActivity.class).putExtra("url", "about:blank")).setup().get();
        UserCenterActivity.JsCallInterface js = centre.new JsCallInterface();
        for (String result : new String[]{"cancel", "success"}) {
            // The third field is a decimal amount, so 4.99 becomes price 499; with type 2 the
            // screen starts UPPayAssistEx for result.
            TestSupport.fromPage(() -> js.payForCoin("2,coin10,4.99,10"));
            Intent started = shadowOf(centre).getNextStartedActivity();
            assertEquals(PayForWebActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(499, new PayOrder().fromJSON(started.getStringExtra("payData")).getPrice());
            PayForWebActivity screen = Robolectric.buildActivity(PayForWebActivity.class, started).setup().get();
            ShadowActivity shadow = shadowOf(screen);
            ShadowActivity.IntentForResult wallet = startedForResult(screen, UPPayAssistEx.REQUEST_CODE);
            // The assistant's EXTRA_RESULT decides the centre's toast: "success" gives the
            // pay-success tip, "cancel" the pay-fail tip.
            shadow.receiveResult(wallet.intent, Activity.RESULT_OK, new Intent().putExtra(UPPayAssistEx.EXTRA_RESULT, result));
            TestSupport.waitUntil(screen::isFinishing);
            String tip = result.equals("success") ? "R.string.x_pay_suc" : "R.string.x_pay_fail";
            TestSupport.waitUntil(() -> ResourceUtils.getString(centre, tip).equals(ShadowToast.getTextOfLatestToast()));
        }

        // With type 3 the screen finishes by itself and the centre shows the fail tip.
        TestSupport.fromPage(() -> js.payForCoin("3,coin10,1.00,10"));
        Intent started = shadowOf(centre).getNextStartedActivity();
        assertEquals(PayForWebActivity.class.getName(), started.getComponent().getClassName());
        PayForWebActivity coins = Robolectric.buildActivity(PayForWebActivity.class, started).setup().get();
        TestSupport.waitUntil(coins::isFinishing);
        assertEquals(ResourceUtils.getString(centre, "R.string.x_pay_fail"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinEntryPassesTheResponseToThePlugin() throws Exception {
        loginWithCoins(0);
        SimplePayActivity screen = pay(600);
        tap(screen, "R.id.x_paybtn2");
        // Waits until the order's H5 page is started, so the order exists before the entry
        // activity reports.
        startedForResult(screen, 548620);

        // errCode -1 from one entry activity shows failure; errCode 0 through a fresh entry then
        // shows success, so the later response replaces the earlier outcome, and each entry
        // finishes after passing it on.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -1;
        entry.onResp(resp);
        TestSupport.waitUntil(() -> shown(screen, "R.id.x_result_fail"));
        resp.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        TestSupport.waitUntil(() -> shown(screen, "R.id.x_result_suc"));
        assertTrue(entry.isFinishing());
        tap(screen, "R.id.x_pay_result_btn");
        assertEquals("pay ok", t.waitFor("pay"));
    }
}

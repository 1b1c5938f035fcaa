/*
 * Drives each screen with Robolectric the way an agent would: typing into fields, clicking buttons
 * and following started intents, against the HTTP server that BackEnd runs inside the test
 * process. Background replies reach the UI only when the main looper is idled, so every wait goes
 * through await, which polls and idles. Toasts are read from ShadowToast, with the count taken
 * before an action so that only new toasts are awaited.
 */
package com.valvinor.payflow.payflow_network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvinor.payflow.payflow_network.Airtime.Airtime;
import com.valvinor.payflow.payflow_network.Airtime.AirtimeStatement;
import com.valvinor.payflow.payflow_network.Airtime.BuyAirtime;
import com.valvinor.payflow.payflow_network.Airtime.BuyElectricity;
import com.valvinor.payflow.payflow_network.Kits.AllocateSims;
import com.valvinor.payflow.payflow_network.Kits.BatchList;
import com.valvinor.payflow.payflow_network.Payments.FicaID;
import com.valvinor.payflow.payflow_network.Payments.RegisteraClient;
import com.valvinor.payflow.payflow_network.Payments.WithdrawMoney;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// each job driven as the agent does it, against the back-end stand-in (stubs/backend)
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * start() swaps in a handler freshly built from the seed file, so one test's sales,
     * allocations and registrations don't leak into the next. After a test has called
     * BackEnd.stop(), it also brings the servers back.
     */
    @Before
    public void startBackEnd() throws Exception {
        BackEnd.start();
    }

    /**
     * Saves the user name first because screens read "UserName" in onCreate. setClass retargets
     * the intent, so one returned by getNextStartedActivity keeps its extras. setup() then takes
     * the activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> screen, String user, Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("EZAGA", Context.MODE_PRIVATE).edit().putString("UserName", user).commit();
        return Robolectric.buildActivity(screen, intent.setClass(context, screen)).setup().get();
    }

    private static void type(Activity a, int field, String text) {
        ((TextView) a.findViewById(field)).setText(text);
    }

    /**
     * Idling runs any main-thread work the click posted before the test looks at the result.
     */
    private static void click(Activity a, int button) {
        a.findViewById(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    // lets the background work finish and its answer reach the main thread
    private static void await(Callable<Boolean> done) throws Exception {
        // Checks up to 400 times, 25 ms apart, so about 10 seconds in all. Each round idles the
        // looper so onPostExecute and posted callbacks can run. The final assert fails the test on
        // timeout.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Waits for the toast count to pass shown and returns the latest text. Callers take shown
     * before their click, so a toast raised by the click itself also counts.
     */
    private static String awaitToast(int shown) throws Exception {
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static ListView awaitList(Activity a, int list) throws Exception {
        ListView lv = (ListView) a.findViewById(list);
        await(() -> lv.getAdapter() != null);
        return lv;
    }

    @Test
    public void startOpensEveryScreenForTheTypedUserName() {
        // With no user name typed, a button only toasts, so nothing is started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.btnAirtime);
        assertEquals("Please enter your User Name", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        type(main, R.id.txtUserName, "tester");
        int[] buttons = {R.id.btnAirtime, R.id.btnAirtimeStatement, R.id.btnBuyElectricity, R.id.btnAllocateSims,
                R.id.btnBatchList, R.id.btnRegisteraClient, R.id.btnWithdrawMoney};
        Class<?>[] screens = {Airtime.class, AirtimeStatement.class, BuyElectricity.class, AllocateSims.class,
                BatchList.class, RegisteraClient.class, WithdrawMoney.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each started screen is also built, to check it opens for this user without throwing.
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
        }
        assertEquals("tester", main.getSharedPreferences("EZAGA", Context.MODE_PRIVATE).getString("UserName", null));
        // open() stores the name and builds the screen directly, here just to read its action-bar
        // title.
        assertEquals("Buy Electricity", open(BuyElectricity.class, "tester", new Intent()).getSupportActionBar().getTitle());
    }

    private static String buy(String network, String cellnumber, String amount) throws Exception {
        Airtime airtime = open(Airtime.class, "tester", new Intent());
        // Goes through Airtime so BuyAirtime gets the very intent, with its network extra, that
        // the network button starts.
        click(airtime, network.equals("MTN") ? R.id.btnMTN : R.id.btnVodacom);
        BuyAirtime buy = open(BuyAirtime.class, "tester", shadowOf(airtime).getNextStartedActivity());
        assertEquals(network, ((TextView) buy.findViewById(R.id.txtNetwork)).getText().toString());
        type(buy, R.id.txtCellNumber, cellnumber);
        type(buy, R.id.txtAmount, amount);
        // Taken before the click so the immediate validation toasts for empty fields are returned
        // too.
        int shown = ShadowToast.shownToastCount();
        click(buy, R.id.btnBuy);
        return awaitToast(shown);
    }

    @Test
    public void buyAirtimeToastsTheServersDescription() throws Exception {
        assertEquals("MTN airtime of R 10.00 sent to 0821234567", buy("MTN", "0821234567", "10"));
    }

    @Test
    public void buyAirtimeRefusesEmptyFieldsAndAmountsOverTheBalance() throws Exception {
        assertEquals("Please enter a Cell Number", buy("MTN", "", "10"));
        assertEquals("Please enter an Amount", buy("MTN", "0821234567", ""));
        // The first two buys send nothing, so tester still has the R 500.00 the withdraw test
        // reads, one cent below 500.01.
        assertEquals("Insufficient balance", buy("Vodacom", "0821234567", "500.01"));
    }

    @Test
    public void statementListsTheSaleJustMade() throws Exception {
        buy("Vodacom", "0831112222", "25.50");
        ListView lv = awaitList(open(AirtimeStatement.class, "tester", new Intent()), R.id.listviewstatement);
        assertEquals(1, lv.getCount());
        // endsWith skips the leading date, which is the day the sale is made.
        assertTrue(lv.getItemAtPosition(0).toString().endsWith("Vodacom  0831112222  R 25.50"));
    }

    private static String allocate(AllocateSims sims, String batchto) throws Exception {
        type(sims, R.id.txtbatchto, batchto);
        int shown = ShadowToast.shownToastCount();
        click(sims, R.id.btnAllocate);
        // Waits for two new toasts after the click and returns the later one.
        return awaitToast(shown + 1);
    }

    @Test
    public void allocateSimsSendsTheScannedBatch() throws Exception {
        AllocateSims sims = open(AllocateSims.class, "tester", new Intent());
        click(sims, R.id.scan_batch);
        // The scan request goes to zxing-android-embedded's capture screen; its answer is faked
        // with a SCAN_RESULT extra.
        Intent scan = shadowOf(sims).getNextStartedActivityForResult().intent;
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(sims).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "KIT1002"));
        assertEquals("KIT1002", ((TextView) sims.findViewById(R.id.txtscan_content)).getText().toString());
        assertEquals("Batch Complete KIT1002 allocated to agent2", allocate(sims, "agent2"));
    }

    @Test
    public void allocateSimsRefusesNoBatchABatchNotHeldAndNoAnswer() throws Exception {
        AllocateSims sims = open(AllocateSims.class, "tester", new Intent());
        click(sims, R.id.btnAllocate);
        assertEquals("Please add a Batch Number...", ShadowToast.getTextOfLatestToast());
        type(sims, R.id.txtscan_content, "KIT2001");
        // tester does not hold KIT2001, so the app reports a batch issue. Once the server is
        // stopped no reply comes, and the app asks to retry.
        assertEquals("Batch Issue ", allocate(sims, "agent2"));
        BackEnd.stop();
        assertEquals("Please Retry", allocate(sims, "agent2"));
    }

    @Test
    public void batchListShowsTheBatchesHeldAfterAnAllocation() throws Exception {
        AllocateSims sims = open(AllocateSims.class, "tester", new Intent());
        type(sims, R.id.txtscan_content, "KIT1001");
        allocate(sims, "agent2");
        ListView lv = awaitList(open(BatchList.class, "agent2", new Intent()), R.id.listviewbatch);
        // After the move, agent2 holds two batches, with KIT1001 first in the list.
        assertEquals(2, lv.getCount());
        assertEquals("KIT1001", lv.getItemAtPosition(0));
    }

    /**
     * Fills every form field with valid values except the first name and the cell number, which
     * each test varies.
     */
    private static RegisteraClient fill(String firstname, String cellnumber) {
        RegisteraClient form = open(RegisteraClient.class, "tester", new Intent());
        type(form, R.id.name, firstname);
        type(form, R.id.lastname, "Dlamini");
        type(form, R.id.IDNumber, "9001015800085");
        type(form, R.id.streetnumber, "12");
        type(form, R.id.streetname, "Main Road");
        type(form, R.id.suburb, "Soweto");
        type(form, R.id.postalcode, "1804");
        type(form, R.id.cellnumber, cellnumber);
        return form;
    }

    private static Intent register(RegisteraClient form) throws Exception {
        int shown = ShadowToast.shownToastCount();
        click(form, R.id.btnRegisters);
        awaitToast(shown);
        // Returns null when the click started no screen, as for a refused registration.
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void registerOpensFicaIdForTheClient() throws Exception {
        Intent fica = register(fill("Thabo", "0720001111"));
        assertTrue(ShadowToast.showedToast("Thabo Dlamini is registered"));
        FicaID screen = open(FicaID.class, "tester", fica);
        assertEquals("Thabo", ((TextView) screen.findViewById(R.id.txtClientName)).getText().toString());
        assertEquals("0720001111", ((TextView) screen.findViewById(R.id.txtClientCellNumber)).getText().toString());
    }

    @Test
    public void registerRefusesMissingFieldsAndARepeatedCellNumber() throws Exception {
        click(fill("", "0720001111"), R.id.btnRegisters);
        assertEquals("Please enter a First Name", ShadowToast.getTextOfLatestToast());
        // A six-digit number is refused at once, with no wait for a reply.
        click(fill("Thabo", "072000"), R.id.btnRegisters);
        assertEquals("Please enter a Valid Cell Number", ShadowToast.getTextOfLatestToast());

        register(fill("Thabo", "0720002222"));
        // Same cell number, different client: the server refuses it and no screen is started.
        assertNull(register(fill("Sipho", "0720002222")));
        assertEquals("Cell number 0720002222 is already registered", ShadowToast.getTextOfLatestToast());
    }

    private static TextView balance(String user) throws Exception {
        WithdrawMoney withdraw = open(WithdrawMoney.class, user, new Intent());
        TextView balance = (TextView) withdraw.findViewById(R.id.txtWitMTopUpBalance);
        // The balance label stays empty until the account reply arrives.
        await(() -> balance.getText().length() > 0);
        return balance;
    }

    @Test
    public void withdrawMoneyShowsTheAgentsQrCodeAndBalance() throws Exception {
        TextView balance = balance("tester");
        assertEquals("Balance: R 500.00", balance.getText().toString());
        ImageView qr = (ImageView) ((Activity) balance.getContext()).findViewById(R.id.imgqrcodewithdrawM);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Reads the bitmap's pixels back through ZXing and expects the QR code to hold the agent's
        // user name.
        assertEquals("tester", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void withdrawMoneyShowsNoBalanceForAnUnknownAgentAndTheLastBalanceWithNoAnswer() throws Exception {
        // An agent the server doesn't know is shown "R 0.00".
        assertEquals("R 0.00", balance("nobody").getText().toString());
        balance("tester");
        // With the server down, the screen still shows tester's last balance, written "Balance:
        // R500.00" with no space after R.
        BackEnd.stop();
        assertEquals("Balance: R500.00", balance("tester").getText().toString());
    }
}

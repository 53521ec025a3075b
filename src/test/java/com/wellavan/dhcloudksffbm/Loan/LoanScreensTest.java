/*
 * Exercises the loan screens the page opens through nativeComponent: the loan start screen, the
 * loan list, the dealer account form and its certificate forms. Every test starts a StandInServer
 * on port 18080 and afterwards stops it and closes all pages. The dealer record in the server's
 * data is shared state. Tests set fields on it to choose a case before a screen loads, and read
 * fields back to see what a form submitted. Screens that must reload are paused and resumed, and
 * region pickers are driven through pick, which remembers the last popup in lastPopup.
 */
package com.wellavan.dhcloudksffbm.Loan;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.nativeComponent;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** The loan screens as the page's nativeComponent opens them, against the stand-in loan service. */
@RunWith(RobolectricTestRunner.class)
public class LoanScreensTest {
    /**
     * The data string of the intent that a ready product row or a loan row starts; its port 18080
     * matches the server started in setUp.
     */
    private static final String H5 = "http://127.0.0.1:18080/open/jumpH5?dealerCode=D0001&productId=P001";
    private StandInServer server;
    /**
     * The picker popup seen last, so pick can wait for a new one; null until the first pick in a
     * test.
     */
    private PopupWindow lastPopup;

    @Before
    public void setUp() {
        server = StandInServer.start(18080);
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
        server.stop();
    }

    /**
     * Fields set on the returned record change what the server answers next, which the reload
     * tests rely on.
     */
    private JsonObject dealer() {
        return server.data().getAsJsonObject("pay").getAsJsonArray("dealers").get(0).getAsJsonObject();
    }

    /**
     * Starts a screen with the intent nativeComponent builds, passing the given appKey and dealer
     * D0001; setup runs it through create, start and resume.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, String appKey) throws Exception {
        Intent intent = nativeComponent(screen, new JSONObject().put("appKey", appKey).put("dealerCode", "D0001"));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Appends rather than replaces, so typing twice into a field joins the text, as the ID card
     * test does to reach 18 characters.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).append(text);
    }

    /**
     * Consumes the next started intent, so each call reads a later start.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Picks the item at index on the next picker that opens. */
    private void pick(int index) throws InterruptedException {
        // Compared against the popup from before this call: the region chain opens a new picker
        // per level, and a pick made before that picker appears would set the old one.
        PopupWindow before = lastPopup;
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        lastPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) lastPopup.getContentView().findViewById(R.id.pickerWheel)).setValue(index);
        lastPopup.getContentView().findViewById(R.id.pickerConfirm).performClick();
    }

    @Test
    public void startLoanOfAnIncompleteDealerOffersTheAccountForm() throws Exception {
        StartLoanActivity loan = open(StartLoanActivity.class, "ak-demo-0001").get();
        // With the dealer's default data, the screen shows the incomplete-information entry and
        // hides the product list.
        waitFor(() -> loan.findViewById(R.id.incompleteInfo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, loan.findViewById(R.id.productList).getVisibility());
        loan.findViewById(R.id.incompleteInfo).performClick();
        Intent form = shadowOf(loan).getNextStartedActivity();
        assertEquals(MyInformaitionActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("ak-demo-0001", form.getStringExtra("appKey"));
    }

    @Test
    public void startLoanListsTheProductsAndOpensTheOneThatIsComplete() throws Exception {
        // A saved dealer whose noComplete is R: the list shows two products, and the first asks
        // for the reviewer's details.
        dealer().addProperty("saved", true);
        dealer().addProperty("noComplete", "R");
        ActivityController<StartLoanActivity> controller = open(StartLoanActivity.class, "ak-demo-0001");
        StartLoanActivity loan = controller.get();
        ListView list = loan.findViewById(R.id.productList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("请完善审贷人资料", text(row, R.id.offerStatusButton));
        list.performItemClick(row, 0, 0);
        assertEquals(MyInformaitionActivity.class.getName(), started(loan));

        dealer().addProperty("noComplete", ""); // the reviewer was filled in meanwhile
        // Pausing and resuming makes the screen fetch the products again, picking up the cleared
        // noComplete.
        controller.pause().resume();
        waitFor(() -> "立即申请".equals(text(list.getAdapter().getView(0, null, list), R.id.offerStatusButton)));
        list.performItemClick(row, 0, 0);
        assertEquals(H5, shadowOf(loan).getNextStartedActivity().getDataString());
    }

    @Test
    public void startLoanClosesWhenTheServiceRefusesTheDealer() throws Exception {
        StartLoanActivity loan = open(StartLoanActivity.class, "wrong-key").get();
        // The server refuses wrong-key, and the screen closes itself on that answer.
        waitFor(loan::isFinishing);
    }

    @Test
    public void myLoansListsTheLoansAndOpensTheProductPage() throws Exception {
        MyLoanActiviy loans = open(MyLoanActiviy.class, "ak-demo-0001").get();
        ListView list = loans.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("订货贷", text(row, R.id.loanProductName));
        list.performItemClick(row, 0, 0);
        assertEquals(H5, shadowOf(loans).getNextStartedActivity().getDataString());
    }

    @Test
    public void accountFormPicksTheRegionAndOpensTheCertificateForms() throws Exception {
        MyInformaitionActivity form = open(MyInformaitionActivity.class, "ak-demo-0001").get();
        waitFor(() -> form.findViewById(R.id.layoutCompany).getVisibility() == View.VISIBLE);
        assertEquals("示例经销商（上海）", text(form.getWindow().getDecorView(), R.id.tvDealerName));
        form.findViewById(R.id.btnSelectRegion).performClick();
        // Three levels are picked in turn: item 1, then 0, then 1, ending on the district whose
        // code 440106 the server stores.
        pick(1);
        pick(0);
        pick(1);
        waitFor(() -> "广东省广州市天河区".equals(text(form.getWindow().getDecorView(), R.id.tvRegion)));
        assertEquals("440106", dealer().get("districtCode").getAsString());

        form.findViewById(R.id.layoutCompany).performClick();
        // The company entry and the empty ID card entry open the ID card form with type 0 and type
        // 1; the empty licence entry opens the licence form.
        assertEquals(0, shadowOf(form).getNextStartedActivity().getIntExtra("type", -1));
        form.findViewById(R.id.layoutIdCardEmpty).performClick();
        assertEquals(1, shadowOf(form).getNextStartedActivity().getIntExtra("type", -1));
        form.findViewById(R.id.layoutLicenseEmpty).performClick();
        assertEquals(PhotographLicenseActivity.class.getName(), started(form));
    }

    @Test
    public void accountFormSubmitsOnceLegalPersonAgreementAndRegionAreThere() throws Exception {
        ActivityController<MyInformaitionActivity> controller = open(MyInformaitionActivity.class, "ak-demo-0001");
        MyInformaitionActivity form = controller.get();
        View screen = form.getWindow().getDecorView();
        waitFor(() -> form.findViewById(R.id.layoutCompany).getVisibility() == View.VISIBLE);
        // Submit checks in order: legal person, then agreement, then region, with one toast per
        // missing item; the steps below clear them one at a time.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("您需要上传法人信息！", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.layoutCompany).performClick();
        PhotographIDCardAcitivity legal = Robolectric.buildActivity(PhotographIDCardAcitivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        type(legal, R.id.custName, "张三");
        type(legal, R.id.idNumber, "310101199001011234");
        type(legal, R.id.validPeriod, "2030-01-01");
        legal.findViewById(R.id.next).performClick();
        waitFor(legal::isFinishing);
        // The ID card form has finished; resuming the account form reloads the dealer and shows
        // the legal person's name.
        controller.pause().resume();
        waitFor(() -> "张三".equals(text(screen, R.id.tvCompanyName)));

        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("您需要确认条款！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnAgree).performClick();
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("您需要选择所在区域！", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.btnSelectRegion).performClick();
        pick(2); // a province without cities is the whole region
        waitFor(() -> "示例省（无下级）".equals(text(screen, R.id.tvRegion)));
        form.findViewById(R.id.btnSubmit).performClick();
        waitFor(form::isFinishing);
        // A successful submit sets saved on the dealer record and closes the form.
        assertTrue(dealer().get("saved").getAsBoolean());
    }

    @Test
    public void accountFormWhoseDealerDidNotLoadAsksForTheLegalPersonOnSubmit() throws Exception {
        // With wrong-key the dealer fails to load and a toast says so; the form stays open and
        // still validates on submit, starting with the legal person.
        MyInformaitionActivity form = open(MyInformaitionActivity.class, "wrong-key").get();
        waitFor(() -> "经销商不存在".equals(ShadowToast.getTextOfLatestToast()));
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals("您需要上传法人信息！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the certificate form's intent directly rather than through nativeComponent, with the
     * given type and the same key and dealer that open uses.
     */
    private static Intent certificateForm(Class<?> screen, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type)
                .putExtra("appKey", "ak-demo-0001").putExtra("dealerCode", "D0001");
    }

    @Test
    public void idCardFormWantsAnEighteenCharacterNumberTheAgreementAndForAChangeAReason() throws Exception {
        // Type 2 is the case in which this form also wants a reason.
        PhotographIDCardAcitivity id = Robolectric.buildActivity(PhotographIDCardAcitivity.class,
                certificateForm(PhotographIDCardAcitivity.class, 2)).setup().get();
        View next = id.findViewById(R.id.next);
        type(id, R.id.custName, "李四");
        // With seventeen characters, the next button's own text reports the length rule instead of
        // a toast.
        type(id, R.id.idNumber, "44010619850202567");
        assertEquals("身份证号必须18位！", text(next, R.id.nextText));
        // Appending X makes 18 characters, the value the server ends up storing.
        type(id, R.id.idNumber, "X");
        type(id, R.id.validPeriod, "长期");
        assertEquals("请填写修改原因", text(next, R.id.nextText));
        type(id, R.id.reason, "审贷人变更");
        // The agreement starts checked, so this first click unchecks it and disables next; the
        // second click enables next again.
        id.findViewById(R.id.agree).performClick();
        assertEquals("您需要确认条款！", text(next, R.id.nextText));
        assertFalse(next.isEnabled());
        id.findViewById(R.id.agree).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(id::isFinishing);
        assertEquals("44010619850202567X", dealer().get("certCodeReal").getAsString());
        assertEquals("审贷人变更", dealer().get("reasonForLice").getAsString());
    }

    @Test
    public void licenceFormUploadsTheLicenceAndShowsTheClause() throws Exception {
        PhotographLicenseActivity licence = Robolectric.buildActivity(PhotographLicenseActivity.class,
                certificateForm(PhotographLicenseActivity.class, 0)).setup().get();
        // The clause screen shows the loan_clause string as the first child of its content's first
        // child.
        licence.findViewById(R.id.clause).performClick();
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, shadowOf(licence).getNextStartedActivity()).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) clause.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(clause.getString(R.string.loan_clause), ((TextView) page.getChildAt(0)).getText().toString());
        type(licence, R.id.legalPerson, "张三");
        type(licence, R.id.enterpriseName, "示例商贸有限公司");
        type(licence, R.id.licenseNumber, "91310000MA1234567X");
        // With the legal person, enterprise name and licence number filled in, next submits and
        // closes the form, and the server keeps the licence number as licNo.
        licence.findViewById(R.id.next).performClick();
        waitFor(licence::isFinishing);
        assertEquals("91310000MA1234567X", dealer().get("licNo").getAsString());
    }
}

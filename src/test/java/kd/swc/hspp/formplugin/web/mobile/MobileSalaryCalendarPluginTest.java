/*
 * Drives the mobile salary calendar. Opening stops at the licence check, so each test builds the
 * page itself through the initData helper, either for the page's month or for a given date.
 * Assertions read the payroll list, pending count and sum that the page writes to its controls.
 * They also follow how operations, the time picker and the detail form make the page rebuild,
 * which shows up as the licence message reappearing in laberror after a test blanked it.
 */
package kd.swc.hspp.formplugin.web.mobile;

import static kd.swc.hspp.TestData.data;
import static kd.swc.hspp.TestData.newest;
import static kd.swc.hspp.TestData.open;
import static kd.swc.hspp.TestData.option;
import static kd.swc.hspp.TestData.remove;
import static kd.swc.hspp.TestData.row;
import static kd.swc.hspp.TestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.servicehelper.DataStore;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCalendarVO;
import kd.swc.hspp.common.model.SalarySlipInitModel;

/** The licence stand-in refuses, so each job starts behind the check, where initData builds the page. */
class MobileSalaryCalendarPluginTest {

    private static final String FORM = "hspp_mobilesalcalendar";
    static final String NO_LICENCE = "您没有使用许可，无法访问，请联系管理员。";

    /** Builds the page behind the licence check as beforeBindData would, for the page's month or a given date. */
    static IFormView initData(IFormView view, String date) {
        MobileSalaryCalendarPlugin plugin = (MobileSalaryCalendarPlugin) view.getPlugin();
        plugin.initContextHolder();
        SalarySlipInitModel initModel = new SalarySlipInitModel();
        // Without a date, the page's month comes from getSlipEndDate, which reads any month the
        // picker cached; otherwise the text is turned into a Date and its year is used.
        initModel.setDateList(plugin.getPageDate(date == null ? plugin.getSlipEndDate() : (Date) DataStore.toValue("date", date)));
        plugin.initData(initModel);
        // Drops the context set up above so the next build starts without it.
        ContextHolder.destory();
        return view;
    }

    static IFormView openPage() throws Exception {
        return initData(open(1001, FORM), null);
    }

    static List<String> payroll(IFormView view) {
        // Each entry renders as id, amount and an optional confirmed marker, e.g. "102 ******
        // confirmed".
        List<SalaryCalendarVO> list = data(view, "customcontrolap", "payrollList");
        return list.stream().map(vo -> vo.getId() + " " + vo.getAmount() + (vo.isConfirm() ? " confirmed" : ""))
                .collect(Collectors.toList());
    }

    @Test
    void openStopsWithoutPersonOrLicenceAndBuildsThePageBehindTheCheck() throws Exception {
        // User 1002 has no person, so the page stops with that message.
        assertEquals("您的账号在系统中不存在。", text(open(1002, FORM), "laberror"));
        IFormView view = open(1001, FORM);
        assertEquals(NO_LICENCE, text(view, "laberror"));
        // The licence check hides the content and fills laberror.
        assertFalse(view.getVisible("contentflex"));

        initData(view, null);
        // The build lists four masked entries in this order, two of them unconfirmed, and the sum
        // is masked too.
        assertEquals(Arrays.asList("105 ******", "104 ******", "101 ******", "102 ******"), payroll(view));
        assertEquals("您有2份工资条待确认。", text(view, "label_description"));
        assertEquals("******", text(view, "showsalaryslipdetailsum"));
        assertTrue(view.getVisible("contentflex"));

        // 2024 lies in the window but has no slips, which gives the no-data message; 2023 lies
        // outside it, so initData cancels with its out-of-range message.
        initData(view, "2024-06-01");
        assertEquals("暂无数据，可尝试修改筛选条件。", data(view, "customcontrolap", "msg"));
        initData(view, "2023-06-01");
        assertEquals("选择的日期不在可查询范围内，请重新选择。", data(view, "customcontrolap", "msg"));
    }

    @Test
    void openEyeRelistsPlainAndSavesTheChoice() throws Exception {
        IFormView view = openPage();
        // openeye relists at once with plain amounts, and the sum checked after the next rebuild
        // is plain as well.
        view.invokeOperation("openeye", OperateOption.create());
        assertEquals("105 ¥7800.00", payroll(view).get(0));
        initData(view, null);
        assertEquals("¥31900.50", text(view, "showsalaryslipdetailsum"));
        view.invokeOperation("closeeye", OperateOption.create());
        assertEquals("105 ******", payroll(view).get(0));
    }

    @Test
    void updateDataLowersThePendingCount() throws Exception {
        IFormView view = openPage();
        // Without isConfirm the count stays at 2, each isConfirm update lowers it by one, and at
        // zero the description panel is hidden.
        view.invokeOperation("updatedata", OperateOption.create());
        assertEquals("您有2份工资条待确认。", text(view, "label_description"));
        view.invokeOperation("updatedata", option("isConfirm", "true"));
        assertEquals("您有1份工资条待确认。", text(view, "label_description"));
        view.invokeOperation("updatedata", option("isConfirm", "true"));
        assertFalse(view.getVisible("flexpanelap_description"));
    }

    @Test
    void updateConfirmDataMarksTheEntryConfirmed() throws Exception {
        IFormView view = openPage();
        // Entry 102 is fourth in the list and comes back marked confirmed.
        view.invokeOperation("updateconfirmdata", option("salaryCalendarId", "102"));
        assertEquals("102 ****** confirmed", payroll(view).get(3));
    }

    @Test
    void theMonthPickedInTheTimePickerRebuildsThePage() throws Exception {
        IFormView view = openPage();
        view.invokeOperation("selecttime", OperateOption.create());
        IFormView picker = newest();
        assertEquals("hspp_mobileselecttime", picker.getFormShowParameter().getFormId());
        ((Label) view.getControl("laberror")).setText(null);
        // laberror was blanked just before, so the licence message appearing again shows the page
        // was rebuilt after the picker returned 2025-06.
        picker.returnDataToParent("2025-06");
        picker.close();
        assertEquals(NO_LICENCE, text(view, "laberror"));
        // The build without a date now reads the cached month, so only 2025's single entry, 103,
        // is listed.
        initData(view, null);
        assertEquals(Arrays.asList("103 ******"), payroll(view));
    }

    @Test
    void showFormOpensTheDetailAndARecycledSlipRebuilds() throws Exception {
        IFormView view = openPage();
        // The id arrives as JSON text; the detail opens floating with calendarInfo, and the slip's
        // status row 201 is marked viewed.
        view.getPlugin().customEvent(new CustomEventArgs("showForm", "{\"id\":\"101\"}"));
        IFormView detail = newest();
        assertEquals("hspp_mobilesaldetail", detail.getFormShowParameter().getFormId());
        assertEquals(ShowType.Floating, detail.getFormShowParameter().getOpenStyle().getShowType());
        assertNotNull(detail.getFormShowParameter().getCustomParams().get("calendarInfo"));
        assertTrue(row("hspp_salaryslipstatus", 201).getBoolean("isview"));

        // With calendar row 102 gone, showing it gives the recycled message and rebuilds the
        // calendar.
        remove("hspp_salarycalendar", 102);
        ((Label) view.getControl("laberror")).setText(null);
        view.getPlugin().customEvent(new CustomEventArgs("showForm", "{\"id\":\"102\"}"));
        assertEquals(Arrays.asList("工资条已回收，无法查看明细。"), view.getMessages());
        assertEquals(NO_LICENCE, text(view, "laberror"));
    }

    @Test
    void closingTheDetailOfARecycledSlipRebuildsThePage() throws Exception {
        IFormView view = openPage();
        view.getPlugin().customEvent(new CustomEventArgs("showForm", "{\"id\":\"101\"}"));
        ((Label) view.getControl("laberror")).setText(null);
        IFormView detail = newest();
        // A detail that returns isRecycle true when it closes makes the calendar rebuild.
        detail.returnDataToParent(Collections.singletonMap("isRecycle", Boolean.TRUE));
        detail.close();
        assertEquals(NO_LICENCE, text(view, "laberror"));
    }
}

/*
 * Drives the PC salary slip calendar, which builds its content on open, unlike the mobile page.
 * The tests cover listing, the query date and its picker bounds, the tips, sidebar and eye
 * toggles, single-entry updates, year queries clipped to the query window, and showing a slip's
 * detail inline. Users 1001, 1002 and 1003 are a person with slips, an account without a person,
 * and a person without slips.
 */
package kd.swc.hspp.formplugin.web.mobile.pc;

import static kd.swc.hspp.TestData.data;
import static kd.swc.hspp.TestData.open;
import static kd.swc.hspp.TestData.option;
import static kd.swc.hspp.TestData.row;
import static kd.swc.hspp.TestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.servicehelper.DataStore;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCalendarVO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;

class SalarySlipCalendarPluginTest {

    private static final String FORM = "hspp_salaryslipcalendar";

    private static List<String> payroll(IFormView view) {
        // Uses the same rendering as the mobile test: id, amount and an optional confirmed marker.
        List<SalaryCalendarVO> list = data(view, "customcontrolap", "payrollList");
        return list.stream().map(vo -> vo.getId() + " " + vo.getAmount() + (vo.isConfirm() ? " confirmed" : ""))
                .collect(Collectors.toList());
    }

    @Test
    void openListsTheLastSlipYearMaskedWithinTheQueryWindow() throws Exception {
        IFormView view = open(1001, FORM);
        // Open lists the 2026 entries masked and sets querydate to 2026-11-15. The picker allows
        // 2024-01-01 to 2026-12-31, and the tips and the closed eye are visible.
        assertEquals(Arrays.asList("105 ******", "104 ******", "101 ******", "102 ******"), payroll(view));
        assertEquals("2026-11-15", SWCDateTimeUtils.format(view.getModel().getDataEntity().getDate("querydate"), "yyyy-MM-dd"));
        DateEdit queryDate = view.getControl("querydate");
        assertEquals("2024-01-01", SWCDateTimeUtils.format(queryDate.getMinDate(), "yyyy-MM-dd"));
        assertEquals("2026-12-31", SWCDateTimeUtils.format(queryDate.getMaxDate(), "yyyy-MM-dd"));
        assertTrue(view.getVisible("tips"));
        assertTrue(view.getVisible("closeeye"));
    }

    @Test
    void openWithoutPersonOrSlipsShowsTheReason() throws Exception {
        IFormView view = open(1002, FORM);
        assertEquals("您的账号在系统中不存在。", text(view, "laberror"));
        // Without a person the sidebar is hidden, and without slips perchflex is shown.
        assertFalse(view.getVisible("calflex"));
        view = open(1003, FORM);
        assertEquals("暂无可查询工资条。", text(view, "laberror"));
        assertTrue(view.getVisible("perchflex"));
    }

    @Test
    void closeAndOpenSwapTheSidebar() throws Exception {
        IFormView view = open(1001, FORM);
        // close hides the sidebar and shows the open button, and open reverses both.
        view.invokeOperation("close", OperateOption.create());
        assertFalse(view.getVisible("calflex"));
        assertTrue(view.getVisible("open"));
        view.invokeOperation("open", OperateOption.create());
        assertTrue(view.getVisible("calflex"));
        assertFalse(view.getVisible("open"));
    }

    @Test
    void openEyeRelistsPlainAndTheChoiceIsKept() throws Exception {
        IFormView view = open(1001, FORM);
        view.invokeOperation("openeye", OperateOption.create());
        // openeye sends the whole list again with updateType encrypt.
        assertEquals("encrypt", data(view, "customcontrolap", "updateType"));
        assertEquals("105 ¥7800.00", payroll(view).get(0));
        // Showing the form again, without a new open, still lists plainly, so the choice outlives
        // the page; closeeye then masks again and caches "true".
        view = IFormView.show(FORM);
        assertEquals("101 ¥8000.50", payroll(view).get(2));
        view.invokeOperation("closeeye", OperateOption.create());
        assertEquals("101 ******", payroll(view).get(2));
        assertEquals("true", view.getPageCache().get("customer_encrypt"));
    }

    @Test
    void updateCarSendsTheConfirmedEntryAlone() throws Exception {
        IFormView view = open(1001, FORM);
        // updatecar sends only entry 102, marked confirmed, with updateType part.
        view.invokeOperation("updatecar", option("calendarModelId", "102"));
        assertEquals("part", data(view, "customcontrolap", "updateType"));
        assertEquals(Arrays.asList("102 ****** confirmed"), payroll(view));
    }

    @Test
    void queryDataListsTheChosenYearClippedToTheWindow() throws Exception {
        IFormView view = open(1001, FORM);
        view.getModel().setValue("querydate", DataStore.toValue("querydate", "2025-03-01"));
        // 2025 gives its single entry, 103, and no tip.
        view.invokeOperation("querydata", OperateOption.create());
        assertEquals(Arrays.asList("103 ******"), payroll(view));
        assertTrue(view.getTips().isEmpty());

        view.getModel().setValue("querydate", DataStore.toValue("querydate", "2024-03-01"));
        view.invokeOperation("querydata", OperateOption.create());
        // For 2024 the window starts in April, so a tip names the months that can be queried, and
        // because there are no slips in them, laberror reports an empty year.
        assertEquals(Arrays.asList("仅支持查询2024-04～2024-12的工资条。"), view.getTips());
        assertEquals("当前年份暂无工资条记录。", text(view, "laberror"));

        view.getModel().setValue("querydate", DataStore.toValue("querydate", "2023-03-01"));
        // 2023 lies wholly outside the window, so the page shows the out-of-range message and an
        // empty list.
        view.invokeOperation("querydata", OperateOption.create());
        assertEquals("选择的日期不在可查询范围内，请重新选择。", text(view, "laberror"));
        assertTrue(payroll(view).isEmpty());
    }

    @Test
    void knowHidesTheTipsForGood() throws Exception {
        IFormView view = open(1001, FORM);
        // know hides the tips, and a fresh show keeps them hidden.
        view.invokeOperation("know", OperateOption.create());
        assertFalse(view.getVisible("tips"));
        assertFalse(IFormView.show(FORM).getVisible("tips"));
    }

    @Test
    void showFormMarksTheEntryViewedAndShowsItsDetail() throws Exception {
        IFormView view = open(1001, FORM);
        // showForm marks status row 201 viewed, resends that entry with isView set, and fills the
        // inline detail list and the masked cards.
        view.getPlugin().customEvent(new CustomEventArgs("showForm", "{\"id\":\"101\"}"));
        assertTrue(row("hspp_salaryslipstatus", 201).getBoolean("isview"));
        List<SalaryCalendarVO> part = data(view, "customcontrolap", "payrollList");
        assertTrue(part.get(0).isView());
        assertEquals(3, ((List<?>) data(view, "detaillistap", "payDetailList")).size());
        List<SalaryCardVO> cards = data(view, "cardlistap", "bankCardList");
        assertEquals("**** 5678 ******", cards.get(0).getCard() + " " + cards.get(0).getAmount());
    }
}

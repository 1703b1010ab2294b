/*
 * Covers the mobile salary detail form as it is opened from the calendar's showForm event. The
 * tests check the header, items, issued amount and bank cards, the unreadable, recycled and
 * unpermitted cases, per-card unmasking, confirming and the remark dialog. showDetail returns the
 * newest open form, which is the detail just shown, and several tests also check the effects on
 * the calendar view.
 */
package kd.swc.hspp.formplugin.web.mobile;

import static kd.swc.hspp.TestData.data;
import static kd.swc.hspp.TestData.newest;
import static kd.swc.hspp.TestData.remove;
import static kd.swc.hspp.TestData.row;
import static kd.swc.hspp.TestData.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.CustomEventArgs;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;

/** The detail form as the program opens it: from the mobile calendar's showForm, behind its licence check. */
class MobileSalaryDetailPluginTest {

    private static IFormView showDetail(IFormView calendar, String id) {
        // The id is wrapped into the JSON the calendar's handler reads; newest works here because
        // open cleared the form list.
        calendar.getPlugin().customEvent(new CustomEventArgs("showForm", "{\"id\":\"" + id + "\"}"));
        return newest();
    }

    private static List<String> cards(IFormView detail) {
        List<SalaryCardVO> cards = data(detail, "cardlistap", "bankCardList");
        // Each card is rendered as its number followed by its amount.
        return cards.stream().map(card -> card.getCard() + " " + card.getAmount()).collect(Collectors.toList());
    }

    @Test
    void openShowsHeaderItemsSummaryAndMaskedCards() throws Exception {
        IFormView detail = showDetail(MobileSalaryCalendarPluginTest.openPage(), "101");
        // Slip 101 covers October 2026, is unconfirmed and has no notice panel.
        assertEquals("2026年10月工资", text(detail, "labelap_caption"));
        assertEquals("(2026-10-01 ~ 2026-10-31)", text(detail, "labelap_daterange"));
        assertTrue(detail.getVisible("unconfirmed"));
        assertFalse(detail.getVisible("panel_notice"));
        List<SalaryDetailVO> items = data(detail, "detaillistap", "payDetailList");
        // Deductions keep their sign, so the third item carries a negative amount.
        assertEquals("个人所得税 ¥-999.50", items.get(2).getName() + " " + items.get(2).getValue());
        assertEquals("实发工资 ¥8000.50", text(detail, "labelap_issuedamount"));
        // Both cards stay masked in number and amount until openEye.
        assertEquals(Arrays.asList("**** 5678 ******", "**** 4321 ******"), cards(detail));
    }

    @Test
    void openWithoutPermissionOrReadableSlipBindsNothing() throws Exception {
        IFormView calendar = MobileSalaryCalendarPluginTest.openPage();
        // Slip 105 cannot be decrypted, so the detail shows a message and hides its content.
        IFormView unreadable = showDetail(calendar, "105");
        assertEquals(Arrays.asList("工资条数据解密异常，请联系管理员。"), unreadable.getMessages());
        assertFalse(unreadable.getVisible("contentflex"));

        IFormView recycled = showDetail(calendar, "101");
        // Removing detail row 301 after opening and then refreshing gives the recycled message.
        remove("hspp_salaryslipdetail", 301);
        recycled.updateView();
        assertEquals(Arrays.asList("工资条已回收，无法查看明细。"), recycled.getMessages());

        // Without grant 1, the detail for 102 binds nothing and its caption stays null.
        remove("perm_grant", 1);
        assertNull(text(showDetail(calendar, "102"), "labelap_caption"));
    }

    @Test
    void openEyeShowsEachCardByItsFlag() throws Exception {
        IFormView detail = showDetail(MobileSalaryCalendarPluginTest.openPage(), "101");
        // Only cards whose flag is true are shown plain: card c1 shows its full number and amount,
        // and the other card stays masked.
        detail.getPlugin().customEvent(new CustomEventArgs("openEye", "[{\"id\":\"c1\",\"openEye\":true}]"));
        assertEquals(Arrays.asList("6225880012345678 ¥5000.00", "**** 4321 ******"), cards(detail));
    }

    @Test
    void confirmStoresTheFlagAndUpdatesTheCalendar() throws Exception {
        IFormView calendar = MobileSalaryCalendarPluginTest.openPage();
        IFormView detail = showDetail(calendar, "101");
        // Confirming sets isconfirm on status row 201 and shows the confirmed marker and a
        // message. It also updates the calendar, leaving one slip pending and entry 101, third in
        // its list, confirmed.
        detail.invokeOperation("donothing_ok", OperateOption.create());
        assertTrue(row("hspp_salaryslipstatus", 201).getBoolean("isconfirm"));
        assertTrue(detail.getVisible("confirmed"));
        assertEquals(Arrays.asList("工资条已确认"), detail.getMessages());
        assertEquals("您有1份工资条待确认。", text(calendar, "label_description"));
        assertEquals("101 ****** confirmed", MobileSalaryCalendarPluginTest.payroll(calendar).get(2));
    }

    @Test
    void confirmingARecycledSlipClosesAndRebuildsTheCalendar() throws Exception {
        IFormView calendar = MobileSalaryCalendarPluginTest.openPage();
        IFormView detail = showDetail(calendar, "101");
        // Removing calendar row 101 after the detail opened makes confirm report recycling; the
        // detail then closes, so the calendar is newest, and the calendar is rebuilt.
        remove("hspp_salarycalendar", 101);
        ((Label) calendar.getControl("laberror")).setText(null);
        detail.invokeOperation("donothing_ok", OperateOption.create());
        assertEquals(Arrays.asList("当前工资条已回收，无需确认。"), detail.getMessages());
        assertEquals(calendar, newest());
        assertEquals(MobileSalaryCalendarPluginTest.NO_LICENCE, text(calendar, "laberror"));
    }

    @Test
    void viewNoticeOpensTheRemarkDialog() throws Exception {
        IFormView detail = showDetail(MobileSalaryCalendarPluginTest.openPage(), "102");
        // Slip 102's remark is shown in the description label and is passed to the floating remark
        // dialog as remarkinfo.
        assertEquals("含绩效奖金", text(detail, "label_description"));
        detail.invokeOperation("viewnotice", OperateOption.create());
        IFormView dialog = newest();
        assertEquals("hspp_mobileremarkdialog", dialog.getFormShowParameter().getFormId());
        assertEquals(ShowType.Floating, dialog.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("含绩效奖金", dialog.getFormShowParameter().getCustomParams().get("remarkinfo"));
    }
}

/*
 * Checks SalarySlipHelper's date arithmetic: how a year range is clipped to a query window whose
 * ends may be open, and how month and year ends are found.
 */
package kd.swc.hspp.business.salaryslip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.Tuple;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

class SalarySlipHelperTest {

    private static Date date(String text) throws Exception {
        return SWCDateTimeUtils.parseDate(text, "yyyy-MM-dd");
    }

    private static String range(Tuple<Date, Date> range) {
        return SWCDateTimeUtils.format(range.item1, "yyyy-MM-dd") + "~" + SWCDateTimeUtils.format(range.item2, "yyyy-MM-dd");
    }

    @Test
    void dateIntervalClipsToTheQueryWindowAndAnOpenEndDoesNotClip() throws Exception {
        Date yearFirst = SalarySlipHelper.getYearFirst(2025);
        Date yearLast = SalarySlipHelper.getYearLast(2025);
        // Null window ends leave the year whole, and a window inside the year is returned as it
        // is.
        assertEquals("2025-01-01~2025-12-31", range(SalarySlipHelper.getDateInterval(null, null, yearFirst, yearLast)));
        assertEquals("2025-04-01~2025-10-31", range(SalarySlipHelper.getDateInterval(date("2025-04-01"),
                date("2025-10-31"), yearFirst, yearLast)));
        // A start on the year's last day with an open end clips to that single day.
        assertEquals("2025-12-31~2025-12-31", range(SalarySlipHelper.getDateInterval(yearLast, null, yearFirst, yearLast)));
        // A window wholly after or wholly before the year gives null, which is the case initData
        // turns into a cancel.
        assertNull(SalarySlipHelper.getDateInterval(date("2026-01-01"), null, yearFirst, yearLast));
        assertNull(SalarySlipHelper.getDateInterval(null, date("2024-12-31"), yearFirst, yearLast));
    }

    @Test
    void dateLastIsTheMonthsLastDay() throws Exception {
        // Any day of a month maps to that month's last day, and leap years count, so February 2024
        // ends on the 29th.
        assertEquals(date("2024-02-29"), SalarySlipHelper.getDateLast(date("2024-02-01")));
        assertEquals(date("2026-11-30"), SalarySlipHelper.getDateLast(date("2026-11-15")));
        assertNull(SalarySlipHelper.getYearFirst((Date) null));
    }
}

/*
 * Gives each request thread a lazily filled map of the signed-in person's data. The chain runs
 * from the person to the person id, then to all of that person's calendars. Those are narrowed in
 * memory to the start/end range, and the range then drives the status rows, the calendar models
 * and the currency and slip-view maps. Each value is kept once it has been read. A setter such as
 * setStartEndDate therefore has to run before the first read that depends on it, or the earlier
 * result stays. Personal settings get defaults when the user has saved none, and they are written
 * back on update.
 */
package kd.swc.hspp.business.salaryslip.context;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hspp.common.model.SalaryCalendarModel;

/**
 * <p>
 * 工资条上下文：the signed-in person's slips, settings and query range, read once per request.
 * Between init and destory each value is read at most once and kept; without init every read goes
 * to the data for the signed-in user and nothing is kept.
 * </p>
 */
public class ContextHolder {

    /**
     * Held per thread, so init and destory must be paired around each request; otherwise a pooled
     * thread's next task would find this map still set.
     */
    private static final ThreadLocal<Map<String, Object>> CONTEXT = new ThreadLocal<>();
    private static final String SETTING = "hspp_personalsetting";

    public static void init() {
        CONTEXT.set(new HashMap<>(16));
    }

    public static void destory() {
        CONTEXT.remove();
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(String key, Supplier<T> loader) {
        Map<String, Object> context = CONTEXT.get();
        // Outside init the loader runs on every call, so each read queries again.
        if (context == null) {
            return loader.get();
        }
        // containsKey rather than a null check, so a loader that yields null, such as an unset
        // start date, is stored and not run again.
        if (!context.containsKey(key)) {
            context.put(key, loader.get());
        }
        return (T) context.get(key);
    }

    private static void set(String key, Object value) {
        Map<String, Object> context = CONTEXT.get();
        // Without init the value is dropped. getRangeCalendars then sees no dates and keeps every
        // slip of the person.
        if (context != null) {
            context.put(key, value);
        }
    }

    /**
     * 当前用户对应的人员：item1 whether one exists, item2 its id and name
     */
    public static Tuple<Boolean, Map<String, Object>> getPersonTuple() {
        // When the user has no person row, item1 is false and item2 is an empty map.
        return get("person", () -> {
            DynamicObject person = new SWCDataServiceHelper("hspp_person").queryOne("id,name",
                    new QFilter[]{new QFilter("user", "=", RequestContext.getUserId())});
            Map<String, Object> personMap = new HashMap<>(4);
            if (person != null) {
                personMap.put("id", person.getLong("id"));
                personMap.put("name", person.getString("name"));
            }
            return new Tuple<>(person != null, personMap);
        });
    }

    public static Long getPersonId() {
        // Null when there is no person. setPersonId before the first read replaces it, but
        // calendars already read keep the old person.
        return get("personId", () -> (Long) getPersonTuple().item2.get("id"));
    }

    public static void setPersonId(Long personId) {
        set("personId", personId);
    }

    /**
     * 工资条查询参数：the window slips may be queried in, either end may be null
     */
    public static Tuple<Date, Date> getSalarySlipQueryParam() {
        // Reads one row of hspp_queryparam with no filter. With no row, both ends are null.
        DynamicObject param = new SWCDataServiceHelper("hspp_queryparam").queryOne("startdate,enddate", new QFilter[0]);
        return param == null ? new Tuple<>(null, null) : new Tuple<>(param.getDate("startdate"), param.getDate("enddate"));
    }

    public static void setQueryDate(Tuple<Date, Date> queryDate) {
        set("queryDate", queryDate);
    }

    public static Tuple<Date, Date> getSalarySlipQueryDateParam() {
        // Kept under queryDate, so setQueryDate after init replaces what this returns.
        return get("queryDate", ContextHolder::getSalarySlipQueryParam);
    }

    /**
     * 本次查询的起止日期；without them every slip of the person is read.
     */
    public static void setStartEndDate(Date startDate, Date endDate) {
        set("startDate", startDate);
        set("endDate", endDate);
    }

    private static DynamicObject[] getSalaryCalendars() {
        // Reads all of the person's slips without any date filter. The range is applied in memory,
        // so this one query serves every range.
        return get("calendars", () -> new SWCDataServiceHelper("hspp_salarycalendar").query(
                "id,caption,startdate,enddate,paydate,amount,currency,salaryslipview,remark,needconfirm,encrykey",
                new QFilter[]{new QFilter("person.id", "=", getPersonId())}));
    }

    public static boolean salarySlipExist() {
        return getSalaryCalendars().length > 0;
    }

    /**
     * 最后一份工资条的发放日期
     */
    public static Date getSalarySlipEndDate() {
        // Latest pay date over all of the person's slips, not only those in range, or null when
        // the person has none.
        return Arrays.stream(getSalaryCalendars()).map(calendar -> calendar.getDate("paydate"))
                .max(Comparator.naturalOrder()).orElse(null);
    }

    /**
     * 起止日期内的工资条，按发放日期排序
     */
    private static List<DynamicObject> getRangeCalendars() {
        // Both bounds may be unset; a missing bound does not filter.
        Date startDate = get("startDate", () -> null);
        Date endDate = get("endDate", () -> null);
        // Both bounds are inclusive: a slip paid exactly on the start or end date is kept. The
        // result is sorted by ascending pay date.
        return Arrays.stream(getSalaryCalendars())
                .filter(calendar -> startDate == null || !calendar.getDate("paydate").before(startDate))
                .filter(calendar -> endDate == null || !calendar.getDate("paydate").after(endDate))
                .sorted(Comparator.comparing(calendar -> calendar.getDate("paydate")))
                .collect(Collectors.toList());
    }

    /**
     * 起止日期内工资条的查看及确认状态
     */
    public static DynamicObject[] getSalarySlipStatus() {
        // Only status rows of slips in range are read. The result is kept, so a later range change
        // does not refresh it.
        return get("status", () -> new SWCDataServiceHelper("hspp_salaryslipstatus").query("salarycalendar,isview,isconfirm",
                new QFilter[]{new QFilter("salarycalendar.id", "in", getRangeCalendars().stream()
                        .map(calendar -> calendar.getLong("id")).collect(Collectors.toList()))}));
    }

    /**
     * 起止日期内的工资日历模型，按发放日期排序
     */
    public static Map<Long, SalaryCalendarModel> getSalaryCalendarModelMap() {
        return get("calendarModel", () -> {
            // A slip with no status row counts as neither viewed nor confirmed.
            Map<Long, DynamicObject> statusMap = new HashMap<>(16);
            for (DynamicObject status : getSalarySlipStatus()) {
                statusMap.put(status.getDynamicObject("salarycalendar").getLong("id"), status);
            }
            // LinkedHashMap keeps the pay-date order produced by getRangeCalendars, and the
            // calendar shows its entries in that order.
            Map<Long, SalaryCalendarModel> modelMap = new LinkedHashMap<>(16);
            for (DynamicObject calendar : getRangeCalendars()) {
                SalaryCalendarModel model = new SalaryCalendarModel();
                model.setId(calendar.getLong("id"));
                model.setCaption(calendar.getString("caption"));
                model.setDateRange(SWCDateTimeUtils.format(calendar.getDate("startdate"), "yyyy-MM-dd") + "~"
                        + SWCDateTimeUtils.format(calendar.getDate("enddate"), "yyyy-MM-dd"));
                model.setPayDate(calendar.getDate("paydate"));
                model.setAmount(calendar.getBigDecimal("amount"));
                model.setCurrencyId(calendar.getDynamicObject("currency").getLong("id"));
                model.setSalarySlipViewVersionId(calendar.getDynamicObject("salaryslipview").getLong("id"));
                model.setRemark(calendar.getString("remark"));
                model.setEncryptKey(calendar.getString("encrykey"));
                model.setNeedConfirm(calendar.getBoolean("needconfirm"));
                DynamicObject status = statusMap.get(model.getId());
                model.setView(status != null && status.getBoolean("isview"));
                model.setConfirm(status != null && status.getBoolean("isconfirm"));
                modelMap.put(model.getId(), model);
            }
            return modelMap;
        });
    }

    /**
     * 起止日期内工资条的币别，by id
     */
    public static Map<Long, DynamicObject> getCurrencyMap() {
        return get("currency", () -> getReferenceMap("bd_currency", "currency"));
    }

    /**
     * 起止日期内工资条的工资条视图，by id
     */
    public static Map<Long, DynamicObject> getSalarySlipViewMap() {
        return get("salarySlipView", () -> getReferenceMap("hsbs_salaryslipview", "salaryslipview"));
    }

    private static Map<Long, DynamicObject> getReferenceMap(String entity, String field) {
        // Ids are collected into a set, so a currency shared by several slips is queried once, and
        // slips with no reference are skipped.
        Set<Long> ids = getRangeCalendars().stream().map(calendar -> calendar.getDynamicObject(field))
                .filter(Objects::nonNull).map(reference -> reference.getLong("id")).collect(Collectors.toSet());
        // On a duplicate id the first row is kept, and the result is a mutable HashMap.
        return Arrays.stream(new SWCDataServiceHelper(entity).query("*", new QFilter[]{new QFilter("id", "in", ids)}))
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row, (first, second) -> first, HashMap::new));
    }

    /**
     * 个人设置：encrypttype, showtips, showamounttype, each 1 when the user has saved none
     */
    private static DynamicObject getSetting() {
        // The defaults object is not saved until updateSetting runs, so reading alone never writes
        // a row.
        return get("setting", () -> {
            DynamicObject setting = new SWCDataServiceHelper(SETTING).queryOne("encrypttype,showtips,showamounttype",
                    new QFilter[]{new QFilter("user", "=", RequestContext.getUserId())});
            if (setting == null) {
                setting = new DynamicObject(SETTING);
                setting.set("user", RequestContext.getUserId());
                setting.set("encrypttype", 1);
                setting.set("showtips", 1);
                setting.set("showamounttype", 1);
            }
            return setting;
        });
    }

    /**
     * Changes the kept setting object, so later reads in the same request see the new value. The
     * whole object is saved, so the first update for a user with no row also stores the other two
     * defaults.
     */
    private static void updateSetting(String field, int value) {
        DynamicObject setting = getSetting();
        setting.set(field, value);
        new SWCDataServiceHelper(SETTING).saveOne(setting);
    }

    /**
     * 是否密文显示
     */
    public static boolean getEncryptType() {
        // The default encrypttype of 1 reads as true, so amounts are masked until the user turns
        // this off.
        return getSetting().getBoolean("encrypttype");
    }

    public static void updateSaveEncryptType(int encryptType) {
        updateSetting("encrypttype", encryptType);
    }

    /**
     * 是否显示提示，0 hidden
     */
    public static int getShowTips() {
        return getSetting().getInt("showtips");
    }

    public static void updateSaveShowTips(int showTips) {
        updateSetting("showtips", showTips);
    }

    /**
     * 是否显示金额，0 hidden
     */
    public static int getShowAmountType() {
        return getSetting().getInt("showamounttype");
    }
}

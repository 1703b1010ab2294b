/*
 * Shows the signed-in person's salary slips as a calendar on a PC form page. On bind it fills
 * ContextHolder for the current person and stops with a placeholder message if the person or their
 * slips are missing. Otherwise it presets and bounds the query date and pushes a payroll list as
 * JSON to the custom control customcontrolap. Operations open or close the sidebar, switch between
 * masked and plain amounts, confirm an entry, re-query and hide tips; the showForm custom event
 * marks an entry viewed and opens its detail. State is shared through ContextHolder, which is
 * initialised before reads and destroyed after, and through the page cache keys cache_date,
 * cache_tips and customer_encrypt.
 */
package kd.swc.hspp.formplugin.web.mobile.pc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.calendardata.BaseSalarySlipCalendarDataService;
import kd.swc.hspp.business.salaryslip.calendardata.EncryptCalendarDecorator;
import kd.swc.hspp.business.salaryslip.calendardata.SalarySlipCalendarService;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;
import kd.swc.hspp.business.salaryslip.detaildata.BaseSalarySlipDataService;
import kd.swc.hspp.business.salaryslip.detaildata.MobileSalaryDataService;
import kd.swc.hspp.business.salaryslip.detaildata.SalarySlipDataService;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCalendarVO;
import kd.swc.hspp.common.constants.SalarySlipPcConstants;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.utils.ShowPageUtils;
import kd.swc.hspp.formplugin.web.login.pc.AbstractSalarySlipPlugin;

public class SalarySlipCalendarPlugin extends AbstractSalarySlipPlugin implements SalarySlipPcConstants {
    /**
     * Instance logger, used here only for a failed slip-date parse and a missing query date.
     */
    public final Log logger = LogFactory.getLog(SalarySlipCalendarPlugin.class);

    /**
     * querydate is both the date edit control key and the model property that getQueryDate reads.
     */
    private static final String QUERYDATE = "querydate";
    private static final String QUERYDATA = "querydata";
    /**
     * perchflex is the placeholder panel that shows a message when there is nothing to list;
     * calflex is the calendar sidebar.
     */
    private static final String PERCHFLEX = "perchflex";
    private static final String CALFLEX = "calflex";
    /**
     * open and close are operation keys and also the keys of the buttons whose visibility
     * setCalendarFlexVisible swaps.
     */
    private static final String CLOSE = "close";
    private static final String OPEN = "open";
    /**
     * updateType values sent with the payroll list: all for a full load, encrypt after a masking
     * switch, part when a single changed entry is sent.
     */
    private static final String UPDATE_ALL = "all";
    private static final String UPDATE_ENCRYPT = "encrypt";
    private static final String UPDATE_PART = "part";
    private static final String KNOW = "know";


    @Override
    public void beforeBindData(EventObject event) {
        // On every bind the sidebar is opened and the context is filled. Data is loaded only when
        // afterCreateNewData finds the person and their slips.
        super.beforeBindData(event);

        // 控制边栏初始化为打开
        setCalendarFlexVisible(Boolean.TRUE);

        // 工资条和隐私保护的获取放在上下文中
        initContextHolder();


        if (this.afterCreateNewData()) {
            this.initData();
        }
        // Runs whether or not initData ran, so nothing in ContextHolder may be relied on after
        // this point in this call.
        ContextHolder.destory();

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Each key is tested in its own if rather than an else-if chain, but any operate key
        // matches at most one branch.
        FormOperate source = (FormOperate) args.getSource();
        String formOp = source.getOperateKey();
        // 关闭边栏
        if (CLOSE.equals(formOp)) {
            setCalendarFlexVisible(Boolean.FALSE);
        }

        // 打开边栏
        if (OPEN.equals(formOp)) {
            setCalendarFlexVisible(Boolean.TRUE);
        }

        // 切换为密文显示
        if ("closeeye".equals(formOp)) {
            // setEncryptLab stores the flag and swaps the eye buttons before setEncryptData
            // rebuilds the list with the chosen masking.
            this.setEncryptLab(Boolean.TRUE);

            // 设置密文内容
            this.setEncryptData(Boolean.TRUE);
        }

        // 切换为明文显示
        if ("openeye".equals(formOp)) {
            this.setEncryptLab(Boolean.FALSE);

            // 设置明文内容
            this.setEncryptData(Boolean.FALSE);
        }

        // 数据确认
        if ("updatecar".equals(formOp)) {
            // The entry id arrives as the option variable calendarModelId. Long.parseLong in
            // updateCalendarDataById throws NumberFormatException if it is absent or not numeric.
            String calendarModelId = source.getOption().getVariableValue("calendarModelId");
            this.updateCalendarDataById(calendarModelId, "updatecar");
        }

        // 查询事件
        if (QUERYDATA.equals(formOp)) {
            // 工资条和隐私保护的获取放在上下文中
            this.initContextHolder();

            this.initData();
            ContextHolder.destory();
        }

        if (KNOW.equals(formOp)) {
            // 0 means hidden. The value is saved in ContextHolder and also cached in the page, and
            // initData prefers the cached value on later queries.
            int hidenTips = 0;
            ContextHolder.updateSaveShowTips(hidenTips);

            getView().getPageCache().put("cache_tips", String.valueOf(hidenTips));
            // 关闭提示消息文本
            this.hiddenTips(hidenTips);
        }

        // 显示工资条明细，invoked by the showForm event with the model as JSON
        if ("showdetail".equals(formOp)) {
            this.showDetail(JSON.parseObject(source.getOption().getVariableValue("calendarModel"), SalaryCalendarModel.class));
        }
    }

    @Override
    public void customEvent(CustomEventArgs args) {
        super.customEvent(args);
        String eventName = args.getEventName();
        // The event arguments must be a JSON object carrying the calendar entry id; empty
        // arguments are ignored.
        if ("showForm".equals(eventName)) {
            String eventArgs = args.getEventArgs();
            if (SWCStringUtils.isEmpty(eventArgs)) {
                return;
            }

            JSONObject jsonObject = (JSONObject) JSON.parse(eventArgs);
            jsonObject.getInteger("month");
            String id = jsonObject.getString("id");

            BaseSalarySlipCalendarDataService dataService = new SalarySlipCalendarService();
            EncryptCalendarDecorator encryptCalendar = new EncryptCalendarDecorator(dataService, this.getView());

            Map<Long, SalaryCalendarModel> calendarModelMap = encryptCalendar.getSalaryCalendarModelMap();
            // Long.parseLong throws if id is missing or not numeric. An id not in the decorator's
            // map only refreshes the view.
            SalaryCalendarModel salaryCalendarModel = calendarModelMap.get(Long.parseLong(id));
            if (salaryCalendarModel != null) {

                /**
                 未查看过的工资条更新为已查看
                 */
                if (!salaryCalendarModel.isView()) {
                    // On the first opening the entry is marked viewed twice: in memory through
                    // updateCalendarDataById, which sends a part update, and in storage through
                    // updateViewStatus.
                    this.updateCalendarDataById(id, "showdetail");

                    // 更新状态为已读
                    updateViewStatus(Long.parseLong(id));
                }

                OperateOption option = OperateOption.create();
                // The full model is handed to the showdetail operation as JSON in the option
                // variable calendarModel.
                option.setVariableValue("calendarModel", JSON.toJSONString(salaryCalendarModel));
                getView().invokeOperation("showdetail", option);

            } else {
                getView().updateView();
            }
        }
    }

    private void initContextHolder() {
        // Must run before any ContextHolder read in this class. Callers pair it with
        // ContextHolder.destory once they are finished.
        ContextHolder.init();
        ContextHolder.setPersonId(this.getPersonId());
        ContextHolder.setQueryDate(ContextHolder.getSalarySlipQueryParam());

    }

    private boolean afterCreateNewData() {

        // Returns true only when the person exists and has slips. Either failure hides the sidebar
        // and shows the reason in the placeholder; the no-slip case also clears the list. On
        // success it caches the slip end month and presets the query date.
        Tuple<Boolean, Map<String, Object>> tuple = ContextHolder.getPersonTuple();

        /**
         1. 当前人员没有
         */
        if (!tuple.item1) {
            String msg = ResManager.loadKDString("您的账号在系统中不存在。", "MobileSalaryCalendarPlugIn_14", "swc-hspp-formplugin",
                    new Object[0]);
            this.getView().setVisible(false, new String[]{CALFLEX});

            this.showPerchFlex(msg);

            return false;
        }

        /**
         2. 人员存在，但是没有工资条数据
         */
        if (!ContextHolder.salarySlipExist()) {

            String msg = ResManager.loadKDString("暂无可查询工资条。", "MobileSalaryCalendarPlugIn_16", "swc-hspp-formplugin",
                    new Object[0]);

            // 数据为空
            this.setCustomCtrlData(Collections.emptyList(), UPDATE_ALL);
            this.getView().setVisible(Boolean.FALSE, new String[]{CALFLEX});
            this.showPerchFlex(msg);
            return false;
        }

        /**
         3. 正常可查询继续往下执行，获取日期默认数据
         */
        Date slipEndDate = ContextHolder.getSalarySlipEndDate();

        // 将slipEndDate存入页面缓存
        getView().getPageCache().put("cache_date", SWCDateTimeUtils.format(slipEndDate, "yyyy-MM"));

        Tuple<Date, Date> dateTuple = ContextHolder.getSalarySlipQueryDateParam();

        // 查询起始日期晚于工资条结束日期时，以查询结束日期为准
        if (dateTuple.item1 != null && slipEndDate.before(dateTuple.item1)) {

            slipEndDate = dateTuple.item2 != null ? dateTuple.item2 : new Date();

        }

        this.getModel().setValue(QUERYDATE, slipEndDate);

        this.getView().updateView(QUERYDATE);

        return true;
    }

    /**
     * <p>
     * 初始化数据
     * </p>
     */
    private void initData() {

        // The slip end comes from the page cache when afterCreateNewData stored it, and otherwise
        // from the context. A parse failure leaves it null, which only skips the maxDate widening
        // below.
        Date slipEndDate = null;

        // 将slipEndDate取出
        String slipEndDateString = getView().getPageCache().get("cache_date");
        if (SWCStringUtils.isNotEmpty(slipEndDateString)) {

            try {
                slipEndDate = SWCDateTimeUtils.parseDate(slipEndDateString, "yyyy-MM");
            } catch (ParseException ex) {
                this.logger.info("slipEndDate parseDate error : {}", ex.getMessage());
            }
        } else {
            slipEndDate = ContextHolder.getSalarySlipEndDate();
        }

        Tuple<Date, Date> personQueryDate = ContextHolder.getSalarySlipQueryDateParam();

        /**
         1. 根据人员获取工资条的查询范围：最小及最大可查询的月份。
         */
        Date minDate = personQueryDate.item1;
        Date maxDate = personQueryDate.item2;

        /**
         最大值的结束日期使用结束时间
         */
        if (maxDate != null && slipEndDate != null) {
            // maxDate becomes whichever is later, itself or the date getDateLast derives from the
            // slip end. This happens only when both values are non-null.
            Date dateLast = SalarySlipHelper.getDateLast(slipEndDate);

            maxDate = dateLast.after(maxDate) ? dateLast : maxDate;
        }

        /**
         2. 设置查询日期上的最小和最大限值
         */
        DateEdit dateEdit = getView().getControl(QUERYDATE);

        // 取最小日期所在年的第一天和最大日期所在年的最后一天
        Date yearFirst = SalarySlipHelper.getYearFirst(minDate);
        Date yearLast = SalarySlipHelper.getYearLast(maxDate);

        // 动态设置日期控件的范围
        if (yearFirst != null && yearLast != null) {
            dateEdit.setMinDate(yearFirst);
            dateEdit.setMaxDate(yearLast);
        } else {
            this.updateControlMetadata("min");
            this.updateControlMetadata("max");
        }

        this.getView().updateView(QUERYDATE);

        /**
         3. 查询的年份范围内，当前可查询的最小最大范围，查询范围
         */
        Tuple<Date, Date> queryDate = this.getQueryDate();
        if (queryDate == null) {
            this.logger.info("queryDate is null");
            return;
        }

        // getDateInterval clips the selected year to the person's queryable range. A null result
        // means there is no overlap, so the list is cleared and the placeholder explains why.
        Tuple<Date, Date> dateInterval = SalarySlipHelper.getDateInterval(minDate, maxDate, queryDate.item1,
                queryDate.item2);
        if (dateInterval == null) {
            String msg = ResManager.loadKDString("选择的日期不在可查询范围内，请重新选择。", "SalarySlipCalendarPlugin_3", "swc-hspp-formplugin",
                    new Object[0]);

            // 数据为空
            this.setCustomCtrlData(Collections.emptyList(), UPDATE_ALL);

            this.showPerchFlex(msg);
            return;
        }

        // If clipping moved either end, the user is told which months are actually covered. For
        // example, a full-year selection clipped to begin in its fourth month reports that month
        // as the start.
        boolean isClipped = !queryDate.item1.equals(dateInterval.item1) || !queryDate.item2.equals(dateInterval.item2);
        if (isClipped) {

            this.getView().showTipNotification(
                    MessageFormat.format(ResManager.loadKDString("仅支持查询{0}～{1}的工资条。", "SalarySlipCalendarPlugin_2", "swc-hspp-formplugin",
                                    new Object[0]), SWCDateTimeUtils.format(dateInterval.item1, "yyyy-MM"),
                            SWCDateTimeUtils.format(dateInterval.item2, "yyyy-MM")));
        }

        /** 缓存范围 */
        ContextHolder.setStartEndDate(dateInterval.item1, dateInterval.item2);

        /**
         * 4. 查询参数所在年份是否有记录
         */
        DynamicObject[] dynamicObjects = ContextHolder.getSalarySlipStatus();

        // An empty status array means the selected year has no slips, and the same clearing path
        // as an out-of-range selection is taken.
        boolean isHaveData = dynamicObjects.length != 0;

        // 当前查询的年份无数据。
        if (!isHaveData) {
            String msg = ResManager.loadKDString("当前年份暂无工资条记录。", "SalarySlipCalendarPlugin_0", "swc-hspp-formplugin",
                    new Object[0]);

            // 数据为空
            this.setCustomCtrlData(Collections.emptyList(), UPDATE_ALL);
            this.showPerchFlex(msg);
            return;
        }

        /**
         5. 隐私保护的状态和权限
         */
        boolean isEncrypt = ContextHolder.getEncryptType();
        // The eye buttons and the cached flag follow the person's saved masking choice before the
        // list is built.
        this.setEncryptLab(isEncrypt);

        // 显示默认页面
        PermissionHelper.setPageVisible(this.getView(), Boolean.TRUE);

        /**
         6. 设置工资日历中的数据。
         */
        this.setSalaryCalendarData();

        // 优先使用页面缓存中的提示状态
        String cachedTips = getView().getPageCache().get("cache_tips");
      	int showtips;
      	if (null == cachedTips) {
      		showtips = ContextHolder.getShowTips();
    	} else {
    		showtips = Integer.parseInt(cachedTips);
    	}
      	
    	// 根据状态显示或隐藏提示消息文本
    	this.hiddenTips(showtips);
    }
    /**
     * <p>
     * 返回查询的范围，不是控件上的。
     * </p>
     *
     * @return Tuple<Date, Date>
     */
    private Tuple<Date, Date> getQueryDate() {

        // Only the year matters: any date yields the first and last day of that date's year.
        Date date = this.getModel().getDataEntity().getDate(QUERYDATE);

        if (date != null) {
            int year = SWCDateTimeUtils.getYear(date);
            return new Tuple<>(SalarySlipHelper.getYearFirst(year), SalarySlipHelper.getYearLast(year));
        }

        return null;
    }

    private void showPerchFlex(String msg) {
        /**
         设置空白页面提示
         */
        Map<String, Object> map = new HashMap<>(16);
        map.put("vi", Boolean.TRUE);
        this.getView().updateControlMetadata(PERCHFLEX, map);
        this.getView().setVisible(Boolean.TRUE, new String[]{PERCHFLEX});
        this.getView().setVisible(Boolean.FALSE, new String[]{"contentflex"});

        ShowPageUtils.setLabelValue(this.getView(), "laberror", msg);
    }

    private void setCustomCtrlData(List<SalaryCalendarVO> dataList, String updateType) {

        // 绑定数据
        Map<String, Object> customDataMap = new HashMap<>(16);

        // 数据为空
        if (dataList.isEmpty()) {
            customDataMap.put("msg",
                    ResManager.loadKDString("暂无数据，可尝试修改筛选条件。", "SalarySlipCalendarPlugin_1", "swc-hspp-formplugin", new Object[0]));

            this.setCustomData("detaillistap", "payDetailList",
                    new ArrayList<>(10));
            this.setCustomData("cardlistap", "bankCardList",
                    new ArrayList<>(10));
        }

        customDataMap.put("payrollList", dataList);
        customDataMap.put("updateType", updateType);

        CustomControl ctrl = this.getView().getControl("customcontrolap");
        if (ctrl != null) {
            ctrl.setData(customDataMap);
        }
    }

    private void setCustomData(String key, String jsonKey, Object data) {
        // 绑定数据
        CustomControl ctrl = this.getView().getControl(key);

        if (ctrl != null) {
            JSONObject json = new JSONObject();
            json.put(jsonKey, data);
            // The current time in millis is added under times, so payloads sent at different
            // moments differ even when the data is the same.
            json.put("times", System.currentTimeMillis());
            ctrl.setData(json);
        }
    }

    private void setCalendarFlexVisible(Boolean isVisible) {
        // The open button is visible exactly when the sidebar and close button are hidden, so only
        // one of open and close is shown at a time.
        this.getView().setVisible(!isVisible, new String[]{OPEN});
        this.getView().setVisible(isVisible, new String[]{CALFLEX, CLOSE});
    }

    private void setEncryptLab(Boolean isEncrypt) {
        // 将隐私状态放入page中
        this.getView().getPageCache().put("customer_encrypt", String.valueOf(isEncrypt));

        this.getView().setVisible(isEncrypt, new String[]{"closeeye"});
        this.getView().setVisible(!isEncrypt, new String[]{"openeye"});

        // 每次切换明暗文之后，同步到上下文中
        ContextHolder.updateSaveEncryptType(isEncrypt ? 1 : 0);
    }

    private void setEncryptData(Boolean isEncrypt) {
        // Rebuilds the whole list through the encrypt decorator with the requested masking and the
        // context's amount display type. An empty result only refreshes the view.
        BaseSalarySlipCalendarDataService dataService = new SalarySlipCalendarService();
        EncryptCalendarDecorator encryptCalendar = new EncryptCalendarDecorator(dataService, this.getView());

        List<SalaryCalendarVO> salaryCalendarList = encryptCalendar
                .getSalaryCalendarData(ContextHolder.getShowAmountType(), isEncrypt);

        if (salaryCalendarList.isEmpty()) {
            this.getView().updateView();
            return;
        }

        // 更新隐私保护的内容
        this.setCustomCtrlData(salaryCalendarList, UPDATE_ENCRYPT);
        this.getView().setVisible(isEncrypt, new String[]{"closeeye"});
        this.getView().setVisible(!isEncrypt, new String[]{"openeye"});
        ContextHolder.destory();
    }

    private void setSalaryCalendarData() {
        // 1. 获取币别
        Map<Long, DynamicObject> currencyMap = ContextHolder.getCurrencyMap();

        // 2. 获取工资条查看记录
        Map<Long, DynamicObject> salarySlipViewMap = ContextHolder.getSalarySlipViewMap();

        // 3. 获取工资日历模型
        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = ContextHolder.getSalaryCalendarModelMap();


        BaseSalarySlipCalendarDataService dataService = new SalarySlipCalendarService();
        dataService.setCurrencyMap(currencyMap);
        dataService.setSalarySlipViewMap(salarySlipViewMap);
        dataService.setSalaryCalendarModelMap(salaryCalendarModelMap);

        EncryptCalendarDecorator encryptCalendar = new EncryptCalendarDecorator(dataService, this.getView());

        // Cache removal comes before the read; the resulting list is sent as a full update.
        encryptCalendar.removeDataCache();
        boolean isEncrypt = ContextHolder.getEncryptType();
        List<SalaryCalendarVO> salaryCalendarData = encryptCalendar
                .getSalaryCalendarData(ContextHolder.getShowAmountType(), isEncrypt);
        this.setCustomCtrlData(salaryCalendarData, UPDATE_ALL);
    }


    /**
     * <p>
     * 更新单条工资日历数据
     * </p>
     *
     * @param calendarModelId 工资日历ID
     * @param opName          操作类型
     */
    private void updateCalendarDataById(String calendarModelId, String opName) {
        // The model map comes from the decorator for this view. The entry is flagged confirmed
        // (updatecar) or viewed (showdetail), and the map is written back. Only that entry is then
        // rendered and sent as a part update.
        BaseSalarySlipCalendarDataService dataService = new SalarySlipCalendarService();
        EncryptCalendarDecorator encryptCalendar = new EncryptCalendarDecorator(dataService, this.getView());

        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = encryptCalendar.getSalaryCalendarModelMap();
        Long calendarId = Long.parseLong(calendarModelId);
        SalaryCalendarModel salaryCalendarModel = salaryCalendarModelMap.get(calendarId);

        // 数据为空时刷新页面
        if (salaryCalendarModel == null) {
            this.getView().updateView();
            return;
        }

        if ("updatecar".equals(opName)) {
            salaryCalendarModel.setConfirm(true);
        } else if ("showdetail".equals(opName)) {
            salaryCalendarModel.setView(true);
        }

        encryptCalendar.setSalaryCalendarModelMap(salaryCalendarModelMap);

        // A one-entry map limits rendering to the changed calendar entry.
        Map<Long, SalaryCalendarModel> salaryCalendarPartModelMap = new HashMap<>(16);
        salaryCalendarPartModelMap.put(calendarId, salaryCalendarModel);

        List<SalaryCalendarVO> salaryCalendarList = encryptCalendar.getSalaryCalendarData(salaryCalendarPartModelMap,
                ContextHolder.getShowAmountType(), ContextHolder.getEncryptType());

        if (salaryCalendarList.isEmpty()) {
            this.getView().updateView();
            return;
        }

        this.setCustomCtrlData(salaryCalendarList, UPDATE_PART);

    }

    private void showDetail(SalaryCalendarModel salaryCalendarModel) {
        // Fills the detail items and the pay cards through the mobile detail's services; the cards
        // are masked when the page is.
        BaseSalarySlipDataService salaryDataService = new SalarySlipDataService();
        salaryDataService.setStructureSalaryDTO(SalarySlipHelper.getSalarySlipData(salaryCalendarModel).item2);
        salaryDataService.setSalaryCalendarModel(salaryCalendarModel);
        this.setCustomData("detaillistap", "payDetailList", salaryDataService.getDetailDataList());
        boolean isEncrypt = Boolean.parseBoolean(getView().getPageCache().get("customer_encrypt"));
        this.setCustomData("cardlistap", "bankCardList",
                new MobileSalaryDataService(getView(), salaryDataService).getSalaryCardList(isEncrypt));
    }

    private void updateViewStatus(Long id) {
        // Persists the viewed flag on the hspp_salaryslipstatus row whose salarycalendar id
        // matches. A missing row or one already viewed is left alone, so no save happens.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        QFilter filter = new QFilter("salarycalendar.id", "=", id);

        DynamicObject dobj = helper.queryOne("isview", new QFilter[]{filter});

        if (dobj != null && !dobj.getBoolean("isview")) {
            dobj.set("isview", "1");

            helper.saveOne(dobj);
        }
    }

    private void hiddenTips(int showtips) {
        // 0 hides the tips element; any other value shows it.
        if (showtips == 0) {
    		  this.getView().setVisible(Boolean.FALSE, new String[]{"tips"});
    	} else {
    		  this.getView().setVisible(Boolean.TRUE, new String[]{"tips"});
    	}
    }
    /**
     * <p>
     * 清空查询日期控件的最小或最大限值
     * </p>
     *
     * @param dateKey min/max
     */
    private void updateControlMetadata(String dateKey) {

        // Builds {item: {min or max: ""}} and pushes it as metadata of the query date control,
        // which blanks that limit.
        Map<String, Object> editor = new HashMap<>(16);
        Map<String, Object> item = new HashMap<>(16);

        editor.put(dateKey, "");
        item.put("item", editor);

        this.getView().updateControlMetadata(QUERYDATE, item);
    }

}

/*
 * Drives a mobile salary-slip calendar page: on bind it checks that the user exists, holds a
 * license and has slips, then fills a custom control with the slip list, masking amounts or not
 * according to the saved privacy choice. Shared data comes from ContextHolder, which
 * beforeBindData prepares through initContextHolder and which several handlers clear with destory
 * when they finish. Each handler builds a SalarySlipCalendarService, wraps it in an
 * EncryptCalendarDecorator bound to the view, and reads or writes the calendar model map through
 * it. Operations toggle masking, lower the pending-confirmation count, mark a slip confirmed or
 * open a time picker. A custom "showForm" event opens a slip's detail form, and that form's close
 * callback refreshes the page when the slip was recycled.
 */
package kd.swc.hspp.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.salaryslip.calendardata.BaseSalarySlipCalendarDataService;
import kd.swc.hspp.business.salaryslip.calendardata.EncryptCalendarDecorator;
import kd.swc.hspp.business.salaryslip.calendardata.SalarySlipCalendarService;
import kd.swc.hspp.business.salaryslip.context.ContextHolder;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCalendarVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.model.SalarySlipInitModel;

/**
 * Holds no instance state of its own; everything between requests is kept in ContextHolder or the
 * page cache, and several helpers used here (initData, verifyCert, redirectPageOnReplace,
 * setQueryDataFlex, setEncryptLab, getSlipEndDate, getPageDate, openSelectTimeControl,
 * countAmount) come from MobileSalaryBasePlugin.
 */
public class MobileSalaryCalendarPlugin extends MobileSalaryBasePlugin {

    private static final Log logger = LogFactory.getLog(MobileSalaryCalendarPlugin.class);
    private static final String EMPTY_STR = "";
    /** 是否查看 */
    private static final String ISVIEW = "isview";
    /**
     * Key of the flex panel that every failed check in afterCreateNewData makes visible through
     * showInfoFlex.
     */
    private static final String PERCHFLEX = "perchflex";
    /**
     * 弹框关闭回调
     */
    private static final String DETAIL_FORM_CLOSED = "detailFormClosed";

    /**
     * The list is built only when afterCreateNewData passes its checks, but destory is reached on
     * both the passing and the failing path.
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        initContextHolder();
        if (afterCreateNewData()) {
            SalarySlipInitModel initModel = new SalarySlipInitModel();
            Tuple<Date, Date> dateTuple = ContextHolder.getSalarySlipQueryDateParam();

            // 获取显示的列表的日期
            // 获取截止日期
            Date slipEndDate = getSlipEndDate();
            // 如果截止日期早于查询起始日，则用查询截止日期，没有则用当前日期
            if (dateTuple.item1 != null && slipEndDate.before(dateTuple.item1)) {
                slipEndDate = dateTuple.item2 == null ? new Date() : dateTuple.item2;
            }
            initModel.setDateList(getPageDate(slipEndDate));
            initData(initModel);
        }
        ContextHolder.destory();
    }

    /**
     * After the base class fills initModel there are three outcomes: cancelled shows the cancel
     * message with an empty list, no status records shows the standard empty-data message,
     * otherwise the encryption label and the calendar list are built using the saved privacy
     * choice.
     */
    @Override
    public void initData(SalarySlipInitModel initModel) {
        super.initData(initModel);
        if (initModel.isCancel()) {
            setQueryDataFlex(Boolean.FALSE);
            // Same msg and payrollList shape that setCustomCtrlData sends, but the message is the
            // cancel reason instead of the standard empty-data text.
            Map<String, Object> customDataMap = new HashMap<>(16);
            customDataMap.put("msg", initModel.getCancelMessage());
            customDataMap.put("payrollList", new ArrayList<>(10));
            // The control may be absent from the layout, in which case nothing is sent.
            CustomControl ctrl = getView().getControl("customcontrolap");
            if (ctrl != null) {
                ctrl.setData(customDataMap);
            }
            return;
        }
        // 设置flexPanel组件的可见性和是否有数据互斥
        PermissionHelper.setPageVisible(getView(), Boolean.TRUE);
        DynamicObject[] dynamicObjects = ContextHolder.getSalarySlipStatus();
        // Zero status records hides the data flex and sends an empty list, which makes
        // setCustomCtrlData add the no-data message.
        Boolean isHaveData = dynamicObjects.length != 0;
        setQueryDataFlex(isHaveData);
        if (!isHaveData) {
            setCustomCtrlData(new ArrayList<>(10));
            return;
        }
        // 隐私选择
        boolean isEncrypt = ContextHolder.getEncryptType();
        setEncryptLab(isEncrypt);
        // 创建工资条数据
        createSalaryCalendarFlexPanelAp(isEncrypt);
    }

    /**
     * 校验失败时，显示此flex
     */
    private void showInfoFlex() {
        // Sets the "vi" metadata property of the placeholder flex to true through
        // updateControlMetadata.
        Map<String, Object> map = new HashMap<>(16);
        map.put("vi", Boolean.TRUE);
        getView().updateControlMetadata(PERCHFLEX, map);
    }

    /**
     * The list always goes under payrollList; msg is added only when the list is empty, so a
     * non-empty list carries no msg key at all.
     */
    private void setCustomCtrlData(List<SalaryCalendarVO> dataList) {
        Map<String, Object> customDataMap = new HashMap<>(16);
        if (dataList.isEmpty()) {
            customDataMap.put("msg",
                    ResManager.loadKDString("暂无数据，可尝试修改筛选条件。", "SalarySlipCalendarPlugin_1",
                            "swc-hspp-formplugin", new Object[0]));
        }
        customDataMap.put("payrollList", dataList);
        CustomControl ctrl = getView().getControl("customcontrolap");
        if (ctrl != null) {
            ctrl.setData(customDataMap);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate source = (FormOperate) args.getSource();
        String formOp = source.getOperateKey();
        switch (formOp) {
            case "openeye":
                encryptCustomerCtrlData(Boolean.FALSE);
                break;
            case "closeeye":
                encryptCustomerCtrlData(Boolean.TRUE);
                break;
            // Acts only when the operation carries a non-empty isConfirm variable and the page
            // cache already holds a count. Example: a cached 3 becomes 2, which showStatFlexPanel
            // shows and writes back; a cached 1 becomes 0, which hides the description panel and
            // leaves the cached value at 1.
            case "updatedata":
                // 确认工资条数-1
                OperateOption option = source.getOption();
                String isConfirm = option.getVariableValue("isConfirm", "");
                if (SWCStringUtils.isEmpty(isConfirm)) {
                    return;
                }
                String unConfirmCount = getView().getPageCache().get("unConfirmCount");
                if (SWCStringUtils.isEmpty(unConfirmCount)) {
                    return;
                }
                long unConfirmCur = Long.parseLong(unConfirmCount) - 1;
                if (unConfirmCur <= 0) {
                    // 隐藏状态
                    getView().setVisible(Boolean.FALSE, "flexpanelap_description");
                    return;
                }
                showStatFlexPanel(unConfirmCur);
                break;
            // Marks the chosen entry confirmed in the model map; the pending count is lowered
            // separately by updatedata.
            case  "updateconfirmdata":
                updateConfirmStatus(args);
                break;
            case "selecttime":
                // 时间选择
                openSelectTimeControl("1");
                break;
            default:
                break;
        }
    }

    /**
     * An empty salaryCalendarId, or an id not found in the decorator's map, leaves both the map
     * and the page unchanged.
     */
    private void updateConfirmStatus(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        OperateOption option = source.getOption();
        String salaryCalendarId = option.getVariableValue("salaryCalendarId", "");
        if (SWCStringUtils.isEmpty(salaryCalendarId)) {
            return;
        }
        BaseSalarySlipCalendarDataService dataService = new SalarySlipCalendarService();
        EncryptCalendarDecorator encryptCalendar = new EncryptCalendarDecorator(dataService, this.getView());
        Map<Long, SalaryCalendarModel> salaryCalendarModelData = encryptCalendar.getSalaryCalendarModelMap();
        // Long.parseLong throws NumberFormatException when the id is not numeric.
        SalaryCalendarModel salaryCalendarModel = salaryCalendarModelData.get(Long.parseLong(salaryCalendarId));
        if (salaryCalendarModel == null) {
            return;
        }
        salaryCalendarModel.setConfirm(true);
        // The map is handed back to the decorator after the entry is changed in place, so later
        // reads through the decorator see the confirmed flag.
        encryptCalendar.setSalaryCalendarModelMap(salaryCalendarModelData);
        // 刷新页面
        Boolean isEncrypt = ContextHolder.getEncryptType();
        setCustomCtrlData(encryptCalendar.getSalaryCalendarData(ContextHolder.getShowAmountType(), isEncrypt));
        // destory context
        ContextHolder.destory();
    }

    /**
     * 展示待确认情况
     * @param unConfirmCount 待确认工资条数量
     */
    private void showStatFlexPanel(long unConfirmCount) {
        // 内容
        String statLabelApKey = "label_description";
        // Assumes the label exists; unlike customcontrolap there is no null check here.
        Label label = getView().getControl(statLabelApKey);
        // Locale.ROOT keeps the formatting independent of the user's locale; a count of 2 fills
        // the %s placeholder with 2.
        label.setText(String.format(Locale.ROOT,
                ResManager.loadKDString("您有%s份工资条待确认。", "MobileSalaryCalendarPlugIn_11",
                        "swc-hspp-formplugin", new Object[0]), unConfirmCount));
        // This cached value is what the updatedata operation later reads and decrements.
        getView().getPageCache().put("unConfirmCount", String.valueOf(unConfirmCount));
    }

    /**
     * 创建工资条数据
     */
    private void createSalaryCalendarFlexPanelAp(boolean isEncrypt) {
        // Feeds the currency, slip view and calendar maps from ContextHolder into a new service,
        // wraps it, clears the decorator's cached data, and then reads the model map back from the
        // decorator, so the counts below use the map as it stands after the clear.
        Map<Long, SalaryCalendarModel> salaryCalendarModelMap = ContextHolder.getSalaryCalendarModelMap();
        Map<Long, DynamicObject> currencyMap = ContextHolder.getCurrencyMap();
        Map<Long, DynamicObject> salarySlipViewMap = ContextHolder.getSalarySlipViewMap();
        // 填充数据
        BaseSalarySlipCalendarDataService dataService = new SalarySlipCalendarService();
        dataService.setCurrencyMap(currencyMap);
        dataService.setSalarySlipViewMap(salarySlipViewMap);
        dataService.setSalaryCalendarModelMap(salaryCalendarModelMap);
        EncryptCalendarDecorator encryptCalendar = new EncryptCalendarDecorator(dataService, this.getView());
        // 清除数据和缓存
        encryptCalendar.removeDataCache();
        // 获取数据改变之后
        salaryCalendarModelMap = encryptCalendar.getSalaryCalendarModelMap();
        // 统计未确认工资条数
        long unConfirmCount = salaryCalendarModelMap.values().stream()
                .filter(data -> data.isNeedConfirm() && !data.isConfirm()).count();
        // 统计金额
        countAmount(salaryCalendarModelMap, currencyMap, isEncrypt);
        if (unConfirmCount > 0) {
            showStatFlexPanel(unConfirmCount);
        } else {
            getView().setVisible(Boolean.FALSE, "flexpanelap_description");
        }
        List<SalaryCalendarVO> salaryCalendarData = encryptCalendar.getSalaryCalendarData(
                ContextHolder.getShowAmountType(), isEncrypt);
        setCustomCtrlData(salaryCalendarData);
    }

    /**
     * The showForm event carries JSON holding the "id" of a hspp_salarycalendar record; empty
     * arguments are ignored, and a record that no longer exists produces a message and a full view
     * refresh instead of the detail form.
     */
    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        super.customEvent(customEventArgs);
        String eventName = customEventArgs.getEventName();
        if ("showForm".equals(eventName)) {
            String eventArgs = customEventArgs.getEventArgs();
            if (SWCStringUtils.isEmpty(eventArgs)) {
                return;
            }
            JSONObject jsonObject = (JSONObject) JSON.parse(eventArgs);
            // The cast requires the id to arrive as a JSON string; a numeric JSON value would
            // raise ClassCastException.
            String id = (String) jsonObject.get("id");
            // 取出当前数据
            SWCDataServiceHelper salaryCalendarHelper = new SWCDataServiceHelper("hspp_salarycalendar");
            DynamicObject salaryCalendar = salaryCalendarHelper.queryOne(id);
            BaseSalarySlipCalendarDataService dataService = new SalarySlipCalendarService();
            EncryptCalendarDecorator encryptCalendar = new EncryptCalendarDecorator(dataService, this.getView());
            if (salaryCalendar == null) {
                getView().showMessage(ResManager.loadKDString("工资条已回收，无法查看明细。",
                        "MobileSalaryCalendarPlugIn_15", "swc-hspp-formplugin", new Object[0]));
                getView().updateView();
                return;
            }
            // 根据id获取到加密key，打开明细界面
            openSalarySlipDetail(encryptCalendar, id);
        }
    }

    /**
     * 打开工资条明细
     * 
     * @param id 工资条id
     */
    private void openSalarySlipDetail(EncryptCalendarDecorator encryptCalendar, String id) {
        Map<Long, SalaryCalendarModel> salaryCalendarModelData = encryptCalendar.getSalaryCalendarModelMap();
        SalaryCalendarModel salaryCalendarModel = salaryCalendarModelData.get(Long.parseLong(id));
        if (salaryCalendarModel == null) {
            return;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipdetail");
        QFilter qFilter = new QFilter("encrykey", "=", salaryCalendarModel.getEncryptKey());
        int count = helper.count("hspp_salaryslipdetail", new QFilter[]{qFilter});
        if (count == 1) {
            // 更新工资条查看状态
            updateViewStatus(salaryCalendarModel);
            // 修改管理类上的冗余值
            salaryCalendarModel.setView(true);
            encryptCalendar.setSalaryCalendarModelMap(salaryCalendarModelData);
            // 刷新数据
            // 隐私选择
            boolean isEncrypt = ContextHolder.getEncryptType();
            setCustomCtrlData(encryptCalendar.getSalaryCalendarData(ContextHolder.getShowAmountType(), isEncrypt));
            // 打开明细列表
            MobileFormShowParameter parameter = new MobileFormShowParameter();
            parameter.setFormId("hspp_mobilesaldetail");
            // The detail form receives the model serialized as Base64 under calendarInfo, taken
            // after setView(true), so it carries the viewed flag.
            parameter.setCustomParam("calendarInfo", SerializationUtils.serializeToBase64(salaryCalendarModel));
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            // The callback key routes the detail form's closing back to closedCallBack, which
            // dispatches on it.
            parameter.setCloseCallBack(new CloseCallBack(this, DETAIL_FORM_CLOSED));
            getView().showForm(parameter);
            // 缓存destory
            ContextHolder.destory();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        switch (actionId) {
            case DETAIL_FORM_CLOSED:
                removeRecycleDataAndUpdateCache(returnData);
                break;
            default:
                break;
        }
    }

    /**
     * Expects a Map from the detail form; anything else, including null, is ignored.
     */
    private void removeRecycleDataAndUpdateCache(Object returnData) {
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> returnMap = (Map<String, Object>) returnData;
        // A missing isRecycle counts as false; a present value must be a Boolean or the cast
        // fails. True refreshes the whole view so the page is rebuilt after a slip was recycled.
        Boolean isRecycle = returnMap.get("isRecycle") == null ? Boolean.FALSE : (Boolean) returnMap.get("isRecycle");
        if(isRecycle){
            getView().updateView();
        }
    }

    /**
     * 更新工资条查看状态
     * @param salaryCalendarModel 工资条管理类
     */
    private void updateViewStatus(SalaryCalendarModel salaryCalendarModel) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        QFilter filter = new QFilter("salarycalendar.id", "=", salaryCalendarModel.getId());
        DynamicObject dobj = helper.queryOne(ISVIEW, new QFilter[] {filter});
        if (dobj != null && !dobj.getBoolean(ISVIEW)) {
            dobj.set(ISVIEW, "1");
            helper.saveOne(dobj);
        }
    }

    /**
     * 加密和反加密客户端组件中的数据
     * @param isEncrypt 是否加密
     */
    private void encryptCustomerCtrlData(Boolean isEncrypt) {
        BaseSalarySlipCalendarDataService dataService = new SalarySlipCalendarService();
        EncryptCalendarDecorator encryptCalendar = new EncryptCalendarDecorator(dataService, this.getView());
        List<SalaryCalendarVO> salaryCalendarData = encryptCalendar.getSalaryCalendarData(
                ContextHolder.getShowAmountType(), isEncrypt);
        setCustomCtrlData(salaryCalendarData);
        ContextHolder.updateSaveEncryptType(isEncrypt ? 1 : 0);
        ContextHolder.destory();
    }

    /**
     * 校验账号、使用许可和工资条是否存在，通过后缓存工资条截止日期
     */
    private boolean afterCreateNewData() {
        Tuple<Boolean, Map<String, Object>> tuple = ContextHolder.getPersonTuple();
        boolean hasViewPermssion = PermissionHelper.isHaveSalarySlipPermission("1", null, "47150e89000000ac");
        // Visibility of the detail-sum control is set from the permission result before any check,
        // so it applies even when a check later fails.
        getView().setVisible(hasViewPermssion, "showsalaryslipdetailsum");
        // 当前用户是否在员工和个人关系表中是存在的
        if (!tuple.item1) {
            showInfoFlex();
            String msg = ResManager.loadKDString("您的账号在系统中不存在。", "MobileSalaryCalendarPlugIn_14",
                    "swc-hspp-formplugin", new Object[0]);
            redirectPageOnReplace(msg);
            return false;
        }
        if (!this.verifyCert()) {
            showInfoFlex();
            String msg = ResManager.loadKDString("您没有使用许可，无法访问，请联系管理员。", "SalaryPwdInitPlugin_0",
                    "swc-hspp-formplugin", new Object[0]);
            redirectPageOnReplace(msg);
            return false;
        }
        // 工资条是否存在
        if (!ContextHolder.salarySlipExist()) {
            showInfoFlex();
            String msg = ResManager.loadKDString("暂无可查询工资条。", "MobileSalaryCalendarPlugIn_16",
                    "swc-hspp-formplugin", new Object[0]);
            redirectPageOnReplace(msg);
            return false;
        }
        // 工资条截止日期
        Date slipEndDate = ContextHolder.getSalarySlipEndDate();
        // cache_date keeps only the year and month of the slip end date, in yyyy-MM form, and is
        // written only when every check passes.
        getView().getPageCache().put("cache_date", SWCDateTimeUtils.format(slipEndDate, "yyyy-MM"));
        return true;
    }
}

/*
 * Shows one salary slip in detail on mobile. On bind it checks a functional permission and
 * restores the calendar model the parent passed in. It then fills the header, loads the slip's
 * structured data and pushes the detail items and masked pay cards into two custom controls. An
 * "openEye" custom event re-reads the plain and masked card lists and shows each card plain or
 * masked by its eye flag. The confirm operation stores the confirm flag, switches the labels and
 * asks the parent view to refresh. Every entry point re-reads the model from the form's custom
 * params, so no slip state is kept in fields between events.
 */
package kd.swc.hspp.formplugin.web.mobile;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dto.salary.StructureSalaryDTO;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hspp.business.permissions.PermissionHelper;
import kd.swc.hspp.business.salaryslip.SalarySlipHelper;
import kd.swc.hspp.business.salaryslip.detaildata.BaseEncryptDataDecorator;
import kd.swc.hspp.business.salaryslip.detaildata.BaseSalarySlipDataService;
import kd.swc.hspp.business.salaryslip.detaildata.MobileSalaryDataService;
import kd.swc.hspp.business.salaryslip.detaildata.SalarySlipDataService;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryCardEyeStatusDTO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryCardVO;
import kd.swc.hspp.business.salaryslip.pojo.vo.SalaryDetailVO;
import kd.swc.hspp.common.model.SalaryCalendarModel;
import kd.swc.hspp.common.utils.ShowPageUtils;

public class MobileSalaryDetailPlugin extends AbstractMobFormPlugin {

    private static final String SEPAREATE = "\\|\\|";
    private static final String CARDLISTAP = "cardlistap";
    private Log log = LogFactory.getLog(MobileSalaryDetailPlugin.class);
    private static final String PANEL_SALARYITEM = "panel_salaryitem";
    private static final String FLEXPANELAP_CONFIRM = "flexpanelap_confirm";
    private static final String PANEL_NOTICE = "panel_notice";
    private static final String LABELAP_CALCURRENCY = "labelap_calcurrency";
    private static final String LABELAP_ORICURRENCY = "labelap_oricurrency";
    private static final String LABELAP_CONFIRM = "labelap_confirm";
    private static final String DONOTHING_OK = "donothing_ok";
    private static final String VIEWNOTICE = "viewnotice";
    private static final String ISCONFIRM = "isconfirm";
    private static final String UNCONFIRMED = "unconfirmed";
    private static final String CONFIRMED = "confirmed";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        addClickListeners(new String[]{LABELAP_ORICURRENCY, LABELAP_CALCURRENCY, LABELAP_CONFIRM});
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // 没有职能权限
        boolean isHavePermission = PermissionHelper.salarySlipIsHavePermission(this.getView(), "47150e89000000ac","");
        if (!isHavePermission) {
            return;
        }
        // 没有工资条日历数据
        SalaryCalendarModel salaryCalendarModel = getSalaryCalendarModel();
        // Null when the parent passed no "calendarInfo" param; nothing is bound in that case.
        if (salaryCalendarModel == null) {
            return;
        }
        // 列表头展示数据
        this.setHeadData(salaryCalendarModel);

        // item2 holds the structured slip data and item1 tells apart the two cases where it is
        // missing. True means the slip was recycled; false is treated as a decryption failure.
        Tuple<Boolean,StructureSalaryDTO> slipData = SalarySlipHelper.getSalarySlipData(salaryCalendarModel);
        StructureSalaryDTO structureSalaryDTO = slipData.item2;
        // 无明细数据
        if(structureSalaryDTO == null) {
            // Only the decryption-failure branch hides "contentflex". For a recycled slip the
            // header set above stays visible under the message.
            if(slipData.item1){
                this.getView()
                        .showMessage(ResManager.loadKDString("工资条已回收，无法查看明细。",
                                "MobileSalaryCalendarPlugIn_15", "swc-hspp-formplugin"));
            } else {
                this.getView()
                        .showMessage(ResManager.loadKDString("工资条数据解密异常，请联系管理员。",
                                "MobileSalaryDetailPlugin_15", "swc-hspp-formplugin"));
                this.getView().setVisible(Boolean.FALSE, new String[] {"contentflex"});
            }
            return;
        } else {
            // Reached only with non-null slip data, so the detail and card controls are never fed
            // a null DTO from here.
            this.getSalaryItemMap(salaryCalendarModel.getSalarySlipViewVersionId(), structureSalaryDTO, salaryCalendarModel);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operate key picks the branch. Unknown keys fall through to default and do nothing
        // extra.
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        SalaryCalendarModel salaryCalendarModel = getSalaryCalendarModel();
        // Both handled operations need the model (its id or its remark), so without it the
        // operation is left to the base behaviour only.
        if (Objects.isNull(salaryCalendarModel)) {
            return;
        }
        switch(formOp) {
            case DONOTHING_OK:
                this.updateConfirmStatus(salaryCalendarModel.getId());
                break;
            // Opens the remark dialog as a floating mobile form. The model's remark is passed
            // through the custom param "remarkinfo" rather than read again by the dialog.
            case VIEWNOTICE:
                String remark=salaryCalendarModel.getRemark();
                Map<String, Object> paramMap = new HashMap<>(16);
                Map<String, Object> customParam = new HashMap<>(16);
                paramMap.put("formId", "hspp_mobileremarkdialog");
                paramMap.put("showType", ShowType.Floating);
                paramMap.put("formName", ResManager.loadKDString("薪资明细", "MobileSalaryDetailPlugin_8", "swc-hspp-formplugin"));
                customParam.put("remarkinfo", remark);
                paramMap.put("customParam", customParam);
                ShowPageUtils.showMobileForm(paramMap, this);
                break;
            default:
                break;
        }
    }

    /**
     * 从父页面获取的工资条数据
     *
     * @return detail信息
     */
    private SalaryCalendarModel getSalaryCalendarModel() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The value must be a Base64 string of a serialized SalaryCalendarModel. Any other type
        // fails the String cast below.
        Object calendarModel = customParams.get("calendarInfo");
        boolean isHaveData = Objects.nonNull(calendarModel);
        if (!isHaveData) {
            return null;
        }
        String modelStr = (String) calendarModel;
        return (SalaryCalendarModel) SerializationUtils.deSerializeFromBase64(modelStr);
    }

    /**
     * 设置工资明细头数据
     */
    private void setHeadData(SalaryCalendarModel salaryCalendarModel) {
        IFormView view = this.getView();
        view.setVisible(Boolean.TRUE, new String[] {"labelap_caption", "labelap_daterange", "labelap_issuedamount"});
        ShowPageUtils.setLabelValue(view, "labelap_caption", salaryCalendarModel.getCaption());
        // 日期范围
        String dateRange = salaryCalendarModel.getDateRange();
        // Pads the separator for display. For example "A~B" becomes "A ~ B" and is shown as "(A ~
        // B)". A null date range would throw here.
        dateRange=dateRange.replace("~"," ~ ");
        ShowPageUtils.setLabelValue(view, "labelap_daterange", "(" + dateRange + ")");
        // 获取是否要做工资条人工确认
        if (salaryCalendarModel.isNeedConfirm()) {
            this.setConfirmedLab(salaryCalendarModel.isConfirm());
        } else {
            view.setVisible(Boolean.FALSE, new String[] {"confirmed", "unconfirmed", "flexpanelap_confirm"});
        }
        // 工资项目的备注
        String remark=salaryCalendarModel.getRemark();
        // With an empty remark the notice panel is hidden, so no blank notice is shown.
        if(SWCStringUtils.isNotEmpty(remark)) {
            ShowPageUtils.setLabelValue(view,"label_description",remark);
        } else {
            view.setVisible(Boolean.FALSE, new String[] {"panel_notice"});
        }
    }

    /**
     * 设置系统确认标签
     *
     * @param isConfirm
     */
    private void setConfirmedLab(Boolean isConfirm) {
        // Exactly one of the two status labels is visible, and the confirm panel shows only while
        // unconfirmed. For example, true shows "confirmed" and hides "unconfirmed" and the confirm
        // panel. A null argument fails on unboxing.
        getView().setVisible(isConfirm, new String[]{CONFIRMED});
        getView().setVisible(!isConfirm, new String[]{UNCONFIRMED});
        getView().setVisible(!isConfirm, new String[]{FLEXPANELAP_CONFIRM});
    }
    /**
     * 获取工资描述
     *
     * @param salaryViewVid
     * @param structureSalaryDTO
     * @param salaryCalendarModel
     */
    private void getSalaryItemMap(long salaryViewVid, StructureSalaryDTO structureSalaryDTO, SalaryCalendarModel salaryCalendarModel) {
        // 从人员工资条版本中还原数据
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryslipview");
        // Loads the slip view version record by its id and hands it, with the DTO and model, to
        // the analysis step.
        DynamicObject slipViewV = helper.queryOne(salaryViewVid);
        this.analyzeSlipData(slipViewV, structureSalaryDTO, salaryCalendarModel);
    }

    /**
     * 1、计算工资条明细工资项目、工资卡
     * 2、拼工资项目视图展示数据
     *
     * @param slipViewV
     * @param structureSalaryDTO
     * @param salaryCalendarModel
     */
    private void analyzeSlipData(DynamicObject slipViewV, StructureSalaryDTO structureSalaryDTO, SalaryCalendarModel salaryCalendarModel) {
        // 解析工资条基本数据
        BaseSalarySlipDataService salaryDataService =
            new SalarySlipDataService();
        // Both inputs are set on the service before any of its getters are called below.
        salaryDataService.setStructureSalaryDTO(structureSalaryDTO);
        salaryDataService.setSalaryCalendarModel(salaryCalendarModel);
        // 明细数据
        List<SalaryDetailVO> salaryDetailVOList = salaryDataService.getDetailDataList();
        // 汇总数据
        SalarySlipHelper.setHeadSummaryData(this.getView(), salaryDataService.getSummaryDetailList());
        // An empty detail list hides the item panel. The control is still given the wrapped empty
        // list below.
        if (salaryDetailVOList.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, new String[] {PANEL_SALARYITEM});
        }
        // Wraps the list in the map shape the "detaillistap" control reads.
        Map<String, List<SalaryDetailVO>> detailDataMap = this.getCustomerDetailDataMap(salaryDetailVOList);
        // 绑定数据
        CustomControl ctrl = this.getView().getControl("detaillistap");
        if (Objects.nonNull(ctrl)) {
            ctrl.setData(detailDataMap);
        }

        // 脱敏后的发放卡片数据
        BaseEncryptDataDecorator encryptData =
            new MobileSalaryDataService(getView(), salaryDataService);
        // TRUE requests the masked card list, so cards first appear masked. Plain values are shown
        // only after an "openEye" event.
        List<SalaryCardVO> salaryCardList = encryptData.getSalaryCardList(Boolean.TRUE);
        this.analyzePayDetailData(salaryCardList);
    }

    public Map<String, List<SalaryDetailVO>> getCustomerDetailDataMap(List<SalaryDetailVO> salaryDetailVOList) {
        Map<String, List<SalaryDetailVO>> map = new HashMap<>(16);
        // A null list is replaced by an empty one, so the control always receives a list under
        // "payDetailList".
        if(Objects.isNull(salaryDetailVOList)) {
            salaryDetailVOList = new ArrayList<>(10);
        }
        map.put("payDetailList", salaryDetailVOList);
        return map;
    }

    private void analyzePayDetailData(List<SalaryCardVO> salaryCardList) {
        // A null list counts as empty, which hides the card list control. Otherwise the cards are
        // wrapped and the control is made visible before its data is set.
        if(Objects.isNull(salaryCardList)) {
            salaryCardList = new ArrayList<>(10);
        }
        if(CollectionUtils.isEmpty(salaryCardList)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{CARDLISTAP});
        } else {
            Map<String, Object> customerCardDataMap = this.getCustomerCardDataMap(salaryCardList);
            CustomControl ctrl = this.getView().getControl(CARDLISTAP);
            this.getView().setVisible(Boolean.TRUE, new String[]{CARDLISTAP});
            if (Objects.nonNull(ctrl)) {
                ctrl.setData(customerCardDataMap);
            }
        }
    }

    /**根据展示脱敏的卡片来处理卡片数据
     * @param eyeStatusList
     */
    private void maskingCardDataByNeed(List<SalaryCardEyeStatusDTO> eyeStatusList) {
        // Built from the view alone, without the slip data service. The no-argument call gives the
        // plain cards and the TRUE call gives the masked ones.
        BaseEncryptDataDecorator encryptData =
            new MobileSalaryDataService(getView(), null);
        List<SalaryCardVO> salaryCardList = encryptData.getSalaryCardList();
        List<SalaryCardVO> encryptDataSalaryCardList = encryptData.getSalaryCardList(Boolean.TRUE);
        // If either list is unavailable, the on-screen cards are left unchanged.
        if(salaryCardList==null ||encryptDataSalaryCardList==null) {
            return;
        }
        List<SalaryCardVO> salaryCardShowList = new ArrayList<>(10);
        // With a null status list the show list stays empty, and the card control is then hidden
        // by analyzePayDetailData.
        if(eyeStatusList!=null) {
            // Collectors.toMap throws IllegalStateException on a duplicate id, so each card id may
            // appear only once in the event and in the masked list.
            Map<String, Boolean> eyeStatusMap = eyeStatusList.stream().collect(Collectors.toMap(SalaryCardEyeStatusDTO::getId, SalaryCardEyeStatusDTO::getOpenEye));
            Map<String, SalaryCardVO> encryptDataMap = encryptDataSalaryCardList.stream().collect(Collectors.toMap(SalaryCardVO::getCardId, data->data));
            for(SalaryCardVO salaryCardVO : salaryCardList) {
                // Null entries and entries without a card are dropped from the display.
                if (salaryCardVO==null || salaryCardVO.getCard()==null) {
                    continue;
                }
                String cardId = salaryCardVO.getCardId();
                // Cards missing from the event default to masked. For example, with cards A and B
                // and an event [{id:A, openEye:true}], A is shown plain and B masked.
                Boolean openEye = eyeStatusMap.getOrDefault(cardId, Boolean.FALSE);
                if (!openEye) {
                    salaryCardShowList.add(encryptDataMap.get(cardId));
                } else {
                    salaryCardShowList.add(salaryCardVO);
                }
            }
        }
        this.analyzePayDetailData(salaryCardShowList);
    }

    @Override
    public void customEvent(CustomEventArgs customEventArgs) {
        super.customEvent(customEventArgs);
        String eventName = customEventArgs.getEventName();
        // Only "openEye" is handled. Empty args are ignored, leaving the cards as they were.
        if ("openEye".equals(eventName)) {
            String eventArgs = customEventArgs.getEventArgs();
            if (!SWCStringUtils.isEmpty(eventArgs)) {
                // Expects a JSON array of objects carrying each card's id and its open-eye flag.
                List<SalaryCardEyeStatusDTO> eyeStatusDTOS = JSON.parseArray(eventArgs, SalaryCardEyeStatusDTO.class);
                //根据展示脱敏的卡片来处理卡片数据
                this.maskingCardDataByNeed(eyeStatusDTOS);
            }
        }
    }

    /**
     * 获取明细控件展示的参数
     *
     * @param cardVOList card data
     * @return Map
     */
    private Map<String, Object> getCustomerCardDataMap(List<SalaryCardVO> cardVOList) {
        Map<String, Object> cardMap = new HashMap<>(16);
        // "bankCardList" and "title" are the keys the card control reads.
        cardMap.put("bankCardList", cardVOList);
        cardMap.put("title", ResManager.loadKDString("发放明细", "MobileSalaryDetailPlugin_13", "swc-hspp-formplugin"));
        return cardMap;
    }

    /**
     * 确定工资条此条数据是否人员确认，更新状态表，设置提醒设置界面的已确认过的标签
     *
     * @param id
     */
    private void updateConfirmStatus(Long id) {
        // 工资条已回收时通知父界面并关闭
        if (id != null) {
            // A missing calendar record means the slip was recycled. The user is told, the parent
            // receives salaryCalendarId and isRecycle=true, and the form closes before any status
            // is written.
            SWCDataServiceHelper salaryCalendarHelper = new SWCDataServiceHelper("hspp_salarycalendar");
            DynamicObject salaryCalendar = salaryCalendarHelper.queryOne(id);
            if (Objects.isNull(salaryCalendar)) {
                Map<String, Object> returnDataMap = new HashMap<>(16);
                returnDataMap.put("salaryCalendarId", id);
                returnDataMap.put("isRecycle", true);
                this.getView()
                    .showMessage(ResManager.loadKDString("当前工资条已回收，无需确认。",
                        "MobileSalaryDetailPlugin_12", "swc-hspp-formplugin"));
                getView().returnDataToParent(returnDataMap);
                this.getView().close();
                return;
            }
        }
        // The status row is found by calendar id, loading only the confirm field. If no row
        // exists, nothing is saved and no message appears.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salaryslipstatus");
        QFilter filter = new QFilter("salarycalendar.id", "=", id);
        DynamicObject dobj = helper.queryOne(ISCONFIRM, new QFilter[]{filter});
        if (Objects.nonNull(dobj)) {
            // The save runs only when the slip is not yet confirmed. The label switch, message and
            // parent refresh run in either case.
            if (!dobj.getBoolean(ISCONFIRM)) {
                dobj.set(ISCONFIRM, "1");
                helper.saveOne(dobj);
            }
            this.setConfirmedLab(Boolean.TRUE);
            // The parent view is used both for the shared view update and for the refresh
            // operation below.
            IFormView monthView = this.getView().getParentView();
            SalarySlipHelper.updateView(this.getView(), monthView, null, Boolean.TRUE);
            // 标记工资条已确认
            this.getView().showMessage(ResManager.loadKDString("工资条已确认", "MobileSalaryDetailPlugin_14", "swc-hspp-formplugin"));
            // 调父界面的操作，刷新确认的看到的界面的状态
            this.updateParentListConfirmStatus(id, monthView);
        }
    }

    // 调父界面的更新状态的操作，刷新界面数据
    private void updateParentListConfirmStatus(Long id, IFormView monthView) {
        // The calendar id is passed as a string variable to the parent's "updateconfirmdata"
        // operation. A null id is sent as an empty string.
        OperateOption operation = OperateOption.create();
        if (id == null) {
            operation.setVariableValue("salaryCalendarId", "");
        } else {
            operation.setVariableValue("salaryCalendarId", id.toString());
        }
        monthView.invokeOperation("updateconfirmdata", operation);
        // Sends the parent's pending view changes from the invoked operation along with this
        // form's response.
        this.getView().sendFormAction(monthView);
    }
}

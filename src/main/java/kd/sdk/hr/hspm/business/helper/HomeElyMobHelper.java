/*
 * Builds the mobile personal-file home layout: one card per configured info group, each on its own
 * page of a single tab control, and opens the form that fills each card or the add, edit or view
 * dialog. createRelatePageInfoPanelAp drives the build, calling getInfoGroupTitleRow for each card
 * header and showFilePage to load each card body into its data panel. Both read page-cache entries
 * of the home view: the JSON group configuration under cnfjson, plus personId and ispreview. The
 * build also writes the icon settings and the add-button check counters there. handleCardAddOp
 * runs after the layout is built and polls for per-card operation results to reveal add icons.
 */
package kd.sdk.hr.hspm.business.helper;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.repository.ErmanFileRepository;
import kd.sdk.hr.hspm.common.ext.file.MobileHomeVectorDTO;
import kd.sdk.hr.hspm.common.utils.CommonUtil;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee.MobileHomeExtUtil;

/**
 * Stateless holder of static builders; the logger is its only field.
 */
public class HomeElyMobHelper {

	private final static Log logger = LogFactory.getLog(HomeElyMobHelper.class);

	/**
	 * Returns a full-size column panel holding one tab control. Each entry of mainEntryList with a
	 * non-blank pagenumber, and with view permission unless the old self-service parent is
	 * detected, becomes one tab page with one card. The side effects on homeView matter as much as
	 * the result: the icon DTO is cached, each card body form is opened at once, and multi-row
	 * cards get their add icon hidden and registered for polling.
	 */
	public static FlexPanelAp createRelatePageInfoPanelAp(IFormView homeView, List<Map<String, Object>> mainEntryList) {
		FlexPanelAp relatePanelAp = new HRFlexPanelAp.Builder("relatepageflexpanellistap")
				.setWrap(false)
				.setDirection("column")
				.setJustifyContent("center")
				.setAlignItems("flex-start")
				.setAlignContent("flex-start")
				.setGrow(0)
				.setWidth("100%")
				.setHeight("100%")
				.build();
		// Null or empty input yields the bare panel with no tab control, and neither page-cache
		// entry is written.
		if (mainEntryList == null || mainEntryList.size() == 0) {
			return relatePanelAp;
		}

		MobileHomeVectorDTO mobileHomeVectorDTO = new MobileHomeVectorDTO();
		// The extension hook fills the DTO in place before it is cached as JSON and passed to
		// every card header, so all cards share one icon configuration.
		MobileHomeExtUtil.modifyMobileHomeVector(mobileHomeVectorDTO);
		homeView.getPageCache().put("MOBILEHOMEVECTOR_DATA", SerializationUtils.toJsonString(mobileHomeVectorDTO));

		// 多主体切换卡片时新增按钮根据是否有新增权限过滤
		Map<String, Integer> multiTabAddCheckMap = new HashMap<>(mainEntryList.size());
		// One tab control collects every card, and tabs follow the order of mainEntryList.
		TabAp tabAp = getTabAp();
		for (Map<String, Object> manMap : mainEntryList) {
			// 页面id
			String formId = (String) manMap.get("pagenumber");
			// A blank pagenumber, whitespace only included, skips the group and logs the whole
			// entry as JSON.
			if (formId == null || formId.isEmpty() || formId.trim().length() == 0) {
				// 页面编码为空跳过
				logger.info(MessageFormat.format("infogroup_data_ex:{0}", SerializationUtils.toJsonString(manMap)));
				continue;
			}
			// 非旧版自助时校验查看权限
			if (!isOldHss(homeView.getFormShowParameter()) && !CommonUtil.hasPerm(formId, "47150e89000000ac", "hssc", homeView)) {
				logger.info(MessageFormat.format("infogroup_not_perm:{0}", formId));
				continue;
			}

			// targetkey feeds every control key of the card, so it must be non-null and distinct
			// across entries or the keys collide.
			String pageKey = (String) manMap.get("targetkey");
			// 页面标题（名称）
			String groupName = (String) manMap.get("groupname");
			// 页面是否单页完成
			boolean isSingleRowTpl = InfoGroupHelper.isSingleRowTpl((String) manMap.get("mappingFormid"));

			/*
				* 拼接页面的信息
				* 卡片
				*  - 卡片头
				*		- 名字
				*		- 操作
				*  - 卡片内容
				*/
			// 卡片
			FlexPanelAp infogroupCardAp = new HRFlexPanelAp.Builder("infogroupcard_" + pageKey)
					.setWrap(true)
					.setOverflow("visible")
					.setDirection("column")
					.setJustifyContent("center")
					.setAlignItems("stretch")
					.setGrow(1)
					.setShrink(0)
					.setBackColor("#ffffff")
					.setClickable(isSingleRowTpl)
					.setPaddingLeft("12px")
					.setPaddingRight("12px")
					.setMarginTop("12px")
					.setRadius("8px")
					.setWidth("100%")
					.build();
				// The header's clickable state and action icon follow isSingleRowTpl: an edit icon
				// for single-row groups, an add icon otherwise.
				FlexPanelAp itemPanelAp = getInfoGroupTitleRow(mobileHomeVectorDTO, pageKey, groupName, isSingleRowTpl, homeView, formId);
			infogroupCardAp.getItems().add(itemPanelAp);
			// 内容
			FlexPanelAp contentPanelAp = new HRFlexPanelAp.Builder("content" + pageKey)
					.setWrap(false)
					.setOverflow("visible")
					.setDirection("row")
					.setJustifyContent("space-between")
					.setAlignItems("center")
					.setGrow(1)
					.setShrink(0)
					.setWidth("100%")
					.build();

			// Both branches build the same data panel apart from an 8px bottom padding on
			// single-row cards; only the multi-row branch hides its add icon and registers it for
			// polling.
			if (isSingleRowTpl) {
				// datapanel
				FlexPanelAp showDataPanel = new HRFlexPanelAp.Builder("datapanel" + pageKey)
						.setWrap(false)
						.setDirection("row")
						.setAlignItems("center")
						.setJustifyContent("flex-start")
						.setPaddingBottom("8px")
						.setGrow(1)
						.setShrink(0)
						.setWidth("100%")
						.build();
				// A non-empty target key makes showFilePage open the group's pagenumber form in
				// view mode inside this panel; for pageKey "edu" the container key is
				// "datapaneledu".
				showFilePage(homeView, pageKey, ShowType.InContainer, "datapanel" + pageKey);
				contentPanelAp.getItems().add(showDataPanel);
				infogroupCardAp.getItems().add(contentPanelAp);

			} else {
				// datapanel
				FlexPanelAp showDataPanel = new HRFlexPanelAp.Builder("datapanel" + pageKey)
						.setWrap(false)
						.setDirection("row")
						.setAlignItems("center")
						.setJustifyContent("flex-start")
						.setGrow(1)
						.setShrink(0)
						.setWidth("100%")
						.build();
				showFilePage(homeView, pageKey, ShowType.InContainer, "datapanel" + pageKey);
				contentPanelAp.getItems().add(showDataPanel);
				infogroupCardAp.getItems().add(contentPanelAp);
				// 新增按钮默认隐藏
				homeView.setVisible(Boolean.FALSE, pageKey.toLowerCase(Locale.ROOT) + "-addvec");
				// 3 is the number of passes handleCardAddOp makes for this card before it gives up
				// waiting for a card operation result in the cache.
				multiTabAddCheckMap.put(pageKey, 3);
			}

			// Each card sits alone on a tab page whose id and key derive from targetkey and whose
			// caption is the group name.
			TabPageAp tabPageAp = getTabPageAp(manMap);
			tabPageAp.getItems().add(infogroupCardAp);

			tabAp.getItems().add(tabPageAp);
		}
		// 中间标签tab
		relatePanelAp.getItems().add(tabAp);

		// The counter map is cached only when at least one multi-row card was built; otherwise
		// handleCardAddOp returns at once.
		if (multiTabAddCheckMap.size() > 0) {
			homeView.getPageCache().put("multiTabAddCheckMap", SerializationUtils.toJsonString(multiTabAddCheckMap));
		}
		return relatePanelAp;
	}

	/**
	 * For targetkey "edu" this produces id tabPageId_edu and key tabPageKey_edu, distinct from the
	 * card keys built from the same value.
	 */
	private static TabPageAp getTabPageAp(Map<String, Object> manMap) {
		TabPageAp tabPageAp = new TabPageAp();
		String tabPageApId = "tabPageId_" + manMap.get("targetkey");
		String tabPageApKey = "tabPageKey_" + manMap.get("targetkey");
		tabPageAp.setId(tabPageApId);
		tabPageAp.setKey(tabPageApKey);
		// 页面标题（名称）
		tabPageAp.setName(new LocaleString((String) manMap.get("groupname")));
		return tabPageAp;
	}

	/**
	 * Id, key and name are the fixed string tabap, so the control's key never depends on the
	 * configuration; tab style 0 is used.
	 */
	private static TabAp getTabAp() {
		TabAp tabAp = new TabAp();
		tabAp.setKey("tabap");
		tabAp.setId("tabap");
		tabAp.setName(new LocaleString("tabap"));
		tabAp.setTabStyle(0);
		tabAp.setTabType("turning");

		tabAp.setTabType("rolling");
		return tabAp;
	}

	/**
	 * 获取多视图信息集配置
	 *
	 * @return Map<String, Object> 配置信息，
	 * @param homeView
	 * @param pageKey
	 */
	public static Map<String, Object> getMultivewConfigInfoGroup(IFormView homeView, String pageKey) {
		// 获取配置信息
		String cnfStr = homeView.getPageCache().get("cnfjson");
		// Returns the first mainentry item whose targetkey equals pageKey ignoring case, reading
		// the configuration JSON from the cnfjson page-cache entry. It returns null when that
		// entry is empty or no item matches, and pageKey must be non-null. A missing targetkey
		// becomes the string "null" through String.valueOf, so such an item matches only a pageKey
		// spelled "null" in any case.
		if (!HRStringUtils.isEmpty(cnfStr)) {
			Map<String, Object> infoGroupConfig = SerializationUtils.fromJsonString(cnfStr, Map.class);
			List<Map<String, Object>> tabEntryList = (List<Map<String, Object>>) infoGroupConfig.get("mainentry");
			for (Map<String, Object> map : tabEntryList) {
				if (pageKey.equalsIgnoreCase(String.valueOf(map.get("targetkey")))) {
					return map;
				}
			}
		}
		return null;
	}

	/**
	 * 获取信息集标题
	 * @param mobileHomeVectorDTO
	 * @param pageKey
	 * @param groupName
	 * @param isSingleRowTpl
	 * @param view
	 * @param formId
	 */
	public static FlexPanelAp getInfoGroupTitleRow(MobileHomeVectorDTO mobileHomeVectorDTO, String pageKey, String groupName,
		boolean isSingleRowTpl, IFormView view, String formId) {
		// card
		FlexPanelAp itemPanelAp = new HRFlexPanelAp.Builder(pageKey)
				.setWrap(false)
				.setOverflow("visible")
				.setDirection("row")
				.setJustifyContent("space-between")
				.setAlignItems("center")
				.setGrow(1)
				.setShrink(0)
				.setBackColor("#ffffff")
				.setClickable(isSingleRowTpl)
				.setHeight("48px")
				.setWidth("100%")
				.build();
		// 左侧
		FlexPanelAp leftFlex = new HRFlexPanelAp.Builder(pageKey + "left")
				.setGrow(0)
				.setJustifyContent("center")
				.setShrink(0)
				.setDirection("row")
				.build();

		// 左侧矢量图标信息
		if (mobileHomeVectorDTO.getEnable()) {
			// Builds a 48px header row: a left panel with the optional icon, the group title and,
			// for most groups, a red badge, and a right panel holding the action icon only when
			// permitted. When the shared DTO enables icons, the per-group icon goes first.
			MenuVectorEx(leftFlex, pageKey, mobileHomeVectorDTO, isSingleRowTpl);
		}

		// 左侧标签
		LabelAp itemLabel = new HRLabelAp.Builder(pageKey + "-lbl")
				.setId(pageKey + "-lbl")
				.setName(groupName)
				.setFontSize(16)
				.setClickable(isSingleRowTpl)
				.setForeColor("#212121")
				.setTextAlign("flex-start")
				.setGrow(0)
				.setShrink(0)
				.build();
		itemLabel.setFontWeight("500");
		// The title follows the optional icon, so the left panel reads icon, title, then badge.
		leftFlex.getItems().add(itemLabel);

		// 右侧
		FlexPanelAp rightFlex = new HRFlexPanelAp.Builder(pageKey+"right")
				.setGrow(0)
				.setJustifyContent("center")
				.setShrink(0)
				.setDirection("row")
				.build();
		// 审核不通过标识
		if (!pageKey.equals("auditRecord") && !pageKey.equals("changeRecord")) {
			// Every group except auditRecord and changeRecord gets a badge keyed pageKey +
			// "notpass" (for "edu", "edunotpass"), placed in the left panel after the title, with
			// its text taken from the InfoGroupApprovalUtil_2 resource.
			LabelAp labelAp = new LabelAp();
			labelAp.setKey(pageKey + "notpass");
			labelAp.setName(new LocaleString(
				ResManager.loadKDString("审核不通过", "InfoGroupApprovalUtil_2", "sdk-hr", new Object[0])));
			labelAp.setShrink(0);
			labelAp.setGrow(0);
			labelAp.setAlignSelf("center");
			labelAp.setForeColor("#FB2323");
			labelAp.setAutoTextWrap(false);
			labelAp.setFontSize(12);
			labelAp.setBackColor("#FFF2F4");
			labelAp.setRadius("2px");
			labelAp.setLineHeight("18px");
			labelAp.setHeight(new LocaleString("20px"));
			labelAp.setWidth(new LocaleString("76px"));
			labelAp.setTextAlign("center");
			leftFlex.getItems().add(labelAp);

			// All four sides get the same 0.5px border, and the left margin sets the badge 8px
			// apart from the title.
			Style style = new Style();
			Border border = new Border();
			style.setBorder(border);
			labelAp.setStyle(style);
			border.setBottom("0.5px_solid_#FF8088");
			border.setTop("0.5px_solid_#FF8088");
			border.setRight("0.5px_solid_#FF8088");
			border.setLeft("0.5px_solid_#FF8088");

			Margin margin = new Margin();
			style.setMargin(margin);
			margin.setLeft("8px");
		}
		// 右侧操作部分
		if (isSingleRowTpl) {
			// The edit icon is added when the user holds this permission item or when the platform
			// setting that hides unpermitted buttons is off; with hiding off, every user sees it.
			if (CommonUtil.hasPerm(formId, "4715a0df000000ac", "hssc", view) || !PermCommonUtil.isEnableNoPermBtnHide()) {
				rightFlex.getItems().add(getInfoGroupCardHeadOp(pageKey, isSingleRowTpl));
			}
		} else {
			// Multi-row groups check the same permission item that showFilePage requires before
			// opening a cus_addnew dialog.
			if (CommonUtil.hasPerm(formId, "47156aff000000ac", "hssc", view) || !PermCommonUtil.isEnableNoPermBtnHide()) {
				rightFlex.getItems().add(getInfoGroupCardHeadOp(pageKey, isSingleRowTpl));
			}
		}

		// Left panel first, right panel second; with space-between justification they sit at the
		// two ends of the row.
		itemPanelAp.getItems().add(leftFlex);
		itemPanelAp.getItems().add(rightFlex);
		return itemPanelAp;
	}


	/**
	 * 获取信息集标题
	 */
	public static FlexPanelAp getInfoGroupTitleRow(MobileHomeVectorDTO mobileHomeVectorDTO, String pageKey, String groupName, boolean isSingleRowTpl) {
		// card
		FlexPanelAp itemPanelAp = new HRFlexPanelAp.Builder(pageKey)
				.setWrap(false)
				.setOverflow("visible")
				.setDirection("row")
				.setJustifyContent("space-between")
				.setAlignItems("center")
				.setGrow(1)
				.setShrink(0)
				.setBackColor("#ffffff")
				.setClickable(isSingleRowTpl)
				.setHeight("48px")
				.setWidth("100%")
				.build();
		// 左侧
		FlexPanelAp leftFlex = new HRFlexPanelAp.Builder(pageKey + "left")
				.setGrow(0)
				.setJustifyContent("center")
				.setShrink(0)
				.setDirection("row")
				.build();

		// 左侧矢量图标信息
		if (mobileHomeVectorDTO.getEnable()) {
			// Builds the same header as the six-argument overload, but without a view or form id
			// there is nothing to check, so the action icon is always added.
			MenuVectorEx(leftFlex, pageKey, mobileHomeVectorDTO, isSingleRowTpl);
		}

		// 左侧标签
		LabelAp itemLabel = new HRLabelAp.Builder(pageKey + "-lbl")
				.setId(pageKey + "-lbl")
				.setName(groupName)
				.setFontSize(16)
				.setClickable(isSingleRowTpl)
				.setForeColor("#212121")
				.setTextAlign("flex-start")
				.setGrow(0)
				.setShrink(0)
				.build();
		itemLabel.setFontWeight("500");
		leftFlex.getItems().add(itemLabel);

		// 右侧
		FlexPanelAp rightFlex = new HRFlexPanelAp.Builder(pageKey+"right")
				.setGrow(0)
				.setJustifyContent("center")
				.setShrink(0)
				.setDirection("row")
				.build();
		// 审核不通过标识
		if (!pageKey.equals("auditRecord") && !pageKey.equals("changeRecord")) {
			LabelAp labelAp = new LabelAp();
			labelAp.setKey(pageKey + "notpass");
			labelAp.setName(new LocaleString(
				ResManager.loadKDString("审核不通过", "InfoGroupApprovalUtil_2", "sdk-hr", new Object[0])));
			labelAp.setShrink(0);
			labelAp.setGrow(0);
			labelAp.setAlignSelf("center");
			labelAp.setForeColor("#FB2323");
			labelAp.setAutoTextWrap(false);
			labelAp.setFontSize(12);
			labelAp.setBackColor("#FFF2F4");
			labelAp.setRadius("2px");
			labelAp.setLineHeight("18px");
			labelAp.setHeight(new LocaleString("20px"));
			labelAp.setWidth(new LocaleString("76px"));
			labelAp.setTextAlign("center");
			leftFlex.getItems().add(labelAp);

			Style style = new Style();
			Border border = new Border();
			style.setBorder(border);
			labelAp.setStyle(style);
			border.setBottom("0.5px_solid_#FF8088");
			border.setTop("0.5px_solid_#FF8088");
			border.setRight("0.5px_solid_#FF8088");
			border.setLeft("0.5px_solid_#FF8088");

			Margin margin = new Margin();
			style.setMargin(margin);
			margin.setLeft("8px");
		}
		// 右侧操作部分
		rightFlex.getItems().add(getInfoGroupCardHeadOp(pageKey, isSingleRowTpl));

		// The right panel received its action icon unconditionally, unlike the six-argument
		// overload.
		itemPanelAp.getItems().add(leftFlex);
		itemPanelAp.getItems().add(rightFlex);
		return itemPanelAp;
	}

	/**
	 * 打开信息组页面，区分新增、编辑、查看
	 */
	public static void showFilePage(IFormView homeView, String page, ShowType showType, String targetKey) {
		// Opens a group's form through a MobileFormShowParameter. An empty targetKey means edit or
		// add: single-row groups open pagenumber in cus_edit, others open an add dialog in
		// cus_addnew. A non-empty targetKey opens pagenumber in cus_view inside that container.
		// The group config is found in cnfjson by page, ignoring case, and sent as the params
		// custom parameter.
		logger.info(MessageFormat.format("page:{0},showType:{1},targetKey:{2}", page, showType, targetKey));

		MobileFormShowParameter showParameter = new MobileFormShowParameter();
		showParameter.getOpenStyle().setShowType(showType);
		// cnfjson must already be cached with a mainentry list before this runs.
		String cnfStr = homeView.getPageCache().get("cnfjson");

		Map<String, Object> infoGroupConfig = SerializationUtils.fromJsonString(cnfStr, Map.class);
		List<Map<String, Object>> mainentryList = (List<Map<String, Object>>) infoGroupConfig.get("mainentry");
		Optional<Map<String, Object>> configOp = mainentryList.stream()
				.filter(val -> page != null && page.equalsIgnoreCase((String) val.get("targetkey")))
				.findFirst();

		String formId = null;
		// cus_view is the default and stays whenever targetKey is non-empty.
		String opStatus = "cus_view";
		if (configOp.isPresent()) {
			Map<String, Object> params = configOp.get();
			boolean isSingleRowTpl = InfoGroupHelper.isSingleRowTpl((String) params.get("mappingFormid"));
			// targetKey为空时为编辑或新增，否则在容器内查看
			if (HRStringUtils.isEmpty(targetKey)) {
				// 单行模板直接编辑
				if (isSingleRowTpl) {
					// Single-row groups skip the add dialog and open their main page for editing.
					formId = (String) params.get("pagenumber");
					opStatus = "cus_edit";
				} else {
					// More than one group picks the dialog from the user's selection, except for
					// the two education mapping forms isEduPage recognizes, which always use
					// dialogpagenumber.
					List<Map<String, Object>> groups = ParamAnalysisUtil.getGroups(params);
					// 对于列表而言，目前有教育经历和证书情况两个不支持多实体的获取
					if(!CollectionUtils.isEmpty(groups) && groups.size()>1 && !isEduPage(params)){
						// handleMultiGroup returns null when nothing is selected or matched, which
						// ends in the error notification below.
						formId = handleMultiGroup(homeView, groups);
					} else {
						formId = (String) params.get("dialogpagenumber");
					}
					opStatus = "cus_addnew";
				}
			} else {
				formId = (String) params.get("pagenumber");
				// isfrominitopen=1 marks an in-container open; only the view branch sets it.
				showParameter.setCustomParam("isfrominitopen", "1");
			}
			showParameter.setCustomParam("params", SerializationUtils.toJsonString(params));
		}

		// An empty formId covers no matching config, a missing page number or an unresolved group
		// choice; the user sees a system error naming the page and formId.
		if (HRStringUtils.isEmpty(formId)) {
			homeView.showErrorNotification(MessageFormat.format("system error! infogroup key:{0}, formId:{1}", page, formId));
			return;
		}
		// 非旧版自助打开编辑或新增页面时校验权限
		if (HRStringUtils.isEmpty(targetKey) && !isOldHss(homeView.getFormShowParameter())) {
			// The item follows opStatus: cus_addnew checks the same item as the multi-row header
			// icon, cus_edit the same edit item as the single-row header icon.
			// In-container views skip this check.
			String permItemId;
			if ("cus_addnew" == opStatus) {
				permItemId = "47156aff000000ac";
			} else {
				permItemId = "4715a0df000000ac";
			}
			if (!CommonUtil.hasPerm(formId, permItemId, "hssc", homeView)) {
				homeView.showErrorNotification(HRBaseUtils.getNoPermMsg());
				return;
			}
		}

		// The target key is applied only for InContainer opens.
		if (showType.equals(ShowType.InContainer)) {
			showParameter.getOpenStyle().setTargetKey(targetKey);
		}
		// With a cached personId the primary file's person and relation ids are passed on;
		// personId must be a decimal number or Long.parseLong throws NumberFormatException.
		String personId = homeView.getPageCache().get("personId");
		if (HRStringUtils.isNotEmpty(personId)) {
			// 获取人员档案
			DynamicObject erFileDy = ErmanFileRepository.getPrimaryErmanFile(Long.parseLong(personId));
			setCustomParams(showParameter, erFileDy);
		}
		showParameter.setFormId(formId);
		showParameter.getCustomParams().put("cus_status", opStatus);
		String ispreview = homeView.getPageCache().get("ispreview");
		if (HRStringUtils.isNotEmpty(ispreview)) {
			showParameter.getCustomParams().put("ispreview", "1");
		}
		// configOp is always present here: with no matching config formId stayed null and the
		// method already returned.
		showParameter.setCaption(configOp.get().get("groupname").toString());
		showParameter.setHasRight(true);
		homeView.showForm(showParameter);
	}

	/**
	 * Takes one group config entry and returns true only when its mapping form id is one of the
	 * two education forms.
	 */
	public static boolean isEduPage(Map<String, Object> tabList) {
		String mappingFormId = ParamAnalysisUtil.getMappingFormId(tabList);
		return "hrpi_pereduexp".equals(mappingFormId)
				|| "hrpi_pereduexpcert".equals(mappingFormId);
	}

	/**
	 * Picks the dialog page for a multi-group entry by matching the name of the home model's
	 * selectinfogroup value against each group's gname, ignoring case. On a match the caller's
	 * list is emptied and refilled with just that group; otherwise the list is left unchanged and
	 * null is returned.
	 */
	private static String handleMultiGroup(IFormView homeView, List<Map<String, Object>> groups) {
		// 根据所选信息组确定弹窗页面
		DynamicObject selGroupDy = homeView.getModel().getDataEntity().getDynamicObject("selectinfogroup");
		if (selGroupDy != null) {
			String groupName = selGroupDy.getString("name");
			if (HRStringUtils.isNotEmpty(groupName)) {
				Optional<Map<String, Object>> opt = groups.stream()
						.filter(group -> groupName.equalsIgnoreCase((String)group.get("gname")))
						.findFirst();
				if (opt.isPresent()) {
					Map<String, Object> group = opt.get();
					groups.clear();
					groups.add(group);
					return ParamAnalysisUtil.getDialogPageNumber(ParamAnalysisUtil.getFields(group));
				}
			}
		}
		return null;
	}

	/**
	 * True only when the home view was opened under the hss_businessoffice parent form; callers
	 * use it to bypass permission checks.
	 */
	public static boolean isOldHss(FormShowParameter formShowParameter) {
		return "hss_businessoffice".equals(formShowParameter.getParentFormId());
	}

	/**
	 * erFileDy must be non-null. The ids behind the file's person, employee and relation
	 * references, plus its name and its own id, become custom parameters of the opened form.
	 */
	public static void setCustomParams(FormShowParameter showParameter, DynamicObject erFileDy) {
		showParameter.setCustomParam("person", erFileDy.getLong("person.id"));
		showParameter.setCustomParam("employee", erFileDy.getLong("employee.id"));
		showParameter.setCustomParam("depemp", erFileDy.getLong("depemp.id"));
		showParameter.setCustomParam("cmpemp", erFileDy.getLong("cmpemp.id"));
		showParameter.setCustomParam("empentrel", erFileDy.getLong("empentrel.id"));
		showParameter.setCustomParam("empposrel", erFileDy.getLong("empposrel.id"));
		showParameter.setCustomParam("name", erFileDy.getString("name"));
		showParameter.setCustomParam("erfileid", erFileDy.getLong("id"));
	}


	/**
	 * 卡片头部操作部分
	 */
	public static VectorAp getInfoGroupCardHeadOp(String pageKey, boolean isSingleRowTpl) {
		// The suffix marks the icon kind: "-vec" with an edit glyph for single-row groups,
		// "-addvec" with an add glyph otherwise. "-addvec" is the suffix
		// createRelatePageInfoPanelAp hides and handleCardAddOp reveals; pageKey "edu" gives
		// "edu-addvec".
		String key = pageKey + (isSingleRowTpl ? "-vec" : "-addvec");
		String fontClass = isSingleRowTpl ? "kdfont kdfont-bianjixiugai" : "kdfont kdfont-zengjia-yuan";
		return new HRVectorAp.Builder(key)
				.setId(key)
				.setfontClass(fontClass)
				.setWidth(new LocaleString("20px"))
				.setHeight(new LocaleString("20px"))
				.setMarginLeft("8px")
				.setFontSize(20)
				.setForeColor("#666666")
				.setAlignSelf("center")
				.build();
	}

	/**
	 * Adds one 16px icon for pageKey to the left panel. The font class comes from vectorMap for
	 * that key, else the DTO default. A whole Style from vectorStyleMap is applied next, then each
	 * non-empty entry of colorAndSizeMap overrides one property, so later settings win, fontclass
	 * included.
	 */
	private static void MenuVectorEx(FlexPanelAp leftFlex, String pageKey, MobileHomeVectorDTO mobileHomeVectorDTO,
			boolean isSingleRowTpl) {
		Map<String, String> vectorMap = mobileHomeVectorDTO.getVectorMap();
		String vectorPath = null;
		if (!CollectionUtils.isEmpty(vectorMap)) {
			vectorPath = vectorMap.get(pageKey);
		}
		VectorAp preVectorAp = new HRVectorAp.Builder(pageKey + "-vector")
				.setfontClass(HRStringUtils.isNotEmpty(vectorPath) ? vectorPath : mobileHomeVectorDTO.getDefaultVetor())
				.setWidth(new LocaleString("16px"))
				.setHeight(new LocaleString("16px"))
				.setMarginRight("12px")
				.setAlignSelf("center")
				.setClickable(isSingleRowTpl)
				.build();

		Map<String, Style> vectorStyleMap = mobileHomeVectorDTO.getVectorStyleMap();
		if (!CollectionUtils.isEmpty(vectorStyleMap)) {
			Style vectorStyle = vectorStyleMap.get(pageKey);
			if (vectorStyle != null) {
				preVectorAp.setStyle(vectorStyle);
			}
		}

		Map<String, Map<String, String>> colorAndSizeMap = mobileHomeVectorDTO.getColorAndSizeMap();
		if (!CollectionUtils.isEmpty(colorAndSizeMap)) {
			Map<String, String> colorAndSize = colorAndSizeMap.get(pageKey);
			if (colorAndSize != null && !colorAndSize.isEmpty()) {
				String forecolor = colorAndSize.get("forecolor");
				if (HRStringUtils.isNotEmpty(forecolor)) {
					preVectorAp.setForeColor(forecolor);
				}
				String backcolor = colorAndSize.get("backcolor");
				if (HRStringUtils.isNotEmpty(backcolor)) {
					preVectorAp.setBackColor(backcolor);
				}
				String width = colorAndSize.get("width");
				if (HRStringUtils.isNotEmpty(width)) {
					preVectorAp.setWidth(new LocaleString(width));
				}
				String height = colorAndSize.get("height");
				if (HRStringUtils.isNotEmpty(height)) {
					preVectorAp.setHeight(new LocaleString(height));
				}
				String fontclass = colorAndSize.get("fontclass");
				if (HRStringUtils.isNotEmpty(fontclass)) {
					preVectorAp.setfontClass(fontclass);
				}
				String fontsize = colorAndSize.get("fontsize");
				if (HRStringUtils.isNotEmpty(fontsize)) {
					// fontsize, grow, shrink and zindex must be integer strings; anything else
					// makes Integer.parseInt throw NumberFormatException and aborts the header
					// build.
					preVectorAp.setFontSize(Integer.parseInt(fontsize));
				}
				String fontweight = colorAndSize.get("fontweight");
				if (HRStringUtils.isNotEmpty(fontweight)) {
					preVectorAp.setFontWeight(fontweight);
				}
				String radius = colorAndSize.get("radius");
				if (HRStringUtils.isNotEmpty(radius)) {
					preVectorAp.setRadius(radius);
				}
				String grow = colorAndSize.get("grow");
				if (HRStringUtils.isNotEmpty(grow)) {
					preVectorAp.setGrow(Integer.parseInt(grow));
				}
				String shrink = colorAndSize.get("shrink");
				if (HRStringUtils.isNotEmpty(shrink)) {
					preVectorAp.setShrink(Integer.parseInt(shrink));
				}
				String customestyles = colorAndSize.get("customestyles");
				if (HRStringUtils.isNotEmpty(customestyles)) {
					preVectorAp.setCustomeStyles(customestyles);
				}
				String alignself = colorAndSize.get("alignself");
				if (HRStringUtils.isNotEmpty(alignself)) {
					preVectorAp.setAlignSelf(alignself);
				}
				String zindex = colorAndSize.get("zindex");
				if (HRStringUtils.isNotEmpty(zindex)) {
					preVectorAp.setZIndex(Integer.parseInt(zindex));
				}

			}
		}
		leftFlex.getItems().add(preVectorAp);
	}

	/**
	 * Polls add permission for multi-row cards; each cached entry maps a targetkey to its
	 * remaining passes. A card whose cardOpCache_ entry exists is resolved: its add icon is shown
	 * when hasAddOperate is TRUE, and the entry is dropped either way. Without that cache entry
	 * the count drops by one, and an entry at 1 is dropped instead, so a card starting at 3 is
	 * checked on three passes at most.
	 */
	public static void handleCardAddOp(IFormView homeView) {
		String multiTabAddCheckMapStr = homeView.getPageCache().get("multiTabAddCheckMap");
		if (HRStringUtils.isEmpty(multiTabAddCheckMapStr)) {
			return;
		}
		Map<String,Integer> multiTabAddCheckMap = SerializationUtils.fromJsonString(multiTabAddCheckMapStr, Map.class);
		Iterator<Map.Entry<String,Integer>> iterator = multiTabAddCheckMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,Integer> entry = iterator.next();
			String targetKey = entry.getKey();
			String cardOpCache = homeView.getPageCache().get("cardOpCache_" + targetKey);
			if (HRStringUtils.isNotEmpty(cardOpCache)) {
				Map<String, Object> cardOpMap = SerializationUtils.fromJsonString(cardOpCache, Map.class);
				if (Boolean.TRUE.equals(cardOpMap.get("hasAddOperate"))) {
					// 如果有新增权限则显示，否则不显示
					homeView.setVisible(Boolean.TRUE, targetKey.toLowerCase(Locale.ROOT) + "-addvec");
				}
				// Removal goes through the iterator; removing from the map itself during the loop
				// would throw ConcurrentModificationException.
				iterator.remove();
			} else {
				// 缓存中尚无卡片操作信息时递减剩余检查次数，用尽后移除
				if (entry.getValue() == 1) {
					iterator.remove();
				} else {
					entry.setValue(entry.getValue() - 1);
				}
			}
		}
		// Remaining entries are saved back and a client callback named handleCardAddOp is
		// requested after 1000 ms; with none left the cache key is removed, so a later call
		// returns at once.
		if (multiTabAddCheckMap.size() > 0) {
			homeView.getPageCache().put("multiTabAddCheckMap", SerializationUtils.toJsonString(multiTabAddCheckMap));
			homeView.addClientCallBack("handleCardAddOp", 1000);
		} else {
			homeView.getPageCache().remove("multiTabAddCheckMap");
		}
	}

}

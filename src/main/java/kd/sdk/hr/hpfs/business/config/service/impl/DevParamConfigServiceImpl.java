/*
 * Reads developer parameter configuration. Two lookups fetch one config record by business key and
 * return either its ordinary or its large value field. A list query selects the configs belonging
 * to an app by app number. App parameters are loaded through the system parameter service for a
 * given app and org.
 */
package kd.sdk.hr.hpfs.business.config.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

/**
 * @Description 开发参数配置服务实现
 */
public class DevParamConfigServiceImpl implements IDevParamConfigService {
    @Override
    public String queryBusinessValueByBusinessKey(String businessKey) {
        return getDevParamConfigByBusinessKey(businessKey, "businessvalue");
    }

    @Override
    public String queryLargeBusinessValueByBusinessKey(String businessKey) {
        // Same record lookup as the ordinary value, but reads the largebusinessvalue_tag field
        // instead.
        return getDevParamConfigByBusinessKey(businessKey, "largebusinessvalue_tag");
    }

    /**
     * 通过业务key去获取配置信息数据
     *
     * @param businessKey 业务key
     * @param queryValue 查询的配置信息
     * @return 配置信息
     */
    private String getDevParamConfigByBusinessKey(String businessKey, String queryValue) {
        DynamicObject configObject = DevParamConfigRepository.queryConfigByBusinessKey(businessKey);
        // A missing record yields an empty string rather than null, so callers cannot tell an
        // absent config from an empty value.
        return configObject == null ? "" :configObject.getString(queryValue);
    }

    @Override
    public DynamicObject[] listDevParamConfigByAppNumber(String selectFields,String appNumber) {
        // Matches on the linked app's number, not its id.
        QFilter qFilter = new QFilter("app.number", "=", appNumber);
        return DevParamConfigRepository.listDevParamConfig(selectFields, qFilter);
    }

    @Override
    public Object getAppParam(String appId, Long orgId, String paramKey) {
        AppParam appParam = new AppParam();
        // Only the app id and org id are set on the AppParam; paramKey then selects one value from
        // that app's parameters.
        appParam.setAppId(appId);
        appParam.setOrgId(orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(appParam,paramKey);
    }
}

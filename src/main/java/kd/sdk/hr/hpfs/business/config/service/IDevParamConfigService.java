/*
 * The developer parameter config service: config values by business key, an app's config rows,
 * and app parameters. Other apps reach it as the hpfs service IHPFSDevParamConfigService.
 */
package kd.sdk.hr.hpfs.business.config.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDevParamConfigService {

    String queryBusinessValueByBusinessKey(String businessKey);

    String queryLargeBusinessValueByBusinessKey(String businessKey);

    DynamicObject[] listDevParamConfigByAppNumber(String selectFields, String appNumber);

    Object getAppParam(String appId, Long orgId, String paramKey);
}

/*
 * Business look-ups of the person file: attachment files between the temporary cache and the file
 * service, the hspm parameter that allows info maintenance for departed staff, PC file pages,
 * service length, the education record of a certificate, and the normalised value a change
 * record stores.
 */
package kd.sdk.hr.hspm.common.utils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.param.AppParam;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessUtils {
    private static final String TEMP_FILE = "tempfile";
    private static final long ROOT_ORG_ID = 100000L;
    private static final int TEMP_FILE_TIMEOUT = 7200;

    private BusinessUtils() {
    }

    /** Moves a temporary upload to the file service and points its url there. */
    public static void reSetAttachmentUrl(FileService fileService, TempFileCache tempFileCache, Map<String, Object> attachment) {
        Object url = attachment.get("url");
        if (url == null || !url.toString().contains(TEMP_FILE)) {
            return;
        }
        InputStream content = tempFileCache.getInputStream(url.toString());
        String path = "attachment/" + attachment.get("uid") + "/" + attachment.get("name");
        attachment.put("url", fileService.upload(path, content));
    }

    /** A copy of a stored attachment whose url is a temporary file with the same content. */
    public static List<Map<String, Object>> getTempUrl(String entityNumber, Map<String, Object> attachment) {
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        InputStream content = fileService.getInputStream(String.valueOf(attachment.get("url")));
        Map<String, Object> copy = new HashMap<>(attachment);
        copy.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl(String.valueOf(attachment.get("name")), content, TEMP_FILE_TIMEOUT));
        return new ArrayList<>(Collections.singletonList(copy));
    }

    /** The hspm parameter allowing batch maintenance of departed staff's info (off when unset). */
    public static Boolean isAllowInfoClassifyEdit() {
        AppParam appParam = new AppParam();
        appParam.setAppId("hspm");
        appParam.setOrgId(ROOT_ORG_ID);
        return Boolean.TRUE.equals(SystemParamServiceHelper.loadAppParameterFromCache(appParam, "isallowinfoclassifyedit"));
    }

    /** A PC person-file page, as opposed to a mobile one. */
    public static boolean isPCFilePage(String entityId) {
        return entityId != null && !entityId.contains("mob");
    }

    /** The selected value of the person's service-length record, 0 when there is none. */
    public static BigDecimal getPerserlenByPersonId(Long personId, String selProp) {
        DynamicObject row = new HRBaseServiceHelper("hrpi_perserlen").queryOne(selProp,
                new QFilter[] {new QFilter("person", "=", personId)});
        BigDecimal value = row == null ? null : row.getBigDecimal(selProp);
        return value == null ? new BigDecimal("0.0") : value;
    }

    /** The education record a certificate belongs to, null when the certificate is unknown. */
    public static Long getEduexpByEduCertId(Long certId) {
        DynamicObject cert = new HRBaseServiceHelper("hrpi_pereduexpcert").loadSingle(certId);
        return cert == null ? null : cert.getLong("pereduexp");
    }

    /** The value a change record stores: ids, locale text, ";"-joined ids, epoch milliseconds. */
    public static Object typeChange(Object obj) {
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        } else if (obj instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) obj).getLocaleValue();
        } else if (obj instanceof MulBasedataDynamicObjectCollection) {
            return ((MulBasedataDynamicObjectCollection) obj).stream().map(dy -> dy.get("fbasedataid_id").toString())
                    .collect(Collectors.joining(";"));
        } else if (obj instanceof Date) {
            return ((Date) obj).getTime();
        }
        return obj;
    }
}

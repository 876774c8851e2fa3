/*
 * Import hook for batch transfer entries. Implementers must supply the one-argument form; the
 * overload that also receives the form view does nothing unless overridden.
 */
package kd.sdk.hr.hdm.business.transfer;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.form.IFormView;

public interface IBatchTransferImportExtendService {


    /**
     * 导入时触发。
     * @param args 入参参数
     */
    void extendTransferEntryImport(BeforeImportEntryEventArgs args);

    /**
     * 导入时触发。
     * @param args 入参参数
     * @param iFormView 页面
     */
    default void extendTransferEntryImport(BeforeImportEntryEventArgs args, IFormView iFormView) {

    }

}

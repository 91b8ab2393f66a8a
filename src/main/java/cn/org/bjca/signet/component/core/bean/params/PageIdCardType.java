/*
 * Holds the same IdCardTypeInfo entries as OcrConfig but as an array; the getter returns the
 * stored array, not a copy.
 */
package cn.org.bjca.signet.component.core.bean.params;

public class PageIdCardType {

    private IdCardTypeInfo[] idcardType;

    public IdCardTypeInfo[] getIdcardType() {
        return idcardType;
    }

    public void setIdcardType(IdCardTypeInfo[] idcardType) {
        this.idcardType = idcardType;
    }
}

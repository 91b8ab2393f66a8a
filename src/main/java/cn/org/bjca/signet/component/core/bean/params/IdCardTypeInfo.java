/*
 * Pairs a card type code with its display name, both strings; OcrConfig holds these in a List and
 * PageIdCardType in an array.
 */
package cn.org.bjca.signet.component.core.bean.params;

/**
 * 证件类型
 */
public class IdCardTypeInfo {

    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Names one seal by imageID and name; EnterPriseSealResponse returns a list of these, and
 * EnterPriseSealImageRequest has an imageID field of the same form.
 */
package cn.org.bjca.signet.component.core.bean.params;

import java.io.Serializable;

public class EnterpriseSeal implements Serializable {

    private String imageID;
    private String name;

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * A serializable holder of one signing result, which SignModel.bind fills from JSON when a batch
 * has a single item.
 */
package cn.org.bjca.sdk.core.inner.bean;

import java.io.Serializable;

/**
 * 签名结果数据：签章图片、签名任务、签名值
 */
public class DataBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String signedStamp;
    private String uniqueId;
    private String signedData;
}

/*
 * Holds the values QRUtils.analyzeQR cuts from a QR code string: the fixed-width header blocks,
 * the variable content, and the fields split from that content for template ids "a", "b" and "c".
 * Every member is a String with a plain getter and setter and no checks, so any field the parser
 * does not reach stays null.
 */
package cn.org.bjca.qrcode.sdk;

public class QREntity {

	/**
	 * Three hexadecimal digits giving the total length, header blocks included; getTxtData parses
	 * it with radix 16.
	 */
	String content_len;
	String aly_type;
	String template_id;
	String cert_sn;
	String signer_time;
	/**
	 * Base64 text of the signature; it is left out of oriData and decoded in verifySign.
	 */
	String signed_data;
	String content;
	String cert_oid;
	String phone;
	String downloadCode;
	/**
	 * Every header block except signed_data, in order, followed by content: the exact text whose
	 * UTF-8 bytes verifySign checks.
	 */
	String oriData;
	String url;
	String uuid;
	String data;
	String uid;
	String doctorId;

	public String getAly_type() {
		return aly_type;
	}

	public String getCert_oid() {
		return cert_oid;
	}

	public String getCert_sn() {
		return cert_sn;
	}

	public String getContent() {
		return content;
	}

	public String getContent_len() {
		return content_len;
	}

	public String getData() {
		return data;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getDownloadCode() {
		return downloadCode;
	}

	public String getOriData() {
		return oriData;
	}

	public String getPhone() {
		return phone;
	}

	public String getSigned_data() {
		return signed_data;
	}

	public String getSigner_time() {
		return signer_time;
	}

	public String getTemplate_id() {
		return template_id;
	}

	public String getUid() {
		return uid;
	}

	public String getUrl() {
		return url;
	}

	public String getUuid() {
		return uuid;
	}

	public void setAly_type(String aly_type) {
		this.aly_type = aly_type;
	}

	public void setCert_oid(String cert_oid) {
		this.cert_oid = cert_oid;
	}

	public void setCert_sn(String cert_sn) {
		this.cert_sn = cert_sn;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContent_len(String content_len) {
		this.content_len = content_len;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setDownloadCode(String downloadCode) {
		this.downloadCode = downloadCode;
	}

	public void setOriData(String oriData) {
		this.oriData = oriData;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setSigned_data(String signed_data) {
		this.signed_data = signed_data;
	}

	public void setSigner_time(String signer_time) {
		this.signer_time = signer_time;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}

/*
 * Parses a QR payload made of fixed-width blocks measured in UTF-8 bytes followed by a content
 * section, and checks its signature. initQR reads the algorithm block, stores it in the shared
 * static QRCODE_ALG and blockSizes, and selects the algorithm in CAUtil. analyzeQR then slices the
 * string with those widths through subByte, and verifySign rebuilds the signed text from the
 * parsed entity. Because blockSizes is shared static state, initQR should run before analyzeQR or
 * verifySign for a given code; otherwise the RSA widths set at class load are used.
 */
package cn.org.bjca.qrcode.sdk;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;

import java.io.UnsupportedEncodingException;

public class QRUtils {

	public static String QRCODE_ALG = "1";
	// 判别最小二维码长度
	public static final int MIN_LENG = 135;
	// 二维码编码集
	public final static String CHARSET = "UTF-8";

	/**
	 * Widths in bytes, indexed by BlockName ordinal; initQR replaces the array, keeping the first
	 * five widths and switching the last between 172 and 96.
	 */
	public static int[] blockSizes = { 3, 1, 1, 20, 14, 172 };// 各字段的长度

	public enum BlockName {
		CONTENT_LEN, ALY_TYPE, TEMPLATE_ID, CERT_SN, SIGNED_TIME, SIGNED_DATA
	};

	public enum ContentCert {
		DOWNLOADCODE, PHONE
	};  // 证书下载的字段按顺序接入

	public enum ContentLogin {
		URL, UUID, RAN
	}; // 登录的字段按顺序接入

	public enum ContentSign {
		UID, DOCTORID
	}; // 电子签名的字段按顺序接入

	/**
	 * 解析二维码
	 *
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public static QREntity analyzeQR(String s) throws Exception {

		QREntity entity = new QREntity();

		// A null table yields an entity with every field null.
		if (blockSizes == null) {
			return entity;
		}
		int start = 0;

		entity.setContent_len(subByte(s, start, start
				+ blockSizes[BlockName.CONTENT_LEN.ordinal()]));

		start += blockSizes[BlockName.CONTENT_LEN.ordinal()];
		entity.setAly_type(subByte(s, start, start
				+ blockSizes[BlockName.ALY_TYPE.ordinal()]));

		start += blockSizes[BlockName.ALY_TYPE.ordinal()];
		entity.setTemplate_id(subByte(s, start, start
				+ blockSizes[BlockName.TEMPLATE_ID.ordinal()]));

		start += blockSizes[BlockName.TEMPLATE_ID.ordinal()];
		entity.setCert_sn(subByte(s, start, start
				+ blockSizes[BlockName.CERT_SN.ordinal()]));

		start += blockSizes[BlockName.CERT_SN.ordinal()];
		entity.setSigner_time(subByte(s, start, start
				+ blockSizes[BlockName.SIGNED_TIME.ordinal()]));

		start += blockSizes[BlockName.SIGNED_TIME.ordinal()];

		entity.setSigned_data(subByte(s, start, start
				+ blockSizes[BlockName.SIGNED_DATA.ordinal()]));

		start += blockSizes[BlockName.SIGNED_DATA.ordinal()];

		// Content starts right after the 211-byte RSA header or the 135-byte SM2 header.
		entity.setContent(getTxtData(entity.getContent_len(), start, s));

		entity.setOriData(entity.getContent_len() + entity.getAly_type()
				+ entity.getTemplate_id() + entity.getCert_sn()
				+ entity.getSigner_time() + entity.getContent());

		// 根据业务模版标识解析内容中以 "##" 分隔的各字段
		if ("a".equals(entity.getTemplate_id())) {
			// String.split drops trailing empty strings, so "x##" gives one field; here and in the
			// "b" and "c" branches a count mismatch leaves the template fields null.
			String[] fields = entity.getContent().split("##");
			if (fields.length == ContentCert.values().length) {
				entity.setDownloadCode(fields[ContentCert.DOWNLOADCODE
						.ordinal()]);
				entity.setPhone(fields[ContentCert.PHONE.ordinal()]);
			}

		}else if ("b".equals(entity.getTemplate_id())) {
			String[] fields = entity.getContent().split("##");
			if (fields.length == ContentLogin.values().length) {
				entity.setUrl(fields[ContentLogin.URL.ordinal()]);
				entity.setUuid(fields[ContentLogin.UUID.ordinal()]);
				entity.setData(fields[ContentLogin.RAN.ordinal()]);
			}

		}else if ("c".equals(entity.getTemplate_id())) {
			String[] fields = entity.getContent().split("##");
			if (fields.length == ContentSign.values().length) {
				entity.setUid(fields[ContentSign.UID.ordinal()]);
				entity.setDoctorId(fields[ContentSign.DOCTORID.ordinal()]);
			}

		}

		return entity;

	}

	/***
	 * 获取二维码算法标识
	 *
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public static String getAlgId(String s) throws Exception {
		// The algorithm block sits after the 3-byte length block and is 1 byte wide in both
		// layouts, so this works before initQR.
		int start = blockSizes[BlockName.CONTENT_LEN.ordinal()];
		return subByte(s, start, start + blockSizes[BlockName.ALY_TYPE.ordinal()]);

	}

	/***
	 * 获取二维码内各字段长度之和
	 *
	 * @return
	 */
	public static int getQRLen() throws Exception {

		int leng = 0;
		for (int i = 0, len = blockSizes.length; i < len; i++) {
			leng += blockSizes[i];
		}
		return leng;
	}

	/***
	 * 获取二维码业务模版标识
	 *
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public static String getTemplateId(String s) throws Exception {
		int start = blockSizes[BlockName.CONTENT_LEN.ordinal()]
				+ blockSizes[BlockName.ALY_TYPE.ordinal()];
		return subByte(s, start, start + blockSizes[BlockName.TEMPLATE_ID.ordinal()]);
	}

	// 总长度为十六进制，减去固定字段长度即为内容长度
	public static String getTxtData(String lenth, int start, String s)
			throws Exception {
		// Example with RSA widths: "0F0" is 240, getQRLen is 211 and start is 211, so end is 240
		// and content is 29 bytes; a length below the header size makes end smaller than start and
		// subByte throws.
		int leng = Integer.parseInt(lenth, 16);
		int end = start + leng - getQRLen();
		return subByte(s, start, end);
	}

	// 算法标识为 "1" 时使用 RSA-1024，否则使用 SM2-256
	public static void initQR(String s) throws Exception {
		String algId = getAlgId(s);
		QRCODE_ALG = algId;
		// Any algorithm id other than "1" selects SM2-256 and the 96-byte signature width.
		blockSizes = null;
		if (!"1".equals(algId)) {
			blockSizes = new int[] { 3, 1, 1, 20, 14, 96 };
			CAUtil.getInstance().initAlgorithm("SM2-256");

		} else {
			blockSizes = new int[] { 3, 1, 1, 20, 14, 172 };
			CAUtil.getInstance().initAlgorithm("RSA-1024");

		}

	}

	// 按 UTF-8 字节区间 [start, end) 截取
	public static String subByte(String s, int start, int end) throws Exception {

		// Offsets count UTF-8 bytes, not chars, so a slice that splits a multi-byte character
		// decodes with replacement characters.
		byte[] origin = s.getBytes("utf-8");

		// Out-of-range bounds throw a plain Exception carrying a format-error message.
		if (start < 0 || end < start || end > origin.length) {
			throw new Exception("二维码格式错误");
		}

		int size = end - start;
		byte[] bytes = new byte[size];

		for (int i = 0; i < size; i++) {
			bytes[i] = origin[start + i];
		}
		return new String(bytes, "utf-8");
	}

	/**
	 * 校验二维码长度
	 *
	 * @param s
	 * @return
	 * @throws Exception
	 */
	public static boolean verifyQRFormat(String s) throws Exception {
		// Counts chars rather than bytes and requires strictly more than 135, the SM2 header size,
		// so a code with an empty content section fails.
		if (s.length() > MIN_LENG) {
			return true;
		}
		return false;
	}

	/**
	 * 校验二维码
	 *
	 * @param base64EncodeCert
	 * @param qr
	 * @return
	 * @throws Exception
	 */
	public static boolean verifySign(String base64EncodeCert, String qr)
			throws Exception {
		try {
			// 解析二维码得到验签原文,签名值
			QREntity qrEntity = analyzeQR(qr);
			// The signature is checked over oriData, not the raw string; format errors from
			// analyzeQR propagate unchanged, since only engine and charset exceptions are wrapped.
			byte[] data = qrEntity.getOriData().getBytes("UTF-8");
			byte[] signedData = Base64.decode(qrEntity.getSigned_data());

			// 验签
			return CAUtil.getInstance().verifySignedData(
					base64EncodeCert, data, signedData, false);
		} catch (WSecurityEngineException e) {
			e.printStackTrace();
			throw new Exception("二维码验签失败");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception("字符集转换失败");
		}
	}

}
